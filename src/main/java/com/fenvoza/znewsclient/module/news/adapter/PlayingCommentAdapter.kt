/*
 * Binds each comment item to a row showing its name, time, content and round avatar with a
 * placeholder image. Before binding, it measures the name and time with their own text paints and
 * pads short content with trailing spaces, so the content text is at least as wide as the name and
 * time together.
 */
package com.fenvoza.znewsclient.module.news.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.CommentBean
import com.fenvoza.znewsclient.util.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.util.UIUtils

class PlayingCommentAdapter(data: MutableList<CommentBean>) :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_playing_comment, data) {
    override fun convert(viewHolder: BaseViewHolder, bean: CommentBean) {
        var originalContent = bean.content
        val time = bean.verifyTime

        val name = viewHolder.getView<TextView>(R.id.txtName)
        val nameWidth = name.paint.measureText(bean.addUser)

        val timeText = viewHolder.getView<TextView>(R.id.txtTime)
        val timeWidth = timeText.paint.measureText(time)

        // The 20dp is added as a gap between the name and the time.
        val totalWidth = nameWidth + timeWidth + UIUtils.dp2px(20)
        val content = viewHolder.getView<TextView>(R.id.txtContent)
        // Every content character is assumed to be as wide as this one glyph.
        val oneWidth = content.paint.measureText("上")
        val spaceWidth = content.paint.measureText(" ")
        // Pad short content with spaces so it is at least as wide as the name and time
        if (originalContent.length * oneWidth < totalWidth - oneWidth) {
            // For example, totalWidth 200 with 3 characters of width 40 (120 < 160) and spaceWidth
            // 10 gives 8 spaces.
            val count = (((totalWidth - originalContent.length * oneWidth)) / spaceWidth).toInt()
            for (j in 0 until count) {
                originalContent += " "
            }
        }

        viewHolder.setText(R.id.txtContent, originalContent)
        viewHolder.setText(R.id.txtName, bean.addUser)
        viewHolder.setText(R.id.txtTime, time)
        viewHolder.getView<ImageView>(R.id.ivLogo).loadCircleWithHolder(bean.avatar, R.mipmap.ico_comment_placeholder)
    }

}
