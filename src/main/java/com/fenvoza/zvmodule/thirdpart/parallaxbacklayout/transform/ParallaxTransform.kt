/*
 * Moves the canvas half as far as the child has travelled, then clips it to the uncovered strip.
 * The layer behind therefore lags the child, and the clip edge lines up with the child's edge. The
 * edge flag, size and system insets all come from the layout.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

/**
 * 背景层按拖拽距离的一半偏移，并裁剪到露出的区域
 */
class ParallaxTransform : ITransform {
    override fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View) {
        val edgeFlag = parallaxBackLayout.edgeFlag
        val width = parallaxBackLayout.width
        val height = parallaxBackLayout.height
        val systemLeft = parallaxBackLayout.systemLeft
        val systemTop = parallaxBackLayout.systemTop
        when (edgeFlag) {
            1 -> {
                // With width 1080 and child.left 400, xOffset is -340. The clip's right edge of
                // 740 maps back to 400 on screen, which is the child's left edge.
                val xOffset = (child.left - width) / 2
                canvas.translate(xOffset.toFloat(), 0f)
                canvas.clipRect(
                    0,
                    0,
                    width + xOffset,
                    child.bottom
                )
            }
            2 -> {
                val xOffset: Int = (child.left + child.width - systemLeft) / 2
                canvas.translate(xOffset.toFloat(), 0f)
                canvas.clipRect(systemLeft + xOffset, 0, width, child.bottom)
            }
            4 -> {
                val yOffset: Int = (child.top - child.height) / 2
                canvas.translate(0f, yOffset.toFloat())
                canvas.clipRect(0, 0, child.right, systemTop + child.height + yOffset)
            }
            8 -> {
                // Integer halving truncates toward zero, so an odd distance leaves the shift up to
                // one pixel short.
                val yOffset: Int = (child.bottom - systemTop)/2
                canvas.translate(0f, yOffset.toFloat())
                canvas.clipRect(0,systemTop+yOffset, child.right, height)
            }
        }
    }

}
