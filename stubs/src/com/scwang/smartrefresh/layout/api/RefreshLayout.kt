/*
 * Stand-in for the refresh library com.scwang.smartrefresh.layout (1.x API, not served here):
 * what a refresh listener may do with the layout that called it.
 */
package com.scwang.smartrefresh.layout.api

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

interface RefreshLayout {
    fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    fun finishRefresh(): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun finishLoadMoreWithNoMoreData(): RefreshLayout
    fun closeHeaderOrFooter(): RefreshLayout
}
