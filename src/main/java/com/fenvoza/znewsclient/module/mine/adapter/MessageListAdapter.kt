/*
 * Binds rows of the item_mine_notify layout, writing the same fixed title, date and body text into
 * every row whatever String the row holds.
 */
package com.fenvoza.znewsclient.module.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R

class MessageListAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>
    (R.layout.item_mine_notify, data) {
    override fun convert(viewHolder: BaseViewHolder, bean: String) {

        // Views are found on the item view on each bind, not through the holder's view cache.
        with(viewHolder.itemView){
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.run {
                text = "刷新评论刷新页面返回"
            }
            val tvAddTime = findViewById<TextView>(R.id.tvAddTime)
            tvAddTime.run {
                text = "2017年6月19日"
            }
            val txtContent = findViewById<TextView>(R.id.txtContent)
            txtContent.run {
                text = "能发表评论刷新评论刷新页面返回顶部注册用户登录后才能发表评论"
            }
        }

    }
}
