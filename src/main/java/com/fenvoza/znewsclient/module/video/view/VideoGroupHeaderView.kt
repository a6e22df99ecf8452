/*
 * Fills the header of a video detail page. The layout is inflated into the view at construction,
 * then setDetail fills in the title, play count, summary and a horizontal list of related videos
 * from a NewsDetailBean. Clicking the expand bar switches the summary between full text and three
 * lines ending in an ellipsis, and isExpand remembers the current mode between clicks.
 * setCommentNum updates the comment label on its own and can be called at any time after
 * construction.
 */
package com.fenvoza.znewsclient.module.video.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.video.adapter.VideoRecommendListAdapter
import com.fenvoza.znewsclient.module.video.adapter.VideoRecommendListAdapter.ListenerBuilder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.horizontal
import com.fenvoza.zvmodule.ext.setGone
import com.fenvoza.zvmodule.ext.toast
import kotlinx.android.synthetic.main.headview_video_detail_head.view.*

class VideoGroupHeaderView : FrameLayout {

    // Both shorter constructors chain to the three-argument one, so init inflates the layout once
    // whichever constructor is used.
    constructor(context: Context):this(context,null)
    constructor(context: Context,attributeSet: AttributeSet?):this(context,attributeSet,0)
    constructor(context: Context,attributeSet: AttributeSet?,defStyleAttr:Int):super(context,attributeSet,defStyleAttr)

    private var isExpand = false

    init {
        initView()
    }
    private fun initView() {
        View.inflate(context,R.layout.headview_video_detail_head,this)
    }

    fun setCommentNum(num:Int){
        findViewById<TextView>(R.id.txtCommentCount).text = "评论 ($num)"
    }

    // A bean without content shows a toast and leaves the header untouched; listenerBuilder is
    // passed on unchanged to the related-video adapter.
    fun setDetail(bean:NewsDetailBean,listenerBuilder :(ListenerBuilder.()->Unit)){
        if (bean.content == null){
            toast("信息异常!")
            return
        }
        findViewById<TextView>(R.id.txtVideoTitle).text = bean.content.title

        var playCountText = ""
        if (!bean.content.hitcount.isNullOrEmpty()){
            // A count of "0" shows as one play, and "25" gives "25次播放"; a null or empty count
            // leaves the label blank.
            playCountText += if ("0" == bean.content.hitcount) "1次播放" else "${bean.content.hitcount}次播放"
        }

        findViewById<TextView>(R.id.txtVideoType).text = playCountText

        // The whole summary block is hidden when the summary text is empty.
        findViewById<RelativeLayout>(R.id.llSummary).setGone(bean.content.summary.isEmpty())
        findViewById<TextView>(R.id.txtSummaryDetail).text = bean.content.summary
        findViewById<LinearLayout>(R.id.llExpand).click {
            if (!isExpand){
                isExpand = true
                ivExpand.setImageResource(R.mipmap.ico_text_expand)
                txtSummaryDetail.ellipsize = null
                txtSummaryDetail.maxLines = Integer.MAX_VALUE
            }else{
                isExpand =false
                ivExpand.setImageResource(R.mipmap.ico_text_coll)
                txtSummaryDetail.ellipsize = TextUtils.TruncateAt.END
                txtSummaryDetail.maxLines = 3
            }
        }
        loadRecommend(bean.videoGroups.toMutableList(),listenerBuilder)
    }

    private fun loadRecommend(data: MutableList<NewsBean>,listenerBuilder :(ListenerBuilder.()->Unit)) {
        // The related section is hidden when there are no group items; each call builds a new
        // adapter, which replaces any earlier list.
        findViewById<LinearLayout>(R.id.llRelate).setGone(data.isNullOrEmpty())
        findViewById<RecyclerView>(R.id.recycleRelate).horizontal().apply {
            val listAdapter = VideoRecommendListAdapter(data).apply {
                listener(listenerBuilder)
            }
            adapter = listAdapter
        }
    }


}
