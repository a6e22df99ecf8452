/*
 * Shows paged news search results for a keyword taken from the intent and lets the user search
 * again from the edit box. Typing keeps keyWord at most LIMIT_SEARCH_NUMBER characters long. The
 * IME search action saves a new keyword at the front of the stored history and calls reload, which
 * resets pageIndex to 0 before asking the view model for a page. Load-more raises pageIndex first.
 * The single observer on mWordListResult decides from pageIndex whether to replace or append rows
 * and which indicator to close, so pageIndex must still hold the requested page when the reply
 * arrives.
 */
package com.fenvoza.znewsclient.module.search.activity

import android.text.Selection
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.module.search.vmodel.SearchVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.widget.XEditText
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.UIUtils

/**
 * 搜索列表
 */
class SearchListActivity : BaseVMActivity<SearchVModel>() {

    /**
     * Wraps the refresh layout with loading, empty and error pages, and its retry action calls
     * reload.
     */
    lateinit var loadService: LoadService<*>
    private lateinit var mAdapter: NewsAdapter
    /**
     * Zero-based page sent to wordSearch; 0 marks a fresh search, whose rows replace the list.
     */
    private var pageIndex = 0
    /**
     * Total from the last non-empty reply, compared with currentCount to stop load-more.
     */
    private var totalCount = 0
    private var pageSize = 20
    private var currentCount = 0
    private var keyWord = ""
    /**
     * Keyword length cap: 18 typed characters leave keyWord as the first 15.
     */
    private var LIMIT_SEARCH_NUMBER = 15
    /**
     * Saved history, newest first, written back to SPUtils as a whole list.
     */
    private var historyList = mutableListOf<String>()
    /**
     * Rows handed to the adapter; the click handler reads positions from this same list.
     */
    private var newsBeans = mutableListOf<NewsBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_search_list
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()

        // A missing extra gives an empty keyword, and the first reload still searches with it.
        intent.getStringExtra("keyWord").also { keyWord = it ?: "" }
        // Stored history that is null starts an empty list.
        historyList = SPUtils.searchHistoryList?.toMutableList() ?: arrayListOf()
        // Set before initEdit adds listeners, so this text does not pass through the change
        // handlers.
        findViewById<XEditText>(R.id.etHotSearch).setText(keyWord)
        initEdit()

        // Registered before reload so the first request shows the loading page over the list.
        loadService = LoadSir.getDefault().register(
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        ) { reload() }
        reload()

