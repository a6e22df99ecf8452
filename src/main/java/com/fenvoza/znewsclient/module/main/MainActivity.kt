/*
 * Hosts four tab fragments in one container and switches between them from the bottom navigation
 * bar by showing one tab and hiding the other three. On start, initView asks the view model
 * whether the screen should be grey, adds the fragments once and hooks up the navigation listener.
 * createObserver turns each grey answer into a grey switch and a stored flag. A back press only
 * exits when it comes within two seconds of the one before.
 */
package com.fenvoza.znewsclient.module.main

import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.GreyBean
import com.fenvoza.znewsclient.module.mine.fragment.PersonFragment
import com.fenvoza.znewsclient.module.news.fragment.NewsFragment
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.topic.fragment.TopicFragment
import com.fenvoza.znewsclient.module.video.fragment.VideoFragment
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.system.exitProcess

class MainActivity : BaseVMActivity<HomeInfoVModel>() {

    private val fragmentManager: FragmentManager = supportFragmentManager
    // After a recreation the fragment manager has restored the four tabs; they are found by tag
    // and used again, and new ones are made only on a first start.
    private val newsFragment by lazy { fragmentManager.findFragmentByTag("news") as? NewsFragment ?: NewsFragment() }
    private val columnFragment by lazy { fragmentManager.findFragmentByTag("column") as? TopicFragment ?: TopicFragment() }
    private val videoFragment by lazy { fragmentManager.findFragmentByTag("video") as? VideoFragment ?: VideoFragment() }
    private val personFragment by lazy { fragmentManager.findFragmentByTag("person") as? PersonFragment ?: PersonFragment() }
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press can never exit, because the current time minus 0 is far above 2000.
     */
    private var exitTime = 0L
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // The answer comes back through mGreyResult, which createObserver handles; nothing here
        // waits for it.
        mViewModel.isGrey()
        // All four fragments are added once here; tab switches only show and hide them, so each
        // keeps its state and is never rebuilt. Restored ones are already added and keep the tab
        // that was shown when they were saved.
        val restored = newsFragment.isAdded
        // Reading newsFragment.isAdded on the line above already ran its lazy getter, so on a
        // first start the new instance is the one added here.
        if (!restored) fragmentManager.beginTransaction()
            .add(R.id.mainContent, newsFragment, "news")
            .add(R.id.mainContent, columnFragment, "column")
            .add(R.id.mainContent, videoFragment, "video")
            .add(R.id.mainContent, personFragment, "person")
            .commit()
        // Runs as a second transaction after the adds, so the news tab is the only one visible at
        // start and the others stay attached but hidden.
        if (!restored) fragmentManager.beginTransaction()
            .show(newsFragment)
            .hide(columnFragment)
            .hide(videoFragment)
            .hide(personFragment)
            .commitAllowingStateLoss()
        // Clearing the tint list makes the menu icons keep their own drawable colours instead of
        // being tinted by selection state.
        navView.itemIconTintList = null
        // Each branch shows its own tab and hides the other three in one transaction, then returns
        // true so the item is marked selected. An id outside the four returns false, which leaves
        // the selection and the fragments unchanged.
        navView.setOnNavigationItemSelectedListener(object :BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.navigation_column -> {
                        fragmentManager.beginTransaction()
                            .show(columnFragment)
                            .hide(videoFragment)
                            .hide(newsFragment)
                            .hide(personFragment)
                            .commitAllowingStateLoss()
                        return true
                    }
                    R.id.navigation_news -> {
                        fragmentManager.beginTransaction()
                            .show(newsFragment)
                            .hide(columnFragment)
                            .hide(videoFragment)
                            .hide(personFragment)
                            .commitAllowingStateLoss()
                        return true
                    }
                    R.id.navigation_video -> {
                        fragmentManager.beginTransaction()
                            .show(videoFragment)
                            .hide(columnFragment)
                            .hide(newsFragment)
                            .hide(personFragment)
                            .commitAllowingStateLoss()
                        return true
                    }
                    R.id.navigation_mine -> {
                        fragmentManager.beginTransaction()
                            .show(personFragment)
                            .hide(columnFragment)
                            .hide(videoFragment)
                            .hide(newsFragment)
                            .commitAllowingStateLoss()
                        return true
                    }
                }
                return false

            }
        })
    }

    override fun createObserver() {
        mViewModel.mGreyResult.observe(this, object : Observer<ViewState<GreyBean>> {
            override fun onChanged(t: ViewState<GreyBean>) {
                // The block gets the GreyBean carried by the state.
                this@MainActivity.onResult(t) {
                    // Only the exact string "N" turns grey off; any other value, null included,
                    // turns it on. The choice is also saved in SPUtils.isGrey.
                    if ("N" == it.isGrey) {
                        graySwitch(false)
                        SPUtils.isGrey = false
                    } else {
                        graySwitch(true)
                        SPUtils.isGrey = true
                    }
                }
            }

        })
    }

    override fun addListener() {
    }

    /**
     * The default back handling is never called, so back never just finishes this activity.
     */
    override fun onBackPressed() {
        doubleClickBack()
    }

    private fun doubleClickBack() {
        // Example: a press at 10000 ms stores 10000. A second press at 11500 gives 1500, which is
        // at most 2000, so the app exits. A press at 12500 instead gives 2500, so the hint shows
        // again and the stored time is reset.
        if (System.currentTimeMillis() - exitTime <= 2000) {
            // exitProcess ends the whole process, not just this activity.
            exitProcess(0)
        } else {
            toast("再按一次退出程序")
            exitTime = System.currentTimeMillis()
        }
    }
}
