/*
 * Bridge whose @JavascriptInterface methods let WebView page scripts register image URLs and then
 * open one of them in ImageViewPagerActivity.
 */
package com.fenvoza.znewsclient.module.news.view

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface

import com.fenvoza.znewsclient.module.news.activity.ImageViewPagerActivity

/**
 * @Des     : 处理详情中的图片
 */
class JsRelation(private val mContext: Context) {

    private val mUrls = ArrayList<String>()

    @JavascriptInterface
    fun openImg(url: String) {
        // js调用这个方法后执行app里的这个方法，跳转到查看图片页面
        val intent = Intent(mContext, ImageViewPagerActivity::class.java)
        // indexOf gives -1 when the URL was never registered.
        intent.putExtra("position", mUrls.indexOf(url))
        intent.putStringArrayListExtra("mImageUrls", mUrls)
        mContext.startActivity(intent)
    }

    @JavascriptInterface
    fun getImgArray(urlArray: String) {
        // Example: "a.jpg;b.jpg;" gives [a.jpg, b.jpg]. URLs are appended and never cleared.
        for (url in urlArray.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            mUrls.add(url)
        }
    }
}
