/*
 * Stand-in for the refresh library com.scwang.smartrefresh.layout (1.x API, not served here):
 * called when the header is pulled down past its height and let go.
 */
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
