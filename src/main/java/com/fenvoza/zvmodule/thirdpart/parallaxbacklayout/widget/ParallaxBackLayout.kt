/*
 * A frame layout that holds swipe-back state as plain mutable fields: the dragged edge as a bit
 * flag, plus a left and a top system offset.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 滑动返回的容器，ITransform 按其边缘方向与系统偏移绘制背景层
 */
class ParallaxBackLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * 拖拽边缘：1 左，2 右，4 上，8 下
     */
    var edgeFlag = 1
    var systemLeft = 0
    var systemTop = 0
}
