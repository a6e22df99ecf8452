/*
 * Shows one channel's news as a pull-to-refresh list that pages with the link each result hands
 * back. The channel comes in serialized through newInstance; initView reads it, asks for the
 * channel's first page and wires the list. Every request goes through the view model's
 * getNewsList, and its result comes back only through the observer on mNewsListResult. That
 * observer replaces or extends datas, the list the adapter also holds. It also keeps nextPageUrl,
 * which reload resets to the channel's link, moving to the next page for load-more.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.page.BaseLoadingVMFragment
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback

class NormalFragment : BaseLoadingVMFragment<HomeInfoVModel>() {
    private var channelBean: ChannelBean? = null
    private var datas = mutableListOf<NewsBean>()
    private lateinit var mAdapter: NewsAdapter
    /**
     * Link the next load-more request uses: reload sets it to the channel's own link, and each
     * result that reports more pages replaces it with its next-page link.
     */
    private var nextPageUrl = ""
    private var isMore = true
    companion object {
        const val CHANNEL = "channel"
        /**
         * initView expects the channel under CHANNEL in the arguments, so the fragment should be
         * built through this factory.
         */
        fun newInstance(channelBean: ChannelBean): NormalFragment {
            val fragment = NormalFragment()
            val bundle = Bundle()
            bundle.putSerializable(CHANNEL, channelBean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_news_normal


    override fun initView() {
        channelBean = arguments!!.getSerializable(CHANNEL) as ChannelBean?
        LogUtils.e(channelBean.toString())
        // Starts the first request; the items reach the screen only when the observer handles the
        // result.
        reload()
        initRecycle()
    }

    private fun initRecycle() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.apply {
            // The adapter is given the same datas list the observer fills, so a change to datas
            // shows after notifyDataSetChanged.
            mAdapter = NewsAdapter(datas).apply {
                listener {
                    onItemClick { position ->
                        if (datas.isNotEmpty()) {
                            // Opens the tapped item according to its content type and links.
                            NewsJumpUtil.jumpTo(
                                activity!!,
                                datas[position].contentType.toString(),
                                datas[position].jsonLink,
                                data[position].url
                            )
                        }
                    }
                }
            }
            vertical().adapter = mAdapter
        }
        // Pull-down starts over from the channel's first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { reload() }
        // Load-more asks for whatever page link the latest result stored.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            mViewModel.getNewsList(
                nextPageUrl
            )
        }
    }

    /**
     * Points paging back at the channel's own link so the observer's loading-state check applies
     * again; with no channel set, nothing is requested.
     */
    override fun reload() {
        channelBean?.apply {
            nextPageUrl = this.jsonLink
            mViewModel.getNewsList(this.jsonLink)
        }
    }

    override fun addListener() {
    }

    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this, Observer {
            // Only the request for the channel's first page drives the loading state
            if (nextPageUrl.isNotEmpty() && nextPageUrl == channelBean?.jsonLink) {
                parseState(it)
            }
            onSResult(it, {
                if (!it.data.isNullOrEmpty()) {
                    // Page 1 replaces the list (first load or pull-down), and any other page
                    // appends. For example, 20 shown items plus a 20-item page 2 gives 40.
                    if (it.pageIndex == 1) {
                        //刷新数据设置
                        this.datas.clear()
                        this.datas.addAll(it.data!!)
                        mAdapter.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        //加载更多
                        datas.addAll(it.data!!)
                        mAdapter.notifyDataSetChanged()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                    mAdapter.loadMoreComplete()
                    isMore = it.isMore
                    // After the last page load-more is closed, so the same link is not requested again.
                    if (it.isMore) {
                        nextPageUrl = it.appNextPageUrl
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    }
                } else {
                    // An empty page with a total of 0 means the channel has no news, so the empty
                    // view replaces the list. Any empty page also stops further load-more.
                    if (it.total == 0) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()

                }
            }, {
                // On a failed request, whichever of the refresh header or load-more footer is open
                // is closed.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        })
    }
}
