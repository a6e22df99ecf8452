/*
 * Receives the newly selected position and its page view, which may be null.
 */
package com.fenvoza.znewsclient.widget.imageviewer.listener

import com.fenvoza.znewsclient.widget.imageviewer.ImageDrawee

/**
 * 翻页后当前显示的图片
 */
interface OnItemChangedListener {
    fun onItemChanged(position: Int, drawee: ImageDrawee?)
}
