/*
 * Supplies the load-more footer layout and the ids of its three child views, which LoadMoreView
 * switches between for the loading, load-failed and no-more states.
 */
package com.fenvoza.znewsclient.module.news.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.fenvoza.znewsclient.R

/**
 * 列表底部加载更多视图：加载中、加载失败、没有更多
 */
class MyLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
