/*
 * Strategy the image viewer calls for each page to load a URL into that page's view.
 */
package com.fenvoza.znewsclient.widget.imageviewer

import android.widget.ImageView

/**
 * ImageViewer加载图片的方式,由使用方实现
 */
abstract class ImageLoader {
    abstract fun displayImage(url: String, imageView: ImageView)
}
