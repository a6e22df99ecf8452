/*
 * Shows a paged list of news items fetched from the link passed in the intent under "jsonLink".
 * Pull-down refresh and the LoadSir reload callback both go through reload. reload resets
 * nextPageUrl to that link and asks HomeInfoVModel for it. The observer on mNewsListResult then
 * replaces or appends to datas, which NewsAdapter shares by reference, and stores the next page
 * link. Tapping an item hands its content type and links to NewsJumpUtil.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.vertical

class ArticleListActivity : BaseVMActivity<HomeInfoVModel>() {
    /**
     * Wraps the refresh layout so the observer can switch it to the LoadSir state views, including
     * the empty view.
     */
    lateinit var loadService: LoadService<*>
    override fun getLayoutId(): Int {
        return R.layout.activity_news_list
    }
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById(R.id.statusBar))
            .init()
        findViewById<ImageView>(R.id.ivBack).setImageDrawable(tint(R.mipmap.ico_back,R.color.color_666666))
        // A missing extra becomes an empty string, and reload then sends no request.
        jsonLink = intent.getStringExtra("jsonLink")?:""
        initRecycle()
        reload()
        loadService = LoadSir.getDefault().register(
            findViewById<SmartRefreshLayout>(R.id.refreshLayout),
            Callback.OnReloadListener {
                reload()
            })
    }
    private fun reload() {
        if (jsonLink.isNotEmpty()) {
            // Resetting nextPageUrl to the first link is what lets the observer recognise a
            // first-page result.
            nextPageUrl = jsonLink
            mViewModel.getNewsList(jsonLink)
        }
    }
    /**
     * The same list instance is given to NewsAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private var datas:MutableList<NewsBean> = mutableListOf()
    private var nextPageUrl=""
    private var isMore = true
    private lateinit var mAdapter: NewsAdapter
    private var jsonLink=""
    private fun initRecycle(){
        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            mAdapter = NewsAdapter(datas).apply {
                listener {
                    onItemClick { position ->
                        if(datas.isNotEmpty()){
                            NewsJumpUtil.jumpTo(
                                this@ArticleListActivity,
                                datas[position].contentType.toString(),
                                datas[position].jsonLink,
                                data[position].url
                            )
                        }
                    }
                }
            }
            val view = it.vertical()
            view.adapter = mAdapter
        }
        // Load-more is switched off here, so the listener below only requests nextPageUrl once
        // load-more is enabled elsewhere.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            reload()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            mViewModel.getNewsList(nextPageUrl)
        }
    }
    override fun createObserver() {
        mViewModel.mNewsListResult.observe(this, Observer { resultState ->
            if(nextPageUrl.isNotEmpty()&&nextPageUrl==jsonLink){
                parseState(resultState, loadService)
            }
            onSResult(resultState,{ resp ->
                if (!resp.data.isNullOrEmpty()) {
                    // Page index 1 replaces the list, and any other index appends to it.
                    if (1 == resp.pageIndex) {
                        //刷新页面
                        datas.clear()
                        datas.addAll(resp.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    } else {
                        //加载更多
                        datas.addAll(resp.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    }
                    mAdapter.loadMoreComplete()
                    isMore = resp.isMore
                    // When no more pages are reported, nextPageUrl keeps the last fetched link.
                    if (resp.isMore) {
                        nextPageUrl = resp.appNextPageUrl
                    }
                } else {
                    //关闭上拉加载动画
                    if(resp.total==0){
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                }

            },{
                //关闭上拉加载动画
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
            })
        })
    }
    override fun addListener() {
        // Only ivBack is registered, so the when has a single branch.
        onClick(findViewById<ImageView>(R.id.ivBack)){
            when(it){
                R.id.ivBack->{
                    finish()
                }
            }
        }
    }
}
