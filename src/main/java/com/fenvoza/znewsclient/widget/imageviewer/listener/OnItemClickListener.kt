/*
 * Receives the tapped page's position and its ImageView, which may be null.
 */
package com.fenvoza.znewsclient.widget.imageviewer.listener

import android.widget.ImageView

/**
 * 单击图片,返回true表示已处理,false则关闭查看器
 */
interface OnItemClickListener {
    fun onItemClick(position: Int, imageView: ImageView?): Boolean
}
