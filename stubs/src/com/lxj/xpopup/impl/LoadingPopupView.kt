/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): a spinner with a line of text.
 */
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView

/**
 * Unlike the library's class, the title can only be given here at construction, as there is no
 * setTitle to change it later.
 */
class LoadingPopupView(context: Context, title: CharSequence?) : BasePopupView(context) {
    init {
        val dp = resources.displayMetrics.density
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding((24 * dp).toInt(), (20 * dp).toInt(), (24 * dp).toInt(), (20 * dp).toInt())
            background = GradientDrawable().apply { setColor(Color.argb(0xCC, 0x22, 0x22, 0x22)); cornerRadius = 8 * dp }
            addView(ProgressBar(context))
            if (!title.isNullOrEmpty()) addView(TextView(context).apply {
                text = title
                setTextColor(Color.WHITE)
                setPadding(0, (10 * dp).toInt(), 0, 0)
            })
        })
    }

    override fun placeWindow(window: Window) {
        window.setGravity(Gravity.CENTER)
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
