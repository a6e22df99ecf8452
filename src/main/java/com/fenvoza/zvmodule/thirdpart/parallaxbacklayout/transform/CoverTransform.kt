/*
 * Clips the canvas to the strip a dragged child has uncovered. It does not translate the canvas,
 * so the layer drawn behind stays still and shows only through that strip. The layout's edge flag
 * decides which side of the child the strip is on.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

/**
 * 差异：没有拖拽部分的偏移，只裁剪出内容移开后露出的区域
 */
class CoverTransform : ITransform {
    override fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View) {
        // Any flag other than 1, 2, 4 or 8 leaves the canvas unclipped. With flag 1 and child.left
        // at 300, columns 0 to 300 stay visible.
        when (parallaxBackLayout.edgeFlag) {
            1 -> canvas.clipRect(
                0,
                0,
                child.left,
                child.bottom
            )
            2 -> {
                canvas.clipRect(
                    child.right,
                    0,
                    parallaxBackLayout.width,
                    child.bottom
                )
            }
            4 -> {
                canvas.clipRect(
                    0,
                    0,
                    child.right,
                    child.top + parallaxBackLayout.systemTop// 留上标题栏宽度
                )
            }
            8 -> {
                canvas.clipRect(
                    0,
                    child.bottom,
                    child.right,
                    parallaxBackLayout.height
                )
            }
        }
    }

}
