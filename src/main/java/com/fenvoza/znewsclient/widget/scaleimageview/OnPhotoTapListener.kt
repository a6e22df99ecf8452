/*
 * Called only on a confirmed single tap, never on a double tap.
 */
package com.fenvoza.znewsclient.widget.scaleimageview

import android.widget.ImageView

/**
 * 单击图片的回调,x/y为点击处在图片上的相对位置(0~1)
 */
interface OnPhotoTapListener {
    fun onPhotoTap(imageView: ImageView?, x: Float, y: Float)
}
