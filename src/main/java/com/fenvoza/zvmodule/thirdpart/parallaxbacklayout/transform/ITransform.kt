/*
 * Lets the layout swap how the canvas is moved or clipped, based on its edge flag and the child's
 * bounds.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.transform

import android.graphics.Canvas
import android.view.View
import com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget.ParallaxBackLayout

interface ITransform {
    fun transform(canvas: Canvas, parallaxBackLayout: ParallaxBackLayout, child: View)
}
