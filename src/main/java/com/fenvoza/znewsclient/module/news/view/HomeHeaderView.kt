/*
 * Home list header that hosts a BannerLayout. setData copies the given news list into bannerList,
 * hands that copy to the banner and registers a click listener that opens the tapped item through
 * NewsJumpUtil.
 */
package com.fenvoza.znewsclient.module.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.widget.bannerlayout.BannerLayout
import kotlinx.android.synthetic.main.view_home_header.view.*

class HomeHeaderView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {
  private var bannerList = ArrayList<NewsBean>()

  init {
    initView()
  }

  private fun initView() {
    View.inflate(context, R.layout.view_home_header, this)
  }

  fun setData(list: MutableList<NewsBean>) {
    initBanner(list)
  }

  private fun initBanner(list: MutableList<NewsBean>) {
    // Clearing first means each setData call replaces the banner items instead of adding to them.
    bannerList.clear()
    bannerList.addAll(list)
    banner.initBannerImageView(bannerList)
    banner.setOnBannerItemClickListener(object : BannerLayout.OnBannerItemClickListener {
      override fun onItemClick(position: Int) {
          // The item is taken from the list passed to this call, not from bannerList.
          NewsJumpUtil.jumpTo(mContext,list[position].contentType.toString(), list[position].jsonLink,  list[position].url)
      }
    })

  }

  fun setVisiablePlaying(playing: Boolean) {
    banner.setVisiablePlaying(playing)
  }
}
