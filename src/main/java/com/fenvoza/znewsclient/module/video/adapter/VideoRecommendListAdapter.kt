/*
 * Binds recommended NewsBeans into a horizontal row with wider outer margins on the first and last
 * items and shows a placeholder or fallback text when fields are empty. Item clicks are sent, as
 * data-relative positions, to callbacks registered through the listener builder.
 */
package com.fenvoza.znewsclient.module.video.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.util.ext.loadSetRound
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.item_video_detail_recommend_video.view.*

/**
 * 功能描述: 视频详情页的推荐数据适配器
 */
class VideoRecommendListAdapter(data: MutableList<NewsBean>) : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_video_detail_recommend_video, data) {

    override fun convert(helper: BaseViewHolder, item: NewsBean) {
        val position = helper.adapterPosition - headerLayoutCount
        val itemView = helper.itemView


        // A single-item list takes only this branch, so it gets 15dp on the left but 5dp on the
        // right. With three items, positions 1 and 2 go to the middle and last branches.
        if (position == 0) { //第0条数据
            itemView.rlLayout.margin(UIUtils.dp2px(15), Int.MAX_VALUE, UIUtils.dp2px(5), Int.MAX_VALUE)
        } else if (position != data.size - 1) { //中间的数据
            itemView.rlLayout.margin(UIUtils.dp2px(5), Int.MAX_VALUE, UIUtils.dp2px(5), Int.MAX_VALUE)
        } else { //最后条数据
            itemView.rlLayout.margin(UIUtils.dp2px(5), Int.MAX_VALUE, UIUtils.dp2px(15), Int.MAX_VALUE)
        }

        // A null or empty logoFile loads the local placeholder drawable instead, rounded by 6.
        itemView.ivLogo.loadSetRound(if (item.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else item.logoFile,6)
        // A missing title falls back to fileName.
        itemView.txtTitle.text = if (item.title.isNullOrEmpty()) item.fileName else item.title
        itemView.rlLayout.click {
            // Taps do nothing until listener() has been called. The position passed on is captured
            // when the row was bound.
            if (this::mListener.isInitialized) {
                mListener.mItemClickAction?.invoke(position)
            }
        }
    }

    //删除按钮要监听的参数
    private lateinit var mListener: ListenerBuilder

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        // Each call builds a new builder and replaces all previously registered callbacks.
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    inner class ListenerBuilder {
        internal var mDeleteAction: ((Int) -> Unit)? = null
        internal var mItemClickAction: ((Int) -> Unit)? = null


        fun onDelete(action: (position: Int) -> Unit) {
            mDeleteAction = action
        }

        /**
         * The action receives the position with headers excluded.
         */
        fun onItemClick(action: (position: Int) -> Unit) {
            mItemClickAction = action
        }
    }
}
