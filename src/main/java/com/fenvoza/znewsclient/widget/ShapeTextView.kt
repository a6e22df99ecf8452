/*
 * Centered TextView badge. A ColorDrawable background from the layout is swapped for a
 * GradientDrawable of the same color, measuring keeps the width at least the height, and the
 * corner radius follows half the height, so the badge is a pill or a circle.
 */
package com.fenvoza.znewsclient.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * 圆角纯色背景的数字角标,颜色取自布局里的background
 */
class ShapeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    private val shape = GradientDrawable()

    init {
        gravity = Gravity.CENTER
        (background as? ColorDrawable)?.let {
            shape.setColor(it.color)
            background = shape
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 宽不小于高,一位数时是圆形
        if (measuredWidth < measuredHeight) setMeasuredDimension(measuredHeight, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shape.cornerRadius = h / 2f
    }
}
