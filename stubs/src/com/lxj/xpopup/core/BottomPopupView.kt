/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): a popup at the bottom of the
 * screen, full width, on a white ground.
 */
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

open class BottomPopupView(context: Context) : BasePopupView(context) {
    init {
        setBackgroundColor(Color.WHITE)
    }

    override fun placeWindow(window: Window) {
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
