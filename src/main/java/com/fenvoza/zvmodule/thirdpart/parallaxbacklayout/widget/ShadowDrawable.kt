/*
 * Plain GradientDrawable subclass that adds no behaviour beyond the given orientation and colors.
 */
package com.fenvoza.zvmodule.thirdpart.parallaxbacklayout.widget

import android.graphics.drawable.GradientDrawable

class ShadowDrawable(
    orientation: GradientDrawable.Orientation,
    colors: IntArray
) : GradientDrawable(orientation, colors) {
}
