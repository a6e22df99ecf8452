/*
 * Binds each NewsBean to a column row that shows its title and picture, and opens the bean's url
 * in LinkActivity when the row is tapped.
 */
package com.fenvoza.znewsclient.module.topic.adapter

import android.content.Intent
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.activity.LinkActivity
import com.fenvoza.znewsclient.util.ext.hostPre
import com.fenvoza.znewsclient.util.ext.loadCenterCrop
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toBundle

import kotlinx.android.synthetic.main.item_news_column.view.*

class TopicAdapter(data: MutableList<NewsBean>) : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_news_column, data) {
    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {
        // Views other than tvCTitle come from Kotlin synthetics on itemView. A null or empty
        // logoFile shows the placeholder drawable; any other logoFile goes through hostPre before
        // loading.
        viewHolder.itemView.apply {
            //新闻标题
            findViewById<TextView>(R.id.tvCTitle).text = bean.title

            //图片logo
            ivCLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())

            menuCLayout.run {
                // Swiping is turned off, so the row's swipe menu is never opened by a swipe.
                setSwipeEnable(false)
            }

            flColumn.click {
                val mContext = viewHolder.itemView.context

                val intent = Intent(mContext, LinkActivity::class.java)
                // The url is passed as the extra named link, and toBundle turns the pair into the
                // Bundle.
                val data = arrayOf(
                        "link" to bean.url
                )
                intent.putExtras(data.toBundle())
                mContext.startActivity(intent)
            }
        }
    }
}
