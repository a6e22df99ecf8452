/*
 * Shows one content page: initView reads the "url" intent extra and asks CommonVModel to fetch it
 * through getColumnIn, and the observer registered in createObserver receives the result, puts its
 * name in the title bar and renders its content as HTML in the WebView. The back button closes the
 * page.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.view.View
import android.webkit.WebSettings
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.mine.vmodel.CommonVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.onClick
import kotlinx.android.synthetic.main.activity_mine_content.*

class ContentActivity : BaseVMActivity<CommonVModel>() {
    // Holds the "url" extra, or an empty string when the extra is missing, and is passed to
    // getColumnIn as it is.
    private var url = ""

    override fun getLayoutId() = R.layout.activity_mine_content

    override fun createObserver() {
        mViewModel.columnInInfo.observe(this) {
            onResult(it) { data ->
                tvTitle.text = data.name
                val webSettings: WebSettings = webView.getSettings();
                webSettings.javaScriptEnabled = true

                // Wraps the fragment from data.content in a minimal UTF-8 page whose viewport meta
                // sets the width to the device width and turns off user zoom, so the body is laid
                // out at phone width.
                var strContent = ("<!DOCTYPE HTML html>\n" +
                        "<head><meta charset=\"utf-8\"/>\n" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                        "</head>\n" +
                        "<body>\n" + "<style> \n" + " </style>"
                        + data.content + "</body></html>")
                webView!!.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null)
            }
        }
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true,0.2f)
            .statusBarView(statusBar)
            .init()

        rlRightSearch.setVisibility(View.INVISIBLE)
        val strExtra = intent.getStringExtra("url")
        url = if(strExtra==null) "" else strExtra
        mViewModel.getColumnIn(url)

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
}
