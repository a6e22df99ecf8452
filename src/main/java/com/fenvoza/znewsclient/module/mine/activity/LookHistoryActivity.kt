/*
 * Shows the user's browsing history as a paged list with pull-to-refresh and load-more, and lets
 * them delete one entry or clear the list. initView builds the list, asks for page 0 and wraps the
 * refresh layout in a LoadSir service whose reload starts again at page 0. Requests go through
 * HistoryVModel, and createObserver handles both results: mHitoryList replaces the list on page 0
 * and appends on later pages, while mCancelResult reloads from page 0 after a successful delete.
 * pageIndex is shared by the listeners and the observer, which branches on it.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.mine.adapter.LookHistoryAdapter
import com.fenvoza.znewsclient.module.mine.vmodel.HistoryVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState
import org.greenrobot.eventbus.EventBus

class LookHistoryActivity : BaseVMActivity<HistoryVModel>() {


    /**
     * Zero-based page number; the observer treats 0 as a full refresh and any other value as an
     * append.
     */
    var pageIndex = 0

    val pageSize = 20

    private lateinit var mAdapter: LookHistoryAdapter

    /**
     * The list handed to the adapter when it is created; the observer changes it in place with
     * clear and addAll and never reassigns it.
     */
    private var datas = ArrayList<NewsBean>()

    /**
     * Number of items loaded so far, compared with the server's total to decide whether more pages
     * exist.
     */
    internal var currentCount = 0

    lateinit var loadService: LoadService<*>

    override fun getLayoutId(): Int = R.layout.layout_new_recycle_list

    override fun initView() {

        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .init()
        findViewById<ImageView>(R.id.ivRightSearch).setImageResource(R.mipmap.ic_message_clear)
        findViewById<TextView>(R.id.tvTitle).text = "浏览历史"
        initRecycle()
        requestList()

        // Reloading from the LoadSir state view resets to page 0, so it follows the same path as
        // pull-to-refresh.
        loadService=LoadSir.getDefault().register(findViewById<SmartRefreshLayout>(R.id.refreshLayout),object : Callback.OnReloadListener{
            override fun onReload(v: View?) {
                pageIndex = 0
                requestList()
            }
        })


    }

    internal fun requestList() {
        mViewModel.viewHistoryList(pageIndex, pageSize)
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            mAdapter = LookHistoryAdapter(datas)
            mAdapter.listener {
                onDelete {
                    // The adapter reports a position, which indexes datas; the guard skips the
                    // call when the list is empty.
                    if (datas.isNotEmpty()){
                        showLoading()
                        mViewModel.delViewHistory("Content",datas[it].id.toString())
                    }
                }

                onItemClick {
                    if (datas.isNotEmpty()){
                        NewsJumpUtil.jumpTo(this@LookHistoryActivity,datas[it].contentType.toString(),datas[it].jsonLink,datas[it].url)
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
            // The index is raised before the request. With a page size of 20, page 1 asks for
            // items 20 to 39.
            pageIndex++
            requestList()
        }
    }

    override fun createObserver() {
        mViewModel.apply {
            mHitoryList.observe(this@LookHistoryActivity) { resultState ->

                if (pageIndex==0){
                    // Only first-page results go to parseState with loadService; later pages show
                    // their state through the load-more footer.
                    parseState(resultState,loadService)
                } else if (resultState is ViewState.Fail || resultState is ViewState.Error) {
                    // A later page that fails (a server failure or no network) closes the footer
                    // and steps the index back, so the next load-more asks for the same page again.
                    pageIndex--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }



                this@LookHistoryActivity.onResult(resultState,onSuccess = { newsList ->
                    if (pageIndex == 0) {
                        //如果是第一页刷新，则不保留之前存在的集合啦，因为要重新请求网络
                        if (newsList.total==0){
                            // With no history at all, the clear icon is hidden and the empty
                            // callback replaces the list.
                            findViewById<ImageView>(R.id.ivRightSearch).gone()
                            loadService.showCallback(EmptyCallback::class.java)
                        }
                        datas.clear()
                        datas.addAll(newsList.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        datas.addAll(newsList.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    currentCount = datas.size
                    if (currentCount >= newsList.total) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                },onFail = {
                    it.message.toast()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                })
            }
            mCancelResult.observe(this@LookHistoryActivity){
                dismissLoading()
                this@LookHistoryActivity.onResult(it,onSuccess = {
                    it.message.toast()
                    if ("1" == it.status) {
                        // After a delete, the list is fetched again from page 0, so positions and
                        // the end-of-data state match the server.
                        pageIndex=0
                        requestList()
                        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    }
                })
            }

        }
    }

    override fun addListener() {
        onClick(findViewById<LinearLayout>(R.id.llLeftBack), findViewById<ImageView>(R.id.ivRightSearch)) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
                R.id.ivRightSearch -> {
                    if (datas.isNotEmpty()){
                        showLoading()
                        // The clear icon set in initView sends one delete request with the first
                        // entry's id and an extra "true" argument.
                        mViewModel.delViewHistory("Content",datas[0].id.toString(),"true")
                    }
                }
            }
        }
    }

}
