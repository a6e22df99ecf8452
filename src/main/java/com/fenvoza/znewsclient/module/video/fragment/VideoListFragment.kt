/*
 * Shows a paginated video list for one channel. The channel comes from the fragment arguments and
 * supplies the first-page link, which reload requests through the view model. Results arrive in
 * the observer set up in createObserver. A page with index 1 replaces the list and any later page
 * is appended. The next-page link from each result is kept in nextPageUrl for the load-more
 * listener to request. Pull-to-refresh resets nextPageUrl to the channel link, so the first page
 * again drives the loading and empty state.
 */
package com.fenvoza.znewsclient.module.video.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.video.adapter.VideoListAdapter
import com.fenvoza.znewsclient.page.BaseLoadingVMFragment
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.LogUtils
import kotlinx.android.synthetic.main.fragment_news_normal.*

class VideoListFragment :BaseLoadingVMFragment<HomeInfoVModel>(){


    companion object{
        const val CHANNEL = "channel"

        /**
         * Stores the channel as a Serializable argument under CHANNEL so initView can read it
         * back; initView needs these arguments to exist, so the fragment should be built here.
         */
        fun newInstance(channelBean: ChannelBean):VideoListFragment{
            val videoListFragment = VideoListFragment()
            val bundle = Bundle()
            bundle.putSerializable(CHANNEL,channelBean)
            videoListFragment.arguments = bundle
            return videoListFragment
        }
    }

    private  var channelBean:ChannelBean?=null

    private lateinit var mAdapter:VideoListAdapter
    private var datas = mutableListOf<NewsBean>()
    // Link that the next load-more requests; reload sets it to the channel link, and it moves
    // forward only when a result reports more pages.
    private var nextPageUrl = ""
    private var isMore = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_news_normal
    }

    override fun initView() {
        channelBean = arguments!!.getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        reload()
        initRecycle()
    }

    private fun initRecycle() {
        // The adapter is only created when recyclerView is non-null; it wraps datas directly, so
        // the observer edits that list in place and then notifies the adapter.
        recyclerView?.let {
            mAdapter = VideoListAdapter(datas)
            it.vertical().apply {
                adapter = mAdapter

            }
        }
        refreshLayout.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                reload()
            }
        })
        refreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests the link saved from the latest result; once a result reports no more
                // pages, load-more has already been closed.
                mViewModel.getNewsList(nextPageUrl)
            }
        })
    }

    // With no channel nothing is requested; otherwise nextPageUrl goes back to the channel link,
    // so the next result counts as the first page for the state check below.
    override fun reload() {
        val listJson= channelBean?.jsonLink.orEmpty()
        channelBean?.let {
            nextPageUrl = it.jsonLink
            mViewModel.getNewsList(listJson)
        }

    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this, Observer { state ->
            // only the first page drives the loading/empty/error state of the page
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink){
                parseState(state)
            }
            onSResult(state, {
                val dataLis = it.data
                if (!dataLis.isNullOrEmpty()){
                    // Index 1 is a fresh first page, so the old items are cleared and a refresh
                    // does not duplicate them.
                    if (it.pageIndex == 1){
                        datas.clear()
                        datas.addAll(dataLis)
                        mAdapter.notifyDataSetChanged()
                        refreshLayout?.finishRefresh()
                    }else{
                        datas.addAll(dataLis)
                        mAdapter.notifyDataSetChanged()
                        refreshLayout?.finishLoadMore()
                    }
                    mAdapter.loadMoreComplete()
                    isMore = it.isMore
                    if (it.isMore){
                        nextPageUrl = it.appNextPageUrl
                    } else {
                        // After the last page load-more is closed, so that page is not requested again.
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                }else{
                    // An empty result with total 0 means the channel has no videos, so the empty
                    // view is shown; every empty result closes load-more.
                    if(it.total==0){
                        refreshLayout?.finishRefresh()
                        loadService.showCallback(EmptyCallback::class.java )

                    }
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }

            },{
                // On failure both the refresh header and the load-more footer are closed so
                // neither spinner keeps running.
                refreshLayout?.closeHeaderOrFooter()
            })
        })
    }

    override fun addListener() {
    }



}
