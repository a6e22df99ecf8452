/*
 * Fills a video list row from a NewsBean with its cover, title, catalog tag, relative time and
 * duration, and hands taps to NewsJumpUtil. Each bind reads only the bean, so rows hold no state
 * between binds.
 */
package com.fenvoza.znewsclient.module.video.adapter

import cn.jzvd.JZUtils
import cn.jzvd.JzvdStd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.TimeUtils
import com.fenvoza.znewsclient.util.ext.loadCenterCrop
import com.fenvoza.zvmodule.ext.click
import kotlinx.android.synthetic.main.item_video_list.view.*

/**
 * 短视频列表适配器
 */
class VideoListAdapter(data: MutableList<NewsBean>) : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_video_list, data) {

    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {
        val position = viewHolder.adapterPosition - headerLayoutCount
        val itemView = viewHolder.itemView
        val videoPlayer = viewHolder.getView<JzvdStd>(R.id.videoPlayer)
        itemView.ivVideo.loadCenterCrop(bean.logoFile)
        itemView.tv_title.text = bean.title
        itemView.txtTag.text = bean.catalogName
        // An empty or null time falls back to publishDate, and either string is parsed to a date
        // before formatFriendly renders it relative to now.
        if (bean.time.isNullOrEmpty())
            itemView.txtTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.publishDate))
        else
            itemView.txtTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))

        //1秒=1000毫秒
        if (bean.duration.isNullOrEmpty() || bean.duration.toLong() <= 0) {
            // A null, empty or non-positive duration shows a fixed zero label instead of calling
            // the formatter.
            itemView.tv_duration.text = "00:00"
        } else {
            // Duration is in seconds and stringForTime takes milliseconds, so "90" becomes 90000.
            itemView.tv_duration.text = JZUtils.stringForTime(bean.duration.toLong() * 1000)
        }

        itemView.lLayout.click {
            // contentType is passed as a string together with jsonLink, so NewsJumpUtil chooses
            // the destination.
            NewsJumpUtil.jumpTo(itemView.context, bean.contentType.toString(), bean.jsonLink)
        }
    }
}
