/*
 * Shows the topic detail layout with a white status bar and dark status-bar icons, and attaches no
 * listeners.
 */
package com.fenvoza.znewsclient.module.topic.activity

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.page.BaseActivity

class TopicDetailActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_topic_detail

    /**
     * fitsSystemWindows keeps the content below the status bar.
     */
    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .statusBarColor(R.color.white)
            .init()
    }

    override fun addListener() {

    }
}
