/*
 * Shows a paged list of topic news with pull-to-refresh, load-more and a hot-search hint that
 * opens the search screen. initView styles the status bar, binds TopicAdapter to the datas list
 * and calls reload. reload asks HomeInfoVModel for the first page and the hot word. createObserver
 * handles both results: a page with pageIndex 1 replaces the list, later pages append, and
 * nextPageUrl follows each page's next-page link. A tap on the search bar passes the hinted word,
 * if there is one, to SearchResultActivity.
 */
package com.fenvoza.znewsclient.module.topic.fragment

import com.fenvoza.znewsclient.api.RequestUrls
import android.content.Intent
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.module.topic.adapter.TopicAdapter
import com.fenvoza.znewsclient.page.BaseLoadingVMFragment
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.fragment_column.*

class TopicFragment : BaseLoadingVMFragment<HomeInfoVModel>() {

    // Assigned in initRecycle only when recyclerView exists; the list observer calls it without a
    // check, so it must be set before any list result arrives.
    lateinit var mAdapter: TopicAdapter
    // Handed to TopicAdapter once; the observer edits it in place and then calls
    // notifyDataSetChanged instead of passing a new list.
    var datas: MutableList<NewsBean> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.fragment_column
    }

    // Starts at the first-page URL and is replaced by appNextPageUrl after each page that reports
    // more data.
    var nextPageUrl = RequestUrls.TOPIC_HOME
    // Mirrors the isMore flag of the last non-empty page.
    var isMore = true

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()
        initRecycle()
        reload()

    }

    private fun initRecycle() {
        recyclerView?.let {
            mAdapter = TopicAdapter(datas)
            it.vertical().adapter = mAdapter
        }
        // A pull-down refresh reloads both the first page and the hot word.
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                reload()
            }
        })
        refreshLayout!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests whatever page the last result pointed to; after the last page the
                // load-more is closed, so this is not reached again.
                mViewModel.getNewsList(nextPageUrl)
            }

        })
    }

    // Always requests TOPIC_HOME rather than nextPageUrl, so a refresh starts again from page one.
    override fun reload() {
        mViewModel.getNewsList(RequestUrls.TOPIC_HOME)
        mViewModel.hotWord()
    }

    override fun createObserver() {
        mViewModel.apply {
            mNewsListResult.observe(this@TopicFragment) {
                // The loading state is only shown while the first page is requested
                if (nextPageUrl == RequestUrls.TOPIC_HOME) {
                    parseState(it)
                }
                onSResult(it, { data ->
                    if (data.data != null && data.data.isNotEmpty()) {
                        // Page one replaces the list. For example, after three pages of 10 items,
                        // a refresh leaves 10 items.
                        if (data.pageIndex == 1) {
                            datas.clear()
                            datas.addAll(data.data)
                            mAdapter.notifyDataSetChanged()
                            refreshLayout?.finishRefresh()
                            recyclerView?.visible()

                        } else {
                            datas.addAll(data.data)
                            mAdapter.notifyDataSetChanged()
                            refreshLayout?.finishLoadMore()
                        }
                        mAdapter.loadMoreComplete()
                        // Copying the server's flag keeps the load-more state in step with each
                        // page; after the last page load-more is closed.
                        isMore = data.isMore
                        if (data.isMore) {
                            nextPageUrl = data.appNextPageUrl
                        } else {
                            refreshLayout?.finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        // A total of 0 means nothing to show, so the list is hidden and the
                        // refresh spinner stops. Any empty page closes load-more.
                        if (data.total == 0) {
                            recyclerView?.visibility = View.GONE
                            refreshLayout?.finishRefresh()
                        }
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                }, {
                    // On failure this ends whichever header or footer animation is running, so
                    // neither spinner stays open.
                    refreshLayout?.closeHeaderOrFooter()
                })
            }
            mHotWordResult.observe(this@TopicFragment) {
                onResult(it, { data ->
                    if (data.total > 0) {
                        if (data.data != null && data.data.isNotEmpty()) {
                            tvHotSearch.text = "大家都在搜:" + data.data[0].word
                        }
                    }
                }, {
                })
            }
        }


    }

    override fun addListener() {
        onClick(llSearch) {
            if (it == R.id.llSearch) {
                // A label equal to the bare prefix has no word after it, so search opens without
                // extras.
                if ("大家都在搜:" == tvHotSearch.text.toString()) {
                    activity?.let { act ->
                        act.startActivity(Intent(act, SearchResultActivity::class.java))
                    }
                } else {
                    // Strips the prefix, so the label "大家都在搜:abc" sends "abc" under the key
                    // "word".
                    val bundle = arrayOf<Pair<String, Any?>>("word" to tvHotSearch.text.toString().replace("大家都在搜:", ""))
                    activity?.let { act ->
                        act.startActivity(Intent(act, SearchResultActivity::class.java).apply {
                            putExtras(bundle.toBundle())
                        })
                    }
                }
            }

        }
    }


}
