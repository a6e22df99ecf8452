package com.fenvoza.znewsclient.widget.imageviewer

import android.content.Context

import com.fenvoza.znewsclient.widget.scaleimageview.PhotoView

/**
 * ImageViewer中每一页的图片,可缩放
 */
class ImageDrawee(context: Context) : PhotoView(context)
