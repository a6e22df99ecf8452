/*
 * Shows the user's liked news as a paged list with pull-to-refresh and load-more, where a row can
 * be opened or removed. initView builds the list, sends the first request and registers the
 * refresh layout with LoadSir. createObserver feeds each page result from LikeVModel into mDatas,
 * the list the adapter reads. pageIndex is shared state: refresh resets it to 0, load-more raises
 * it and a failed later page lowers it again.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.mine.vmodel.LikeVModel
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState
import org.greenrobot.eventbus.EventBus

/**
 *
 *@description 我的点赞
 */
class LikeActivity : BaseVMActivity<LikeVModel>() {

    lateinit var loadService: LoadService<*>
    private lateinit var mAdapter: NewsAdapter
    /**
     * Zero-based page sent with each request; the observer reads it to choose between replacing
     * and appending, so it must still hold the requested page when the result arrives.
     */
    var pageIndex = 0
    val pageSize = 20
    /**
     * This same list object is handed to NewsAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private var mDatas = ArrayList<NewsBean>()
    private var currentCount = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_collect_list
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .init()
        findViewById<TextView>(R.id.tvTitle).text = "我的点赞"
        initRecycle()
        requestList()

        // The LoadSir retry action restarts paging from the first page.
        loadService = LoadSir.getDefault()
            .register(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                pageIndex = 0
                requestList()
            }
    }

    private fun requestList() {
        mViewModel.getLikeList(pageIndex, pageSize)
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            mAdapter = NewsAdapter(mDatas).apply {
                setLikeModel(true)
                setEditModel(true)
                listener {
                    onDelete {
                        // The isNotEmpty check guards the index lookup; the loading dialog shown
                        // here is dismissed by the mLikeResult observer.
                        if (mDatas.isNotEmpty()) {
                            showLoading()
                            mViewModel.like(mDatas[it].id.toString())
                        }
                    }
                    onItemClick {
                        if (mDatas.isNotEmpty()) {
                            NewsJumpUtil.jumpTo(
                                this@LikeActivity,
                                mDatas[it].contentType.toString(),
                                mDatas[it].jsonLink,
                                mDatas[it].url
                            )
                        }
                    }
                }
            }
            vertical().adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            pageIndex = 0
            requestList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // The index is raised before the request; the observer steps it back if this page
            // fails.
            pageIndex++
            requestList()
        }
    }

    override fun addListener() {
        onClick(findViewById<LinearLayout>(R.id.llLeftBack)) {
            if (it == R.id.llLeftBack) {
                finish()
            }
        }
    }

    override fun createObserver() {
        mViewModel.mLikeList.observe(this, Observer {
            // Only the first page drives the LoadSir state view; later pages affect only the
            // load-more footer.
            if (pageIndex == 0) {
                parseState(it, loadService)
            } else if (it is ViewState.Fail || it is ViewState.Error) {
                // A later page that fails (a server failure or no network) closes the footer and
                // steps the index back, so the next load-more asks for the same page again.
                pageIndex--
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
            onResult(it, { data ->
                if (pageIndex == 0) {
                    // With a total of 0 the empty view is shown, but the list is still cleared, so
                    // stale rows are dropped.
                    if (data.total == 0) {
                        loadService.showCallback(EmptyCallback::class.java)
                    }
                    mDatas.clear()
                    mDatas.addAll(data.data)
                    mAdapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    mDatas.addAll(data.data)
                    mAdapter.notifyDataSetChanged()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
                currentCount = mDatas.size
                // For example, with a total of 45 and pageSize 20, pages 0, 1 and 2 give 20 + 20 +
                // 5 = 45 rows, so the footer switches to "no more data".
                if (currentCount >= data.total) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                }
            }, { error ->
                toast(error.message)
                // Only the refresh header is closed here; a failed later page has already closed
                // its footer above.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            })
        })

        mViewModel.mLikeResult.observe(this, Observer {
            dismissLoading()
            onResult(it, { data ->
                toast(data.message)
                // Only a status of "1" reloads the list from page 0, so the removed item
                // disappears.
                if ("1" == data.status) {
                    pageIndex = 0
                    requestList()
                    // Broadcasts a count-update event on the default EventBus so that subscribers
                    // elsewhere can refresh their counts.
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                }
            })
        })
    }
}
