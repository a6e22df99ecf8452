/*
 * WebView that sets its text zoom once, at construction, from SPUtils.fontSize: 0 gives 85%, 1
 * gives 100% and any other value 120%. A later settings change therefore takes effect only in a
 * new view.
 */
package com.fenvoza.znewsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.fenvoza.znewsclient.util.SPUtils

/**
 * 文章详情的正文WebView，正文字号跟随设置里的字号（小/中/大）
 */
class ClientWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {
    init {
        settings.textZoom = when (SPUtils.fontSize) {
            0 -> 85
            1 -> 100
            else -> 120
        }
    }
}
