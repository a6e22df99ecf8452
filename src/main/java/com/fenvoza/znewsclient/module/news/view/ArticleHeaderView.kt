/*
 * Renders a news article header: the title, source, time, author, editor and tags go into native
 * views, and the body HTML is wrapped in a styled page and shown in an embedded WebView. A
 * related-news list appears below it. The WebView's chrome client runs a progress bar, in which
 * each step eases toward the new value, and the bar fades out at completion. Full-screen video is
 * switched in and out through host-supplied lambdas. The page's script bridge is registered before
 * the page loads, and an image-collecting script is injected once loading finishes. initView must
 * run before setDetail, because the synthetic view accessors resolve against the inflated layout.
 */
package com.fenvoza.znewsclient.module.news.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.widget.ClientWebView
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils

import kotlinx.android.synthetic.main.head_article_detail.view.*
import kotlinx.android.synthetic.main.item_article_tag.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Custom WebView views, progress-bar animation state and pause state live here for the life of the
 * header, so one instance serves one article.
 */
class ArticleHeaderView @JvmOverloads constructor(
        val mContext: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(mContext, attrs, defStyleAttr) {

    val uiScope = CoroutineScope(Dispatchers.Main)
    private var mWebListener: LoadWebListener? = null

    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Holds the bar's value at the moment of the latest progress callback, and
     * startProgressAnimation uses it as its starting value.
     */
    private var currentProgress = 0
    /**
     * Set true at the first 100% callback and cleared when the fade ends, so 100% callbacks
     * arriving during the fade only animate progress instead of starting another fade.
     */
    private var isAnimStart = false


    fun initView() {
        View.inflate(context, R.layout.head_article_detail, this)
    }

    private var isOnPause = false
    /**
     * Fills the header from the bean and configures the WebView, then loads the page and builds
     * the tag and related-list sections; the listener is stored so onPageFinished can report
     * completion.
     */
    fun setDetail(bean: NewsDetailBean, listener: LoadWebListener) {

        tvTitle.text = bean.content.title

        if (bean.content.source.isNullOrEmpty()) tvSource.gone()
        tvTime.text = bean.content.time
        tvSource.text = bean.content.source
        tvAuthor.text = bean.content.author

        if (bean.content.edit.isNullOrEmpty()) tvEditor.gone() else {
            tvEditor.text = "编  辑：${bean.content.edit}"
            tvEditor.visible()
        }

        mWebListener = listener

        webView.run {
            settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            setBackgroundColor(0)
            background.alpha = 2
            // Registers the bridge under NICK, the same name the injected script in addJs calls as
            // window.nativeAndJs.
            addJavascriptInterface(JsRelation(mContext), NICK)
        }


        // The page shell fixes the viewport at device width without zoom, stretches images and
        // videos to full width, gives tables a fixed layout, and opens a justified 16px div that
        // the article body is placed into.
        val start = "<!DOCTYPEhtml><html>" +
                "            \n" +
                "<head><meta charset=\"UTF-8\">" +
                "           \n" +
                " <meta name=\"viewport\"content=\"width=device-width,user-scalable=no,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0\">" +
                "           \n" +
                "  <title></title>" +
                "           \n" +
                "   <style type=\"text/css\">" +
                "          \n" +
                "    img{  width:100%!important;height:auto!important;}" +
                "            \n" +
                "    video{ width:100%!important;height:auto!important;}" +
                "         \n" +
                "    table{ table-layout:fixed;width: 100%}" +
                "      \n" +
                "    body{   color:#262626;font-family:'Source Han Sans CN';}" +
                "    \n" +
                "</style>" +
                "      \n" +
                "      </head>\n" +
                "      <body> <div  style=\"font-size: 16px;line-height:1.75em; text-align:justify;\"> "
        val end = "</body></html>"

        // Every font-size in the body becomes f, which CSS does not recognise, so inline sizes are
        // dropped and the wrapper's 16px applies.
        var tempContent = if (bean.content.content.contains("font-size")) {
            bean.content.content.replace("font-size", "f")
        } else {
            bean.content.content
        }
        val html = start + tempContent + end

        // A null base URL loads the HTML as data, so shouldOverrideUrlLoading below handles any
        // link the reader taps.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

        webView.setWebChromeClient(object : WebChromeClient() {
            // Supplies a placeholder drawable as the poster for videos, and uses the platform
            // default if decoding throws.
            override fun getDefaultVideoPoster(): Bitmap? {
                var bitmap: Bitmap? = null
                try {
                    bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ico_rect_pic_placeholder)
                } catch (e: Exception) {
                    bitmap = super.getDefaultVideoPoster()
                }
                return bitmap
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Scripts in the article body are refused location; the user is never asked.
                callback.invoke(origin, false, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            // Below 100, or while a fade is running, the bar animates from its current value to
            // the new one. For the first 100, the bar is filled and the fade begins.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                val oldProgress = progressBar!!.progress
                currentProgress = oldProgress

                if (newProgress < 100 || isAnimStart) {
                    startProgressAnimation(newProgress)
                } else {
                    isAnimStart = true
                    progressBar!!.progress = newProgress
                    startDismissAnimation(progressBar!!.progress)
                }
            }

            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }

        })

        webView.setWebViewClient(object : WebViewClient() {
            // The image script needs a loaded DOM, so it is injected here before the listener is
            // told loading finished.
            override fun onPageFinished(view: WebView, url: String) {
                addJs(view)
                mWebListener?.onLoadFinished()
            }

            // Every navigation is sent to an external ACTION_VIEW activity, and returning true
            // keeps the WebView on the article. If no app can open the URL, a toast is shown.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtils.e(url)
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val content_url = Uri.parse(url)
                    intent.data = content_url
                    view.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    toast("手机还没有安装支持打开此网页的应用！")
                }

                return true
            }
        })

        // The tag string is split on commas, and only the entries between the first and last
        // become chips. For example, ",a,b," gives ["", "a", "b", ""], and indices 1..2 show a and
        // b. With fewer than three entries, no chip is added.
        bean.content.tag?.let {
            if (it.isEmpty()) return@let
            val result = it.split(",")
            for (index in 1..(result.size - 2)) {
                val v = View.inflate(mContext, R.layout.item_article_tag, null)
                v.tvName.text = result[index]
                fbArticle.addView(v)
            }
        }

        initRecycle(bean.list?.toMutableList())

    }

    /**
     * A null or empty list returns before the related section is made visible. Otherwise, tapping
     * an item passes that item's contentType, jsonLink and url to NewsJumpUtil.
     */
    private fun initRecycle(list: MutableList<NewsBean>?) {
        list?.let {
            if (it.isEmpty())return
            llRelated.visible()
            rvRelated.vertical()
                    .adapter = NewsAdapter(it).apply {
                listener {
                    onItemClick { position ->
                        NewsJumpUtil.jumpTo(mContext, list[position].contentType.toString(),
                                list[position].jsonLink, list[position].url)
                    }
                }
            }
        }
    }

    fun setCommentNum(num: Int) {
        tvCommentNum.text = "评论 ($num)"
    }

    /**
     * The script joins the src of every img with a trailing semicolon (two images give
     * "a.jpg;b.jpg;"). It makes each image call openImg with its own src when tapped, and then
     * hands the whole list to getImgArray.
     */
    private fun addJs(wv: WebView) {
        wv.loadUrl("javascript:(function  pic(){" +
                "var imgList = \"\";" +
                "var imgs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<imgs.length;i++){" +
                "var img = imgs[i];" +
                "imgList = imgList + img.src +\";\";" +
                "img.onclick = function(){" +
                "window.nativeAndJs.openImg(this.src);" +
                "}" +
                "}" +
                "window.nativeAndJs.getImgArray(imgList);" +
                "})()")
    }

    /**
     * The alpha fades from 1 to 0 over 1.5 s while progress moves from p toward 100 as p + (100 −
     * p) × fraction. For p = 60 at half the fraction, the bar shows 80. When called from
     * onProgressChanged, p is already 100, so the bar stays full. At the end, the bar is reset to
     * 0 and hidden, and isAnimStart is cleared.
     */
    private fun startDismissAnimation(progress: Int) {
        val anim = ObjectAnimator.ofFloat(progressBar,
                "alpha", 1.0f, 0.0f)
        anim.duration = 1500
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener { valueAnimator ->
            val fraction = valueAnimator.getAnimatedFraction()
            val offset = 100 - progress
            progressBar!!.progress = (progress + offset * fraction).toInt()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressBar!!.progress = 0
                progressBar!!.visibility = View.GONE
                isAnimStart = false
            }
        })
        anim.start()
    }

    private fun startProgressAnimation(newProgress: Int) {
        val animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress, newProgress)
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Only one full-screen view is kept: a second request is dismissed immediately through its own
     * callback. Otherwise, the view and callback are stored for hideCustomView, and the host is
     * asked to go landscape and hide the status bar.
     */
    fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback

        setOrientationHorizontal?.invoke(customView!!)
        setStatusBarVisibility(false)
    }

    /**
     * Does nothing when no custom view is showing. Otherwise, it tells the WebView the view is
     * gone, ignores any exception from that, and restores portrait and the status bar through the
     * host.
     */
    fun hideCustomView() {
        if (customView == null)
            return

        customView = null
        try {
            customViewCallback!!.onCustomViewHidden()
        } catch (e: Exception) {
        }

        setOrientationPortait?.invoke()
        setStatusBarVisibility(true)
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        // Passes 0 to show the status bar or FLAG_FULLSCREEN to hide it, and leaves applying the
        // flag to the host lambda.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        setStatusBarVisibility?.invoke(flag)
    }

    /**
     * Each of these is set by the hosting screen, and while one is null its step is skipped.
     */
    var setOrientationPortait: (() -> Unit)? = null
    var setOrientationHorizontal: ((view: View) -> Unit)? = null
    var setStatusBarVisibility: ((visible: Int) -> Unit)? = null

    /**
     * Calls the page's playAudio only after onPause has run, so a resume without an earlier pause
     * leaves the audio alone.
     */
    fun onResume() {
        try {
            if (isOnPause) {
                webView?.loadUrl("javascript:playAudio()")
                isOnPause = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks the page script to stop its audio and records the pause for onResume.
     */
    fun onPause() {
        try {
            webView?.loadUrl("javascript:closeAudio()")
            isOnPause = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Detaches the WebView from its parent before clearing its cache and history and destroying
     * it.
     */
    fun onDestroy() {
        //释放资源
        webView?.run {
            if (this.parent != null) (this.parent as ViewGroup).removeView(webView)
            clearCache(true)
            clearHistory()
            destroy()
        }

    }

    /**
     * onLoadFinished is called from onPageFinished after the image script has been injected.
     */
    interface LoadWebListener {
        fun onLoadFinished()
        fun onOtherSelected(position: Int, type: String)
    }

    companion object {
        private const val NICK = "nativeAndJs"
    }


}
