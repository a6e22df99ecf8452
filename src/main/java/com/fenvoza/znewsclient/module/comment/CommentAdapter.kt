/*
 * Fills one row of the comment list from a comment bean: the avatar goes into a round image view
 * and the user name, time and text go into three text views.
 */
package com.fenvoza.znewsclient.module.comment

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.CommentBean
import com.fenvoza.znewsclient.util.ext.loadCircleWithHolder

class CommentAdapter(
    data: MutableList<CommentBean>
) : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_artical_comment, data) {
    override fun convert(viewHolder: BaseViewHolder, bean: CommentBean) {
        // A missing or empty avatar link loads the default avatar itself, so a reused row never
        // keeps the previous comment's picture.
        if (!bean.avatar.isNullOrEmpty()) {
            viewHolder.getView<ImageView>(R.id.ivLogo)
                .loadCircleWithHolder(bean.avatar, R.mipmap.default_avatar)
        } else {
            viewHolder.getView<ImageView>(R.id.ivLogo)
                .loadCircleWithHolder(R.mipmap.default_avatar, R.mipmap.default_avatar)
        }
        viewHolder
            .setText(R.id.tvName, bean.addUser)
            .setText(R.id.tvTime, bean.addTime)
            .setText(R.id.tvContent, bean.content)
    }
}