        initRecycle()
    }

    private fun initRecycle() {
        findViewById<RecyclerView>(R.id.recycle)?.apply {
            mAdapter = NewsAdapter(this@SearchListActivity.newsBeans).apply {
                listener {
                    onItemClick {
                        // The click position indexes newsBeans; contentType is passed as a string.
                        NewsJumpUtil.jumpTo(
                            this@SearchListActivity,
                            "${this@SearchListActivity.newsBeans[it].contentType}",
                            this@SearchListActivity.newsBeans[it].jsonLink,
                            this@SearchListActivity.newsBeans[it].url
                        )
                    }
                }
            }
            vertical().adapter = mAdapter
        }
        // Pull-to-refresh restarts at page 0, so the reply replaces the rows.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            reload()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            // The page number is bumped before the request; a failed page takes it back (see the
            // observer), so the next load-more asks for that page again.
            pageIndex++
            requestSearch()
        }
    }

    private fun initEdit() {
        findViewById<XEditText>(R.id.etHotSearch).run {

            requestFocus()

            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Hides the keyboard before searching.
                    UIUtils.hideInput(window!!.decorView)

                    // An empty keyword does nothing, neither history nor request.
                    if (keyWord.isNotEmpty()) {
                        // Any match skips recording: history ["a","b"] with keyword "b" gives 1,
                        // so only the search runs.
                        var repeatCount = 0
                        //if搜索记录中已经有了 就只执行搜索 不做记录
                        if (historyList.isNotEmpty()) {
                            for (i in historyList.indices) {
                                if (keyWord == historyList[i]) {
                                    repeatCount += 1
                                }
                            }
                        }
                        if (repeatCount == 0) {
                            // Newest keyword goes to index 0, then the whole list is saved.
                            historyList.add(0, keyWord)
                            SPUtils.searchHistoryList = historyList
                        }

                        // Runs for both new and repeated keywords.
                        reload()
                    }
                }
                // Returning false leaves the action unconsumed by this listener.
                false
            }
            setOnXTextChangeListener {
                onAfter {
                    // Keeps keyWord in step with the text, cut to the cap.
                    keyWord = it
                    if (it.length > LIMIT_SEARCH_NUMBER) {
                        keyWord = it.substring(0, LIMIT_SEARCH_NUMBER)
                    }
                }
                onChange { s, start, before, count ->
                    val editable = text
                    val len = editable?.length ?: 0
                    // Over the cap: 17 characters with the caret at 17 become 15 characters with
                    // the caret clamped to 15.
                    if (len > LIMIT_SEARCH_NUMBER) {
                        toast(
                            UIUtils.getString(R.string.notice_limit_search_max)
                        )
                        var selEndIndex = Selection.getSelectionEnd(editable)
                        val str = editable.toString()
                        //截取新字符串
                        val newStr = str.substring(
                            0, LIMIT_SEARCH_NUMBER
                        )
                        // This fires the change handlers again, but 15 characters is not over the
                        // cap, so it stops there.
                        setText(newStr)
                        val newEditable = text
                        val newLen = newEditable?.length ?: 0
                        if (selEndIndex > newLen) {
                            selEndIndex = newEditable?.length ?: 0
                        }
                        Selection.setSelection(newEditable, selEndIndex)
                    }
                }
            }
        }
    }

    private fun reload() {
        pageIndex = 0
        requestSearch()
    }

    private fun requestSearch() {
        // Sends the keyword, the current page and 20 rows per page.
        mViewModel.wordSearch(keyWord, pageIndex, pageSize)
    }

    override fun createObserver() {
        mViewModel.mWordListResult.observe(this, Observer { state ->
            if (pageIndex == 0) {
                // Only the first page drives loadService, so a load-more reply never swaps the
                // whole screen for a loading or error page.
                parseState(state, loadService)
            }
            onResult(state, {
                // An empty page ends the refresh and shows the empty view only on page 0. An empty
                // later page ends load-more with no more data.
                if (it.data.isNotEmpty()) {
                    totalCount = it.total
                    if (pageIndex == 0) {
                        // Page 0 replaces old results from an earlier keyword or refresh.
                        newsBeans.clear()
                        newsBeans.addAll(it.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        newsBeans.addAll(it.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }
                    // Total 45 in pages of 20: after index 2 the count is 45, which is not below
                    // 45, so load-more ends.
                    currentCount = newsBeans.size
                    if (currentCount >= totalCount) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    if (pageIndex == 0) {
                        loadService.showCallback(EmptyCallback::class.java)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    }
                }
            }) {
                // On failure the refresh ends and the message is shown. The empty page appears
                // only on page 0 when the reply has a body whose list is empty.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                toast(it.message)
                if (it.data != null && it.data?.data.isNullOrEmpty() && pageIndex == 0) {
                    loadService.showCallback(EmptyCallback::class.java)
                }
            }
            // A later page that failed (a fail reply or a network error) closes the load-more
            // footer and takes its page number back, so the next load-more asks for it again.
            if ((state is ViewState.Fail || state is ViewState.Error) && pageIndex > 0) {
                pageIndex--
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
        })
    }

    override fun addListener() {
        // The handler gets the clicked view's id, and only the cancel id closes the screen.
        onClick(findViewById<TextView>(R.id.txtCancel)) {
            if (it == R.id.txtCancel) {
                this@SearchListActivity.finish()
            }

        }
    }
}
