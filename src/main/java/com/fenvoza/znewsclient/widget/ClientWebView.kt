package com.fenvoza.znewsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 文章详情的正文WebView
 */
class ClientWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr)
