/*
 * Shows the recommended news feed: a header view above a list of news items, filled from
 * HomeInfoVModel's paged results. reload requests the first page, the refresh gesture calls
 * reload, and the load-more listener requests whatever URL nextPageUrl holds. createObserver
 * handles each result: page 1 replaces the list, later pages append, and a page that reports more
 * data moves nextPageUrl to the server's next-page URL. nextPageUrl is the shared state that
 * decides whether the base class's loading-state handling runs.
 */
package com.fenvoza.znewsclient.module.news.fragment

import com.fenvoza.znewsclient.api.RequestUrls
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.module.news.view.HomeHeaderView
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.page.BaseLoadingVMFragment
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible

class RecommendFragment : BaseLoadingVMFragment<HomeInfoVModel>(){

    private lateinit var newsAdapter: NewsAdapter


    /**
     * This list is shared with newsAdapter, so it is changed in place and the adapter is notified
     * rather than the list being replaced.
     */
    val newsList = arrayListOf<NewsBean>()

    private var mHeaderView: HomeHeaderView? = null
    override fun getLayoutId() = R.layout.fragment_news_recomment

    // First-page URL; replaced by the next page URL while more data is available
    var nextPageUrl: String? = RequestUrls.RECOMMEND_HOME

    private var isMore: Boolean = true

    override fun initView() {
        initRecycle()
        reload()
    }

    override fun reload() {
        // Always loads the first page, and resets nextPageUrl to it so the observer's state check
        // applies to this request.
        nextPageUrl = RequestUrls.RECOMMEND_HOME
        mViewModel.getNewsList(RequestUrls.RECOMMEND_HOME)
    }

    private fun initRecycle() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            newsAdapter = NewsAdapter(newsList).apply {
                listener {
                    onItemClick { pst ->
                        NewsJumpUtil.jumpTo(activity!!, newsList[pst].contentType.toString(),newsList[pst].jsonLink, data[pst].url)
                    }
                }
            }
            // The header is created once and kept, so the observer can feed it images and
            // onHiddenChanged can toggle its playback.
            mHeaderView = HomeHeaderView(context!!)
            it.vertical().adapter = newsAdapter
            newsAdapter.setHeaderView(mHeaderView)
        }
        // Load-more is switched off here, so the listener below runs only if it is enabled again;
        // it then fetches nextPageUrl, which must be non-null at that point.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{ reload() }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener{ mViewModel.getNewsList(nextPageUrl!!) }
    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this, Observer { state ->
            if(nextPageUrl == RequestUrls.RECOMMEND_HOME) parseState(state)
            onSResult(state, {
                // The header is updated only when the result carries images, so an empty image
                // list leaves the previous header content in place.
                if(!it.imagePlayerList.isNullOrEmpty()){
                    mHeaderView?.setData(it.imagePlayerList!!.toMutableList())
                }
                if (!it.data.isNullOrEmpty()) {
                    // Page 1 replaces the list, as on a refresh, and any other page appends to it;
                    // both branches close the refresh indicator.
                    if (it.pageIndex == 1) {
                        newsList.clear()
                        newsList.addAll(it.data!!)
                        newsAdapter.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh() //刷新成功（会自动关闭刷新视图）
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visible()
                    } else {
                        newsList.addAll(it.data!!)
                        newsAdapter.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh() //刷新成功（会自动关闭刷新视图）
                    }
                    newsAdapter.loadMoreComplete()
                    isMore = it.isMore
                    // When isMore is false, nextPageUrl keeps its last value.
                    if(it.isMore){
                        nextPageUrl = it.appNextPageUrl
                    }
                }
                else{
                    // An empty page with total 0 means there is no news at all, so the list is
                    // hidden. Any empty page marks the footer as having no more data.
                    if (it.total == 0) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh() //刷新成功（会自动关闭刷新视图）
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData() //完成加载并标记没有更多数据
                }
            }, {
                // On failure, both the refresh header and the load-more footer are closed so that
                // neither indicator stays open.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        })
    }

    override fun addListener() {
    }

    /**
     * Stops the header's playback while the fragment is hidden and resumes it when the fragment is
     * shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            mHeaderView?.setVisiablePlaying(false)
        }else{
            mHeaderView?.setVisiablePlaying(true)
        }
    }
}
