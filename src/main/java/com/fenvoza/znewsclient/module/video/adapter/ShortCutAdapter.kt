/*
 * Binds each NewsBean into a half-screen-wide grid cell with its logo and title, and opens
 * ShortCutDetailActivity with the item's jsonLink on tap; which side gets the spacing comes from
 * the item's index in the data list.
 */
package com.fenvoza.znewsclient.module.video.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.activity.ShortCutDetailActivity
import com.fenvoza.znewsclient.util.ext.hostPre
import com.fenvoza.znewsclient.util.ext.loadCenterCrop
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.goToPage
import com.fenvoza.zvmodule.ext.margin
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.item_video_shortcut.view.*

/**
 * 功能描述: 视频详情页的短视频数据适配器
 */

class ShortCutAdapter(data: MutableList<NewsBean>) : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_video_shortcut, data) {

    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {
        // Header views are subtracted so parity counts data items only; with one header, the first
        // bean has adapter position 1 but position 0.
        val position = viewHolder.adapterPosition - headerLayoutCount
        val itemView = viewHolder.itemView
        val param = itemView.flLayout.layoutParams
        param.width = UIUtils.getScreenWidth() / 2
        // Integer math keeps a 185:295 width-to-height ratio, e.g. a 1080 px screen gives 540 ×
        // 861.
        param.height = param.width * 295 / 185
        itemView.flLayout.layoutParams = param

        // Each column contributes 3dp to the inner gap, so neighbouring cells sit 6dp apart.
        if (position % 2 == 0) { //偶数索引为左列
            itemView.flLayout.margin(0, 0, UIUtils.dp2px(3), UIUtils.dp2px(3))
        } else { //奇数索引为右列
            itemView.flLayout.margin(UIUtils.dp2px(3), 0, 0, UIUtils.dp2px(3))
        }

        itemView.ivLogo.loadCenterCrop(bean.logoFile.hostPre())
        itemView.flLayout.click {
            itemView.context.goToPage<ShortCutDetailActivity>(arrayOf("jsonLink" to bean.jsonLink))
        }
        itemView.txtTitle.text = bean.title
    }
}
