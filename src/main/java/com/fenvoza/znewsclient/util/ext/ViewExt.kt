/*
 * Builds a filled GradientDrawable, with optional rounding and stroke, and wraps it in a
 * RippleDrawable on API 21+ when enableRipple is true; the View form only forwards to the Context
 * form.
 */
package com.fenvoza.znewsclient.util.ext

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View


fun View.createDrawable(
        color: Int = 0, radius: Float = 0f, topRadius: Float = 0f, strokeColor: Int = 0,
        strokeWidth: Int = 0, enableRipple: Boolean = true, rippleColor: Int = Color.parseColor("#88999999")
): Drawable = context!!.createDrawable(
        color, radius,
        topRadius, strokeColor,
        strokeWidth, enableRipple, rippleColor
)


fun Context.createDrawable(
        color: Int = 0,
        radius: Float = 0f, topRadius: Float = 0f, strokeColor: Int = 0,
        strokeWidth: Int = 0, enableRipple: Boolean = true, rippleColor: Int = Color.parseColor("#88999999")
): Drawable {
    val content = GradientDrawable().apply {
        setColor(color)
        if (radius != 0f) cornerRadius = radius
        // Runs after radius, so a non-zero topRadius wins. The eight values are x/y radii for
        // top-left, top-right, bottom-right and bottom-left, which gives rounded top corners and
        // square bottom corners.
        if (topRadius != 0f) cornerRadii =
            floatArrayOf(topRadius, topRadius, topRadius, topRadius, 0f, 0f, 0f, 0f)

        setStroke(strokeWidth, strokeColor)
    }

    return if (Build.VERSION.SDK_INT >= 21 && enableRipple) {
        // With a null mask, the ripple is clipped to the content shape.
        RippleDrawable(ColorStateList.valueOf(rippleColor), content, null)
    } else {
        content
    }
}
