/*
 * Builds the header of a video detail screen from one detail bean. It inflates a fixed layout into
 * itself, and setDetail fills in the title, play count and summary. setDetail also wires a toggle
 * that expands or collapses the summary and passes the bean's list to a horizontal recommendation
 * row. Views are looked up by id on each call, which works because init inflates them first.
 * isExpand is the only state, and only the expand toggle reads or changes it.
 */
package com.fenvoza.znewsclient.module.video.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.video.adapter.VideoRecommendListAdapter
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.setGone
import com.fenvoza.zvmodule.ext.toast

class VideoHeaderView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Whether the summary currently shows all its lines; starting false means the first click
     * takes the expand branch.
     */
    private var isExpand = false

    init {
        initView()
    }

    private fun initView() {
        // Inflating with this as root attaches the layout as children, so every findViewById in
        // this class searches that layout.
        inflate(context, R.layout.headview_video_detail_head, this)

    }

    fun setCommentNum(num: Int) {
        findViewById<TextView>(R.id.txtCommentCount).text = "评论 ($num)"
    }

    fun setDetail(bean: NewsDetailBean) {
        // Null content shows a toast and stops before any view is touched, so the title, summary
        // and recommendations keep whatever they showed before.
        if (bean.content == null) {
            toast("信息异常!");return
        }
        findViewById<TextView>(R.id.txtVideoTitle).text = bean.content.title
        var playCountText = ""
        // A null or empty hitcount leaves the text empty; "0" is shown as a count of 1, and any
        // other value, e.g. "25", becomes "25次播放".
        if (!bean.content.hitcount.isNullOrEmpty()) {
            playCountText += if (("0" == bean.content.hitcount)) "1次播放" else "${bean.content.hitcount}次播放"
        }

        findViewById<TextView>(R.id.txtVideoType).text = playCountText

        // The summary block is hidden when the summary is empty, but its text is still set on the
        // next line.
        findViewById<RelativeLayout>(R.id.llSummary).setGone(bean.content.summary.isEmpty())

        findViewById<TextView>(R.id.txtSummaryDetail).text = bean.content.summary


        findViewById<LinearLayout>(R.id.llExpand).click {
            if (!isExpand) {
                isExpand = true
                findViewById<ImageView>(R.id.ivExpand).setImageResource(R.mipmap.ico_text_expand)
                findViewById<TextView>(R.id.txtSummaryDetail).let {
                    // Clearing the ellipsis and allowing Int.MAX_VALUE lines shows the whole
                    // summary; the other branch restores 3 lines ending in an ellipsis.
                    it.ellipsize = null
                    it.setMaxLines(Int.MAX_VALUE)
                }

            } else {
                isExpand = false
                findViewById<ImageView>(R.id.ivExpand).setImageResource(R.mipmap.ico_text_coll)
                findViewById<TextView>(R.id.txtSummaryDetail).let {
                    it.ellipsize = TextUtils.TruncateAt.END
                    it.maxLines = 3
                }
            }
        }

        // The list is copied into a mutable list for the adapter, and the click handler in
        // loadRecommend indexes the same copy.
        loadRecommend(bean.list.toMutableList())
    }

    private fun loadRecommend(data: MutableList<NewsBean>) {
        // The whole recommendation section is hidden when the list is empty.
        findViewById<LinearLayout>(R.id.llRelate).setGone(data.isNullOrEmpty())
        val adapter = VideoRecommendListAdapter(data).apply {
            listener {
                onItemClick {
                    // The clicked position indexes data, and that item's contentType (as a
                    // string), jsonLink and url are passed on to decide where to navigate.
                    NewsJumpUtil.jumpTo(
                        context,
                        data[it].contentType.toString(),
                        data[it].jsonLink, data[it].url
                    )
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycleRelate).horizontal().adapter = adapter
    }
}
