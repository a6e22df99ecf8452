/*
 * Displays an external news link inside a WebView. initView reads the "link" extra, configures the
 * WebView (JavaScript on, no caching, single-column layout, no zoom or scrollbars) and loads the
 * link unless it is empty. The isOnPause flag ties onPause and onResume together: each pause calls
 * the page's closeAudio script, and the following resume calls playAudio. onDestroy removes the
 * listed JavaScript interfaces, detaches the WebView and destroys it.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.page.BaseActivity
import com.fenvoza.zvmodule.ext.click
import kotlinx.android.synthetic.main.activity_link.*

/**
 * 外部链接新闻
 */

class LinkActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_link
    // This is set only in onPause, so onResume calls playAudio only after a real pause and not on
    // the first start.
    private var isOnPause = false

    var link = ""

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f)
            .statusBarView(statusBar).init()
        // A missing extra becomes "", and the WebView is still configured even though nothing is
        // loaded.
        link = intent.getStringExtra("link") ?: ""
        initWebView()

        if (link.isEmpty()) {
            return
        }
        webView.loadUrl(link)
    }

    override fun addListener() {

        ivBack.click {
            // Back first steps through pages opened inside the WebView and closes the activity
            // only when that history is empty.
            if (webView.canGoBack())
                webView.goBack()
            else
                finish()
        }
    }

    private fun initWebView() {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.defaultTextEncodingName = "utf-8" //设置字符集

        webSettings.domStorageEnabled = false  //dom的本地缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE   //设置不缓存文件
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.setSupportZoom(false) //缩放

        webSettings.databaseEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
            }
        }
        webView.clearCache(true)  //清除webview缓存
        webView.requestFocus()
        // 取消滚动条
        webView.setHorizontalScrollBarEnabled(false)
        webView.setVerticalScrollBarEnabled(false)
        webView.webViewClient = webViewClient()
    }

    inner class webViewClient : WebViewClient() {

        /**
         * Loading the URL in the same view and returning true keeps every link click inside this
         * WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            if (isOnPause) {
                webView?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        try {
            webView?.loadUrl("javascript:closeAudio()")
            isOnPause = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    /**
     * 处理js接口安全漏洞
     */
    private fun dealJavascriptLeak() {
        webView?.let {
            it.removeJavascriptInterface("searchBoxJavaBridge_")
            it.removeJavascriptInterface("accessibility")
            it.removeJavascriptInterface("accessibilityTraversal")
        }
    }


    override fun onDestroy() {
        if (webView != null) {
            dealJavascriptLeak()
            // The WebView is removed from its parent before clearCache, clearHistory and destroy
            // are called.
            if (webView.parent != null) {
                (webView.parent as ViewGroup).removeView(webView)
            }

            webView.clearCache(true)
            webView.clearHistory()
            webView.destroy()
        }
        super.onDestroy()
    }

}
