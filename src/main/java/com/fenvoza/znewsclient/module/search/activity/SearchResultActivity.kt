/*
 * Runs a search screen that shows saved recent searches and a paged set of hot words, and opens
 * SearchListActivity for a chosen keyword. initView takes a preset keyword from the "word" extra,
 * asks SearchVModel for hot words and sets up the edit box. createObserver splits the returned hot
 * words into pages of LIMIT_HOT_NUMBER, and refreshHot draws one page into flexboxHot. onResume
 * reloads history from SPUtils each time the screen shows, so edits made on SearchHistoryActivity
 * appear on return. searchDesc holds the current keyword and is shared by the text listener, which
 * writes it, and the search key action, which reads it.
 */
package com.fenvoza.znewsclient.module.search.activity

import android.content.Intent
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer

import com.google.android.flexbox.FlexboxLayout
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.HotWordBean
import com.fenvoza.znewsclient.module.search.vmodel.SearchVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseVMActivity<SearchVModel>() {
    // Only this many history entries are drawn; a longer list also reveals txtMore.
    private var LIMIT_HISTORY_NUMBER = 10//近期记录最大展示数量
    // The limit is applied both to the stored searchDesc and to the text in the edit box.
    var LIMIT_SEARCH_NUMBER = 15//搜索关键词最大长度
    var searchDesc: String = ""
    private var historyList = mutableListOf<String>()
    var hotWordList = mutableListOf<HotWordBean>()
    // Page numbers start at 1; maxHotPage stays -1 until a hot word result with entries arrives.
    var nowHotWordPage = 1
    var maxHotPage = -1
    var LIMIT_HOT_NUMBER = 10
    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f)
            .init()
        if (!intent?.getStringExtra("word").isNullOrEmpty()) {
            etHotSearch.setText(intent?.getStringExtra("word"))
            // Copied into searchDesc so pressing search works before the user types anything.
            searchDesc = intent?.getStringExtra("word")?:""
        }

        requestHot()
        initEdit()
    }

    private fun initEdit() {
        etHotSearch.requestFocus()
        etHotSearch.imeOptions = EditorInfo.IME_ACTION_SEARCH//设置软键盘的回车键
        // The listener returns false in every case, so the key event is never marked as handled.
        etHotSearch.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->//设置软键盘的回车事件
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    UIUtils.hideInput(this.window.decorView)
                    // Counts matches of searchDesc in the history; a keyword is added at the front
                    // and saved only when the count is zero, so a repeated keyword keeps its old
                    // place. An empty searchDesc starts no search at all.
                    var repeat = 0
                    if (searchDesc.isNullOrEmpty().not()) {
                        if (historyList.isNullOrEmpty().not()) {
                            for (it in 0 until historyList.size) {
                                if (searchDesc == historyList[it]) {
                                    repeat++
                                }
                            }
                        }
                        if (repeat == 0) {
                            historyList.add(0, searchDesc)
                            // The whole list is saved untrimmed; only loadHistory limits how many
                            // entries are shown.
                            SPUtils.searchHistoryList = historyList
                        }
                        requestSearch(searchDesc)
                    }

                }
            }
            false
        })
        etHotSearch.setOnXTextChangeListener {
            onAfter { desc ->
                searchDesc = desc
                // For example, a 20 character entry leaves only its first 15 characters in
                // searchDesc.
                if (desc.length > LIMIT_SEARCH_NUMBER) {
                    searchDesc = desc.substring(0, LIMIT_SEARCH_NUMBER)
                }
            }

            // When the text passes the limit, this shows a toast, cuts the text and puts the
            // cursor back, clamped to the new length. Pasting up to 18 characters with the cursor
            // at 18 leaves 15 characters and the cursor at 15.
            onChange { text, start, before, count ->
                val editable = etHotSearch.text
                val len = editable?.length ?: 0
                if (len > LIMIT_SEARCH_NUMBER) {
                    toast(UIUtils.getString(R.string.notice_limit_search_max))

                    var selEndIndex: Int = Selection.getSelectionEnd(editable)

                    val str: String = editable.toString()
                    //截取新字符串
                    val newStr: String = str.substring(0, LIMIT_SEARCH_NUMBER)
                    // setText fires this listener again, but the new length equals the limit, so
                    // the branch does not run a second time.
                    etHotSearch.setText(newStr)
                    val newEditable: Editable? = etHotSearch.text

                    //新字符串的长度
                    val newLen: Int = newEditable?.length ?: 0
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = newEditable?.length ?: 0
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(newEditable as Spannable, selEndIndex)
                }
            }
        }
    }


    private fun requestSearch(key: String?) {
        startActivity(Intent(this, SearchListActivity::class.java).apply {
            // The keyword travels to SearchListActivity as the "keyWord" extra.
            putExtras(arrayOf<Pair<String, Any?>>("keyWord" to key).toBundle())
        })
    }

    private fun loadHistory() {
        historyList.clear()
        // Replaces the list with a fresh mutable copy from SPUtils, or an empty list when nothing
        // is stored.
        historyList = SPUtils.searchHistoryList?.toMutableList() ?: mutableListOf()
        flexboxRecent.removeAllViews()
        if (historyList.isNullOrEmpty()) {
            ivDel.gone()
        } else {
            ivDel.visible()
            // With 12 entries, the first 10 are shown and txtMore appears. With exactly 10, all
            // are shown and txtMore is hidden.
            if (historyList.size > LIMIT_HISTORY_NUMBER) {
                for (it in 0 until LIMIT_HISTORY_NUMBER) {
                    flexboxRecent.addView(createNewFlexItemTextView(it, historyList[it]))
                }
                txtMore.visible()
            } else {
                for (it in 0 until historyList.size) {
                    flexboxRecent.addView(createNewFlexItemTextView(it, historyList[it]))
                }
                txtMore.gone()
            }

        }
    }

    private fun requestHot() {
        mViewModel.hotWord()
    }

    override fun onResume() {
        super.onResume()
        loadHistory()
    }


    // The index goes into the view's tag. A tap hides the keyboard and searches the keyword
    // directly, without adding it to history.
    private fun createNewFlexItemTextView(
        i: Int, keyword: String
    ): TextView {
        LogUtils.e(keyword)
        return TextView(this).apply {
            gravity = Gravity.CENTER
            text = keyword
            textSize = 12f
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            tag = i
            setTextColor(resources.getColor(R.color.color_454545))
            setBackgroundResource(R.drawable.corner_search_history)
            setOnClickListener {
                UIUtils.hideInput(this@SearchResultActivity.window.decorView)
                requestSearch(keyword)
            }
            ViewCompat.setPaddingRelative(
                this, UIUtils.dp2px(16), UIUtils.dp2px(4), UIUtils.dp2px(16), UIUtils.dp2px(4)
            )
            layoutParams = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(
                    16, UIUtils.dp2px(9), 16, 0
                )
            }
        }
    }

    override fun createObserver() {
        mViewModel.mHotWordResult.observe(this, Observer { resultState ->
            onResult(resultState, {
                if (it.total > 0) {
                    rlHot.visible()
                    hotWordList.clear()
                    hotWordList.addAll(it.data)
                    // This rounds up: 23 words give 3 pages, and 20 words give 2.
                    maxHotPage = if (hotWordList.size % LIMIT_HOT_NUMBER == 0) {
                        hotWordList.size / LIMIT_HOT_NUMBER
                    } else {
                        hotWordList.size / LIMIT_HOT_NUMBER + 1
                    }
                    // Draws the current nowHotWordPage, which a new result does not reset.
                    refreshHot(nowHotWordPage)
                } else {
                    rlHot.gone()
                }
            }, {
                rlHot.gone()
            })
        })
    }

    // A page below maxHotPage draws a full LIMIT_HOT_NUMBER words. The last page draws whatever
    // remains, so with 23 words page 3 shows indices 20 to 22.
    fun refreshHot(page: Int) {

        if (page < maxHotPage) {
            flexboxHot.removeAllViews()
            for (i in (page - 1) * LIMIT_HOT_NUMBER until (page - 1) * LIMIT_HOT_NUMBER + LIMIT_HOT_NUMBER) {
                flexboxHot.addView(createNewFlexItemTextView(i, hotWordList[i].word))
            }
        } else {
            flexboxHot.removeAllViews()
            for (i in (page - 1) * LIMIT_HOT_NUMBER until hotWordList.size) {
                flexboxHot.addView(createNewFlexItemTextView(i, hotWordList[i].word))
            }
        }
    }

    override fun addListener() {
        onClick(txtCancel, txtMore, ivChange, ivDel) {
            when (it) {
                R.id.txtCancel -> {
                    finish()
                }
                R.id.txtMore -> {
                    startActivity(Intent(this, SearchHistoryActivity::class.java))
                }
                R.id.ivChange -> {//刷新热搜
                    // Moves to the next page and wraps to 1 after the last; with 3 pages the order
                    // is 1, 2, 3, 1.
                    nowHotWordPage += 1
                    if (nowHotWordPage <= maxHotPage) {
                        refreshHot(nowHotWordPage)
                    } else {
                        nowHotWordPage = 1
                        refreshHot(nowHotWordPage)
                    }
                }
                R.id.ivDel -> {
                    // Clears the stored history, then redraws, which empties flexboxRecent and
                    // hides ivDel.
                    SPUtils.searchHistoryList = mutableListOf()
                    loadHistory()
                }
            }

        }
    }

}
