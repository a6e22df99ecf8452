/*
 * Smooth scroller that stops with the target item's start edge aligned to the list's start.
 */
package com.fenvoza.znewsclient.module.news.view

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {

  override fun getHorizontalSnapPreference(): Int {
    return SNAP_TO_START
  }

  override fun getVerticalSnapPreference(): Int {
    return SNAP_TO_START
  }

  override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float { // 每像素滚动耗时（毫秒），数值越大越慢
    // At 480 dpi this is 8/480 ≈ 0.017 ms per pixel, so 1200 px takes about 20 ms.
    return 8f / displayMetrics.densityDpi
  }
}
