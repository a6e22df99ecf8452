/*
 * Stand-in for the adapter library com.chad.library.adapter.base (2.x API, not served here):
 * the load-more footer, described by a layout and the ids of its loading, failed and end views.
 */
package com.chad.library.adapter.base.loadmore

import android.view.View

abstract class LoadMoreView {
    abstract fun getLayoutId(): Int
    abstract fun getLoadingViewId(): Int
    abstract fun getLoadFailViewId(): Int
    abstract fun getLoadEndViewId(): Int

    /** Shows the one view of [footer] that matches [status]. */
    internal fun showStatus(footer: View, status: Int) {
        show(footer, getLoadingViewId(), status == STATUS_LOADING)
        show(footer, getLoadFailViewId(), status == STATUS_FAIL)
        show(footer, getLoadEndViewId(), status == STATUS_END)
    }

    private fun show(footer: View, id: Int, visible: Boolean) {
        if (id != 0) footer.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    internal companion object {
        const val STATUS_LOADING = 1
        const val STATUS_FAIL = 2
        const val STATUS_END = 3
    }
}
