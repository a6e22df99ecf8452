/*
 * Shows a service-notification screen: it sets up the status bar and title, fills a
 * MessageListAdapter with empty strings and lets the back button close the screen.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.mine.adapter.MessageListAdapter
import com.fenvoza.znewsclient.page.BaseActivity
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.vertical

class NotifyActivity : BaseActivity() {


    private lateinit var  mAdapter : MessageListAdapter
    override fun getLayoutId(): Int = R.layout.activity_mine_collect_list
    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .init()
        findViewById<TextView>(R.id.tvTitle).setText("服务通知")
        initRecycle()
    }

    private fun initRecycle() {
        val data = arrayListOf<String>()
        // The range 0..20 is inclusive, so the list gets 21 entries, all empty strings; nothing is
        // loaded from elsewhere.
        for (i in 0..20){
            data.add("")
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {

            mAdapter = MessageListAdapter(data)
            vertical().adapter = mAdapter
        }

    }

    override fun addListener() {
        // onClick passes the clicked view's id, and the only view registered here is the back
        // button.
        onClick(findViewById<LinearLayout>(R.id.llLeftBack)) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }

            }
        }
    }


}
