/*
 * Gives a TextView's compound drawables one explicit bounds rectangle. For each side, a non-zero
 * resource id loads a new drawable, while 0 reuses the drawable already on that side. Every
 * drawable found gets the same bounds before all four are set together.
 */
package com.fenvoza.znewsclient.util.ext

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * 自定义 Drawable 大小 准备了多种扩展方法 供灵活使用
 *
 * @param leftDrawable  左边drawable资源id
 * @param topDrawable   上面drawable资源id
 * @param rightDrawable 右边drawable资源id
 * @param bottomDrawable 下面drawable资源id
 */
fun TextView.sizeDrawable(
        width: Int,
        height: Int,
        leftDrawable: Int = 0,
        topDrawable: Int = 0,
        rightDrawable: Int = 0,
        bottomDrawable: Int = 0
): TextView {
    val rect = Rect(0, 0, width, height)
    // Indexes 0 to 3 follow compoundDrawables order: left, top, right, bottom.
    val left = findDrawable(leftDrawable, 0, this)?.apply { setBounds(rect) }
    val top = findDrawable(topDrawable, 1, this)?.apply { setBounds(rect) }
    val right = findDrawable(rightDrawable, 2, this)?.apply { setBounds(rect) }
    val bottom = findDrawable(bottomDrawable, 3, this)?.apply { setBounds(rect) }
    // setCompoundDrawables keeps the bounds set above, so sizeDrawable(40, leftDrawable = id)
    // shows a 40x40 left icon and also resizes any existing top, right or bottom drawable to
    // 40x40.
    setCompoundDrawables(
            left,
            top,
            right,
            bottom
    )
    return this
}

private fun findDrawable(drawableRes: Int, index: Int, textView: TextView): Drawable? {
    return if (drawableRes != 0)
        textView.drawable(drawableRes)
    else
        if (textView.compoundDrawables.isNotEmpty())
            textView.compoundDrawables[index]
        else null
}

/**
 * 设置相同大小的drawable
 */
fun TextView.sizeDrawable(
        size: Int,
        leftDrawable: Int = 0,
        topDrawable: Int = 0,
        rightDrawable: Int = 0,
        bottomDrawable: Int = 0
): TextView {
    sizeDrawable(size, size, leftDrawable, topDrawable, rightDrawable, bottomDrawable)
    return this
}
