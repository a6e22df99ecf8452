/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): a popup is a FrameLayout that
 * inflates getImplLayoutId() into itself on first show and is shown in a platform Dialog.
 */
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

open class BasePopupView(context: Context) : FrameLayout(context) {
    internal var autoOpenSoftInput = false
    private var dialog: Dialog? = null
    private var created = false

    /** The content layout; 0 when the content is added in code. */
    protected open fun getImplLayoutId(): Int = 0

    /** Runs once, after the content is inflated and before the first show. */
    protected open fun onCreate() {}

    /** Runs after every show. */
    protected open fun onShow() {}

    /** Places the popup window: centred at 80% of the screen width. */
    internal open fun placeWindow(window: Window) {
        window.setGravity(Gravity.CENTER)
        window.setLayout((resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    open fun show(): BasePopupView {
        if (!created) {
            created = true
            if (getImplLayoutId() != 0) LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
            onCreate()
        }
        val shown = dialog ?: Dialog(context).also { d ->
            d.requestWindowFeature(Window.FEATURE_NO_TITLE)
            d.setContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            d.window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                placeWindow(it)
            }
            dialog = d
        }
        if (autoOpenSoftInput) {
            shown.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        shown.show()
        onShow()
        return this
    }

    open fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
    }
}
