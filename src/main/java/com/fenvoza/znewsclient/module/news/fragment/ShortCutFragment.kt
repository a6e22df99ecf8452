/*
 * Shows one news channel's items in a list backed by the shared HomeInfoVModel. The channel comes
 * from the fragment arguments, and reload asks the view model for the page at the channel's JSON
 * link. The observer then merges each result into datas, which the adapter renders. nextPageUrl
 * starts at the channel link and moves to the server's next-page link while more pages remain.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.video.adapter.ShortCutAdapter
import com.fenvoza.znewsclient.page.BaseLoadingVMFragment
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.LogUtils

/**
 * 新闻列表视频
 */
class ShortCutFragment : BaseLoadingVMFragment<HomeInfoVModel>(){

    /**
     * The adapter holds this same list instance, so it is changed in place and never reassigned.
     */
    var datas= mutableListOf<NewsBean>()
    var channelBean:ChannelBean?=null
    lateinit var mAdapter:ShortCutAdapter
    var nextPageUrl = ""
    var isMore = true

    companion object{
        const val CHANNEL = "channel"
        /**
         * Create the fragment through this method, because initView reads the arguments with !!
         * and fails if no bundle was set.
         */
        fun newInstance(channelBean: ChannelBean):ShortCutFragment{
            val fragment = ShortCutFragment()
            val bundle = Bundle()
            bundle.putSerializable(CHANNEL,channelBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int =R.layout.fragment_news_normal

    override fun initView() {
        channelBean = arguments!!.getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        // initRecycle creates mAdapter, which the observer uses when results arrive.
        initRecycle()
        reload()
    }

    override fun reload() {
        channelBean?.apply {
            // Resetting to the channel link makes nextPageUrl equal jsonLink again, which
            // re-enables parseState in the observer.
            nextPageUrl=this.jsonLink
            mViewModel.getNewsList(jsonLink)
        }

    }

    private fun initRecycle() {
        var recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView != null) {
            mAdapter = ShortCutAdapter(datas)
            recyclerView.vertical(2).adapter =mAdapter
        }
        // Load-more is off, so scrolling does not trigger the listener below.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{
            reload()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener{
            mViewModel.getNewsList(nextPageUrl)
        }

    }

    override fun addListener() {

    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this, Observer {
            //如果是多个fragment就要过滤
            if(nextPageUrl.isNotEmpty()&&nextPageUrl == channelBean?.jsonLink) {
                parseState(it)
            }
            onSResult(it,{
                it.data.apply {
                    // With null or empty data, a total of 0 also ends the refresh and shows the
                    // empty page. Every empty result marks the footer as having no more data.
                    if (this == null || this.isEmpty()) {
                        if (it.total == 0) {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                            loadService.showCallback(EmptyCallback::class.java)
                        }
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    } else {
                        // Page 1 replaces the list, while any other pageIndex appends to it.
                        if(it.pageIndex == 1){
                            datas.clear()
                            datas.addAll(this)
                            mAdapter.notifyDataSetChanged()
                            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        }else{
                            datas.addAll(this)
                            mAdapter.notifyDataSetChanged()
                            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        }
                        mAdapter.loadMoreComplete()
                        isMore = it.isMore
                        // When isMore is false, nextPageUrl keeps its last value.
                        if(it.isMore)
                            nextPageUrl = it.appNextPageUrl
                    }
                }

            },{
                // On failure this stops whichever header or footer animation is running.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        })
    }
}
