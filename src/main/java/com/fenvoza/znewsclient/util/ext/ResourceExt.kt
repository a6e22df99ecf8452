/*
 * Resource lookups (colors, strings, string arrays, drawables and dimension pixels) that can be
 * called from a Context, View, Fragment or RecyclerView.ViewHolder. Each form other than Context
 * only finds a Context and forwards to the Context form, which reads from its Resources. A
 * ViewHolder goes through its itemView, a View through its own context, and a Fragment through its
 * host context.
 */
package com.fenvoza.znewsclient.util.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/**
 * @describe 与资源相关的扩展函数实现
 */

/**
 * 获取颜色值
 */
fun Context.color(id: Int) = resources.getColor(id)

/**
 * 获取文本
 */
fun Context.string(id: Int) = resources.getString(id)

/**
 * 获取文本数组
 */
fun Context.stringArray(id: Int) = resources.getStringArray(id)

/**
 * 获取图片资源
 */
fun Context.drawable(id: Int) = resources.getDrawable(id)

/**
 * 后去dimen的像素值
 */
fun Context.dimenPx(id: Int) = resources.getDimensionPixelSize(id)


/**
 * 获取颜色值
 */
fun View.color(id: Int): Int {
    return context.color(id)
}

/**
 * 获取文本
 */
fun View.string(id: Int): String {
    return context.string(id)
}

/**
 * 获取文本数组
 */
fun View.stringArray(id: Int): Array<String> {
    return context.stringArray(id)
}

/**
 * 获取图片资源
 */
fun View.drawable(id: Int): Drawable? {
    return context.drawable(id)
}

/**
 * 后去dimen的像素值
 */
fun View.dimenPx(id: Int): Int {
    // Returns whole pixels from getDimensionPixelSize, which rounds the size and keeps any
    // non-zero dimension at least 1 px, so 0.4px gives 1.
    return context.dimenPx(id)
}

/**
 * 获取颜色值
 */
fun Fragment.color(id: Int): Int {
    // context!! throws when the Fragment has no host, so the Fragment forms must only be called
    // while it is attached.
    return context!!.color(id)
}

/**
 * 获取文本
 */
fun Fragment.string(id: Int): String {
    return context!!.string(id)
}

/**
 * 获取文本数组
 */
fun Fragment.stringArray(id: Int): Array<String> {
    return context!!.stringArray(id)
}

/**
 * 获取图片资源
 */
fun Fragment.drawable(id: Int): Drawable? {
    return context!!.drawable(id)
}

/**
 * 后去dimen的像素值
 */
fun Fragment.dimenPx(id: Int): Int {
    return context!!.dimenPx(id)
}

/**
 * 获取颜色值
 */
fun RecyclerView.ViewHolder.color(id: Int): Int {
    return itemView.color(id)
}

/**
 * 获取文本
 */
fun RecyclerView.ViewHolder.string(id: Int): String {
    return itemView.string(id)
}

/**
 * 获取文本数组
 */
fun RecyclerView.ViewHolder.stringArray(id: Int): Array<String> {
    return itemView.stringArray(id)
}

/**
 * 获取图片资源
 */
fun RecyclerView.ViewHolder.drawable(id: Int): Drawable? {
    return itemView.drawable(id)
}

/**
 * 后去dimen的像素值
 */
fun RecyclerView.ViewHolder.dimenPx(id: Int): Int {
    return itemView.dimenPx(id)
}
