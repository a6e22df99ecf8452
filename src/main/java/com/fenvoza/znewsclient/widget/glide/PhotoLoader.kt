/*
 * ImageLoader for the image viewer that loads each URL with the loadFitCenter extension, keeping
 * the whole picture visible.
 */
package com.fenvoza.znewsclient.widget.glide

import android.widget.ImageView

import com.fenvoza.znewsclient.util.ext.loadFitCenter
import com.fenvoza.znewsclient.widget.imageviewer.ImageLoader

/**
 * 用Glide给ImageViewer加载图片,完整显示
 */
class PhotoLoader : ImageLoader() {
    override fun displayImage(url: String, imageView: ImageView) {
        imageView.loadFitCenter(url)
    }
}
