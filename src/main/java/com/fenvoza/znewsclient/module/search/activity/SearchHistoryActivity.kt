/*
 * Shows the saved search history as wrapping chips and lets the user clear it. initView hides the
 * search icon, shows the clear button and calls loadHistory, which reads the stored list through
 * SPUtils and adds one TextView per entry to the flexbox. Clearing goes through a confirm dialog,
 * stores an empty list and calls loadHistory again.
 */
package com.fenvoza.znewsclient.module.search.activity

import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.google.android.flexbox.FlexboxLayout
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.page.BaseActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

class SearchHistoryActivity : BaseActivity() {
    /**
     * Replaced, not refilled, by loadHistory, so it holds whatever SPUtils returned on the latest
     * load.
     */
    private var historyList: MutableList<String> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.activity_search_history_list
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById(R.id.statusBar)).statusBarDarkFont(true, 0.2f).init()
        findViewById<ImageView>(R.id.ivRightSearch).gone()
        findViewById<TextView>(R.id.tvClearSearch).visible()
        findViewById<TextView>(R.id.tvTitle).text = "搜索历史"

        loadHistory()
    }

     fun loadHistory() {
        historyList.clear()
        // A null stored list becomes an empty list, so the check below hides the flexbox instead
        // of failing.
        historyList = SPUtils.searchHistoryList?.toMutableList() ?: mutableListOf()
        if (historyList.isNullOrEmpty()) {
            findViewById<FlexboxLayout>(R.id.flexboxRecent).gone()
            return
        }
        findViewById<FlexboxLayout>(R.id.flexboxRecent).visible()
        //用flex动态添加子view
        for (i in 0 until historyList.size) {
            findViewById<FlexboxLayout>(R.id.flexboxRecent).addView(
                createNewFlexItemTextView(
                    i,
                    historyList[i]
                )
            )
        }
    }
    private fun createNewFlexItemTextView(
        position: Int,
        text: String
    ): TextView {
        LogUtils.e(text)
        val textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.textSize = 12f
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.END
        // The tag keeps the entry's index in historyList.
        textView.tag = position
        textView.setTextColor(textView.resources.getColor(R.color.color_454545))
        textView.setBackgroundResource(R.drawable.corner_search_history)

        // A tap only hides the soft keyboard through the window's decor view; nothing here starts
        // a search.
        textView.setOnClickListener {
            UIUtils.hideInput(window!!.decorView)

        }
        ViewCompat.setPaddingRelative(
            textView,
            UIUtils.dp2px(16),
            UIUtils.dp2px(4),
            UIUtils.dp2px(16),
            UIUtils.dp2px(4)
        ) //用代码给textview设置paddingStart和paddingEnd
        val param = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        // Side margins are raw pixels (16), while the top margin converts 9 dp through dp2px.
        param.setMargins(16, UIUtils.dp2px(9), 16, 0)
        textView.layoutParams = param
        return textView
    }

    override fun addListener() {

        onClick(
            this, findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvClearSearch)
        ) {
            // Branches match on view ids, one for the back layout and one for the clear button.
            when (it) {
                R.id.llLeftBack -> finish()
                R.id.tvClearSearch -> {
                    XPopup.Builder(this).asConfirm("提示","确认清除所有搜索历史吗?","取消","确定",
                        {
                            // Runs only when the confirm button is pressed; with an empty list
                            // saved, loadHistory takes its empty path and hides the flexbox.
                            SPUtils.searchHistoryList = mutableListOf()
                            loadHistory()
                        },null,false).show()
                }
            }
        }
    }
}
