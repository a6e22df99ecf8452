/*
 * Detail header for an audio item: the constructor inflates head_audio_detail into this layout so
 * the synthetic view references resolve. After that, setDetail fills the title, time, source,
 * author, editor and rounded logo, forwards seek-bar and pause events to the caller's callbacks,
 * adds tag chips and fills the related-news list. setCommentNum updates only the comment label and
 * can be called on its own.
 */
package com.fenvoza.znewsclient.module.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView

import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.loadSetRound
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.head_audio_detail.view.*

class AudioHeaderView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {
  init {
    initView()
  }

  private fun initView() {
    View.inflate(context, R.layout.head_audio_detail, this)
  }

  // Call this after construction; playback itself is left to the callbacks, since seek events and
  // pause taps are only passed through.
  fun setDetail(bean: NewsDetailBean, seekListener: SeekBar.OnSeekBarChangeListener, play: () -> Unit) {
    tvTitle.text = bean.content.title
    if (bean.content.source.isNullOrEmpty()) tvSource.gone()
    tvTime.text = bean.content.time
    tvSource.text = bean.content.source
    tvAuthor.text = bean.content.author
    if (bean.content.edit.isNullOrEmpty()) tvEditor.gone() else {
      tvEditor.text = "编  辑：" + bean.content.edit
      tvEditor.visible()
    }
    ivAudioLogo.loadSetRound(bean.content.logoFile, 12)

    seekBar.setOnSeekBarChangeListener(seekListener)
    ivPause.click {
      play()
    }

    bean.content.tag?.let {
      if(it.isNotEmpty()){
        // Example: the tag "a,b,c,d" splits into four parts and adds chips for b and c. With one
        // or two parts, the range 1..size-2 is empty and no chip is added.
        val result = it.split(",")
        // 跳过首尾两段，只展示中间的标签
        for (i in 1..result.size - 2) {
          val tagView = View.inflate(mContext, R.layout.item_article_tag, null)
          tagView.findViewById<TextView>(R.id.tvName).text = result[i]
          fbArticle.addView(tagView)
        }
      }
    }
    initRecycle(bean.list)


  }

  private fun initRecycle(list: List<NewsBean>?) {
    list?.let {
      // A null list is skipped by let, and an empty list returns early, so in both cases the
      // related section keeps its current visibility.
      if (it.isEmpty()) return
      if (it.isNotEmpty()) llRelated.visible()
      rvRelated.vertical().adapter = NewsAdapter(it.toMutableList())
          .apply {
            listener {
              // The position is looked up in the list passed in, which holds the same items in the
              // same order as the adapter's toMutableList copy.
              onItemClick { position ->
                NewsJumpUtil.jumpTo(mContext,list[position].contentType.toString(), list[position].jsonLink,  list[position].url)
              }
            }
          }
    }
  }

  fun setCommentNum(num:Int){
    tvCommentNum.text="评论 ("+num+")"
  }
}
