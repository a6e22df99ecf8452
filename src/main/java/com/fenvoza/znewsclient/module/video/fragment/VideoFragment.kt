/*
 * Shows a tabbed screen of video channels. initView styles the status bar and calls reload, which
 * asks the view model for the channels. When mVideoChannelsResult emits and onSResult runs its
 * first callback, initViewpager turns each channel into a custom tab and a VideoListFragment page.
 * Tab taps and page swipes drive each other so the highlighted tab and the visible page stay
 * matched. The search icon opens SearchResultActivity.
 */
package com.fenvoza.znewsclient.module.video.fragment

import com.fenvoza.znewsclient.api.RequestUrls
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.module.main.ViewPageAdapter
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.page.BaseVMFragment
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import kotlinx.android.synthetic.main.fragment_video.*

class VideoFragment : BaseVMFragment<HomeInfoVModel>() {

    // Assigned only inside initViewpager, so it is not usable before the first channel result
    // arrives.
    private lateinit var viewPageAdapter: ViewPageAdapter
    private val titleList = ArrayList<String>()
    private val fragmentList = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_video
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarView(requireView().findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f).init()
        // Starts the first channel fetch; the pager is built later, in the observer, when the
        // result comes in.
        reload()
    }

    override fun createObserver() {
        // Observes with the fragment as lifecycle owner; the second onSResult callback is left
        // empty.
        mViewModel.mVideoChannelsResult.observe(this, Observer {
            onSResult(it, {
                initViewpager(it.list)
            }, {

            })
        })
    }

    /**
     * 重新加载视频频道
     */
    fun reload() {
        // Can also be called from outside to fetch the channel list again.
        mViewModel.getVideoChannel(RequestUrls.VIDEO_HOME)
    }

    // The titles and the pages are built in the same loop, so index i of titleList, of the tabs
    // and of fragmentList all refer to one channel.
    private fun initViewpager(list: List<ChannelBean>) {
        titleList.clear()
        for (i in list.indices) {
            titleList.add(list[i].catalogName)
        }
        for (i in titleList.indices) {
            val tab = tabLayout.newTab()
            val customView = View.inflate(context, R.layout.layout_tab_item, null)
            customView.findViewById<TextView>(R.id.tv).text = titleList[i]
            customView.findViewById<TextView>(R.id.tv).textColor(R.color.color_8C8C8C)
            // TabLayout selects the first added tab itself, before the listener below is attached,
            // so that tab gets its selected style here by hand.
            if (i == 0) {
                customView.findViewById<TextView>(R.id.tv).textColor(R.color.color_262626)
                customView.findViewById<TextView>(R.id.tv).size(R.dimen.txt_17)
            }
            tab.customView = customView
            tabLayout.addTab(tab)
            fragmentList.add(VideoListFragment.newInstance(list[i]))
        }
        viewPageAdapter =
            ViewPageAdapter(childFragmentManager, fragmentList, titleList)
        viewPager.adapter = viewPageAdapter

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tv)?.textColor(R.color.color_8C8C8C)
                tab.customView?.findViewById<TextView>(R.id.tv)?.size(R.dimen.txt_16)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Passing false switches the page straight away, without a scroll animation.
                viewPager.setCurrentItem(tab.position, false)
                tab.customView?.findViewById<TextView>(R.id.tv)?.textColor(R.color.color_262626)
                tab.customView?.findViewById<TextView>(R.id.tv)?.size(R.dimen.txt_17)
            }

        })
        viewPager.pageChange {
            onPageSelected {
                // A swipe moves the tab strip and selects the tab. onTabSelected then sets the
                // same page again and restyles the tab.
                tabLayout.setScrollPosition(it, 0f, true)
                tabLayout.getTabAt(it)?.select()
            }
        }
    }

    override fun addListener() {
        // The click callback receives the id of the clicked view
        onClick(ivSearch) {
            // Opens the search screen only when the reported id is the search icon's.
            if (it == R.id.ivSearch) {
                activity?.startActivity(
                    Intent(
                        activity, SearchResultActivity::class.java
                    )
                )
            }
        }
    }
}
