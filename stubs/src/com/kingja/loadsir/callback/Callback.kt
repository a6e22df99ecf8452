/*
 * Stand-in for the page-state library com.kingja.loadsir (not served here): one page state
 * (loading, empty, error...), drawn from the layout that onCreateView() names.
 */
package com.kingja.loadsir.callback

import android.view.View

abstract class Callback {
    fun interface OnReloadListener {
        fun onReload(v: View?)
    }

    /** The layout of this state's page; 0 for none. */
    protected abstract fun onCreateView(): Int

    internal fun layoutId() = onCreateView()
}
