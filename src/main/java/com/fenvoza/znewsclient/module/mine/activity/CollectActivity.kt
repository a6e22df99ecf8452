/*
 * Shows the user's collected news as a paged list that is refreshed by pull and extended by
 * load-more, with a delete action on each row. collectList results arrive in mCollectList. The
 * observer either replaces mDatas (page 0) or appends to it, then notifies the shared adapter and
 * closes the refresh or load-more footer. A delete calls cancelCollect, and a "1" status in
 * mCancelResult reloads from page 0 and posts a LIKE_COLLECT_COUNT_UPDATE event. pageIndex is read
 * inside the observer, so it must hold the requested page when each result comes back.
 */
package com.fenvoza.znewsclient.module.mine.activity

import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.mine.vmodel.CollectVModel
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.android.synthetic.main.activity_mine_collect_list.*
import org.greenrobot.eventbus.EventBus

class CollectActivity : BaseVMActivity<CollectVModel>() {

    val pageSize = 20
    /**
     * Zero-based page number; 0 means the result replaces the list, and any other value means it
     * is appended.
     */
    var pageIndex = 0
    var currentCount = 0
    private lateinit var mAdapter: NewsAdapter
    private var mDatas = ArrayList<NewsBean>()
    lateinit var loadService: LoadService<*>;

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_collect_list
    }

    override fun initView() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .statusBarView(statusBar)
                .init()
        tvTitle.text = "我的收藏"
        initRecycle()
        requestList()
        // The retry action resets to page 0, so its result replaces the list and passes through
        // parseState again.
        loadService = LoadSir.getDefault().register(refreshLayout,
            Callback.OnReloadListener {//在这里写错误页点击重试的逻辑
                pageIndex = 0
                requestList()
            })
    }

    internal fun requestList() {
        mViewModel.collectList(pageIndex, pageSize)
    }

    private fun initRecycle() {
        recyclerView?.let {
            mAdapter = NewsAdapter(mDatas).apply {
                setEditModel(true)
                listener {
                    this.onDelete {
                        // Guards the index lookup below, which uses the row position given by the
                        // adapter.
                        if (mDatas.isNotEmpty()) {
                            showLoading()
                            // The loading dialog stays up until mCancelResult delivers and its
                            // observer dismisses it.
                            mViewModel.cancelCollect("Content", mDatas[it].id.toString())
                        }
                    }
                    this.onItemClick {
                        if (mDatas.isNotEmpty()) {
                            NewsJumpUtil.jumpTo(this@CollectActivity, mDatas[it].contentType.toString(), mDatas[it].jsonLink, mDatas[it].url)
                        }
                    }
                }
            }
            it.vertical().adapter = mAdapter
        }

        refreshLayout?.setOnRefreshListener {
            pageIndex = 0
            requestList()
        }

        refreshLayout?.setOnLoadMoreListener {
            // Raised before the request; the observer lowers it again if that page fails.
            pageIndex++
            requestList()
        }
    }

    override fun addListener() {
        onClick(llLeftBack) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
            }
        }
    }

    override fun createObserver() {
        mViewModel.mCollectList.observe(this, Observer { ui ->
            if (pageIndex == 0) {
                // Only first-page results drive the whole-page load states of loadService; later
                // pages leave them alone.
                parseState(ui, loadService)
            } else if (ui is ViewState.Fail || ui is ViewState.Error) {
                // A later page that fails (a server failure or no network) closes the footer and
                // steps the index back, so the next load-more asks for the same page again.
                pageIndex--
                refreshLayout.finishLoadMore()
            }
            onResult(ui, { res ->
                if (pageIndex == 0) {
                    if (res.total == 0) {
                        // An empty total shows the empty page, but the list is still cleared and
                        // the refresh closed below.
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    mDatas.clear()
                    mDatas.addAll(res.data)
                    mAdapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh()
                } else {
                    mDatas.addAll(res.data)
                    mAdapter.notifyDataSetChanged()
                    refreshLayout.finishLoadMore()
                }
                currentCount = mDatas.size
                // For example, with total 45 and pageSize 20, pages 0, 1 and 2 bring mDatas to 45,
                // and 45 >= 45 disables further load-more.
                if (currentCount >= res.total) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, { msg ->
                toast(msg.message)
                // A failed later page was closed and stepped back above; this ends a failed
                // refresh.
                refreshLayout?.let { it.finishRefresh() }
            })
        })

        mViewModel.mCancelResult.observe(this, Observer { ui ->
            dismissLoading()
            onResult(ui, { res ->
                toast(res.message)
                if ("1" == res.status) {
                    // After a removal, restarting at page 0 rebuilds the whole list rather than
                    // only the row that was removed.
                    pageIndex = 0
                    requestList()
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                }
            })
        })
    }

}
