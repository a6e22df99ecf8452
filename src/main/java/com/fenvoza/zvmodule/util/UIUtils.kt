/*
 * Gives app-wide access to resources, unit conversion, screen size, keyboard hiding and status bar
 * height. Each is read through the application context from BaseApp on every call.
 */
package com.fenvoza.zvmodule.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.fenvoza.zvmodule.base.BaseApp

object UIUtils {
    val context: Context
        get() = BaseApp.requireContext()

    val resource: Resources
        get() = context.resources

    /**
     * 获取包名
     */
    val packageName: String
        get() = context.packageName

    /**
     * 获取字符串
     */
    fun getString(resId: Int): String {
        return resource.getString(resId)
    }

    /**
     * 获取格式化字符串
     */
    fun getString(id: Int, vararg formatArgs: Any): String {
        return resource.getString(id, *formatArgs)
    }

    /**
     * 获取颜色
     */
    fun getColor(colorId: Int): Int {
        return resource.getColor(colorId)
    }

    /**
     * 获取drawable
     */
    fun getDrawable(drawableId: Int): Drawable {
        val result = resource.getDrawable(drawableId)
        // Bounds are set to the minimum size so the drawable can be drawn as returned.
        result.setBounds(0, 0, result.minimumWidth, result.minimumHeight)
        return result
    }

    fun dip2Px(dip: Int): Float {
        val scale = resource.displayMetrics.density
        // The 0.5 is added but never rounded off, so 10 at density 2 gives 20.5.
        return dip * scale + 0.5f
    }

    fun dp2px(dip: Int): Int {
        val scale = resource.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (dip * scale + 0.5f).toInt()
    }

    fun dp2px(dip: Float): Int {
        val scale = resource.displayMetrics.density
        return (dip * scale + 0.5f).toInt()
    }

    private var widthPixels = 0
    private var heightPixels = 0

    fun getScreenWidth(): Int {
        // Zero means not read yet, so the first non-zero read is cached and kept for the rest of
        // the process.
        if (widthPixels == 0) {
            val resources = context.getResources()
            widthPixels = resources.getDisplayMetrics().widthPixels
        }
        return widthPixels
    }

    fun getScreenHeight(): Int {
        if (heightPixels == 0) {
            val resources = context.getResources()
            heightPixels = resources.getDisplayMetrics().heightPixels
        }
        return heightPixels
    }

    /**
     * 隐藏键盘
     */
    fun hideInput(view: View) {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the framework dimen by name. An id of 0 means it was not found, and 0 is then
        // returned.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
