/*
 * Moves the canvas by the child's full travel, so the layer behind stays butted against the child
 * and slides with it one to one. Only flags 2 and 8 also clip the canvas.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

/**
 * 背景层随拖拽整体平移
 */
class SlideTransform : ITransform {

    override fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View) {
        val edgeFlag = parallaxBackLayout.edgeFlag
        val width = parallaxBackLayout.width
        val height = parallaxBackLayout.height
        val systemLeft = parallaxBackLayout.systemLeft
        val systemTop = parallaxBackLayout.systemTop
        when (edgeFlag) {
            1 -> {
                // With child width 1080, left 300 and systemLeft 0, the shift is -780. That puts
                // the layer's right edge at 300, the child's left edge.
                canvas.translate((child.left - child.width - systemLeft).toFloat(), 0f)
            }
            2 -> {
                canvas.translate((child.right - systemLeft).toFloat(), 0f)
                canvas.clipRect(systemLeft,0,width,height)
            }
            4 -> {
                canvas.translate(0f, (child.top - child.height+systemTop).toFloat())
            }
            8 -> {
                canvas.translate(0f, (child.bottom-systemTop).toFloat())
                canvas.clipRect(0,systemTop,child.right,height)
            }
        }
    }

}
