/*
 * Stand-in for the refresh library com.scwang.smartrefresh.layout (1.x API, not served here):
 * called when the content is scrolled to its end, or the footer is pulled up past its height.
 */
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
