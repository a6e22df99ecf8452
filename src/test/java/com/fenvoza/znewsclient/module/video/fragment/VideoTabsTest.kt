/*
 * Covers two entry points to the video lists: the third tab of HXHomeActivity, fed by
 * channels.json, and the video item of MainActivity's bottom navigation, fed by a two-channel
 * index. Both tests serve the videos object of lists.json at /list/20/1.json. They wait for the
 * asynchronous loads, then check rows, the end-of-list footer, tab titles and the activities that
 * clicks start.
 */
package com.fenvoza.znewsclient.module.video.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.footer
import com.fenvoza.znewsclient.module.main.HXHomeActivity
import com.fenvoza.znewsclient.module.main.MainActivity
import com.fenvoza.znewsclient.module.main.ViewPageAdapter
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.module.video.activity.VideoDetailActivity
import com.fenvoza.znewsclient.pullUp
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoTabsTest {
    @get:Rule
    val rule = ConfiguredServer()

    /**
     * Parsed lazily, so the fixture is read inside the test method that first uses it, after the
     * rule has been applied, and again for each test instance.
     */
    private val videos by lazy { JSONObject(rule.fixture("lists.json")).getJSONObject("videos") }

    @Test
    fun videoChannelShowsRowsWithDurationAndOpensTheVideo() {
        // Tab index 2 must be a channel whose list is served at /list/20/1.json, or the wait for
        // two rows below never succeeds.
        rule.route("/", rule.fixture("channels.json"))
        rule.route("/list/20/1.json", videos.toString())
        val home = Robolectric.buildActivity(HXHomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // Channels arrive asynchronously, so the tabs are awaited before one is selected.
        waitUntil { tabs.tabCount > 1 }
        tabs.getTabAt(2)!!.select()
        // requireView throws if the page fragment has no view yet, so this relies on the tab
        // selection having created and shown it.
        val page = (home.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPageAdapter).getItem(2).requireView()
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.childCount == 2 }
        // 最后一页（isMore=false）之后上拉不再请求
        list.scrollToPosition(1)
        pullUp(page.findViewById(R.id.refreshLayout))
        assertEquals("没有更多数据了", footer(page.findViewById(R.id.refreshLayout)))
        val first = videos.getJSONArray("data").getJSONObject(0)
        assertEquals(first.getString("title"), list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text)
        // The row's duration is shown as two-digit minutes and seconds: 95 seconds = 1 × 60 + 35,
        // giving 01:35.
        assertEquals("01:35", list.getChildAt(0).findViewById<TextView>(R.id.tv_duration).text) // 95 秒

        // The click should start the detail screen with the row's jsonLink passed unchanged, which
        // the next lines check.
        list.getChildAt(0).findViewById<View>(R.id.lLayout).performClick()
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(first.getString("jsonLink"), detail.getStringExtra("jsonLink"))
    }

    @Test
    fun videoTabOfTheBottomNavigationHasATabPerVideoChannel() {
        // The index lists two Video channels, 20 and 30, but only the list for 20 is routed, which
        // is enough because only one list is checked.
        rule.route("/xmt/index.json", """{"siteId":"1","list":[{"catalogId":"20","catalogName":"视频","contentType":"Video",
            "jsonLink":"${BuildConfig.API_HOST}/list/20/1.json"},{"catalogId":"30","catalogName":"短视频","contentType":"Video","alias":"dsp",
            "jsonLink":"${BuildConfig.API_HOST}/list/30/1.json"}]}""")
        rule.route("/list/20/1.json", videos.toString())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_video
        val video = main.supportFragmentManager.fragments.filterIsInstance<VideoFragment>().single()
        val tabs = video.requireView().findViewById<TabLayout>(R.id.tabLayout)
        waitUntil { tabs.tabCount == 2 }
        // The titles are read from each tab's custom view through R.id.tv, not from the tab's own
        // text.
        assertEquals(listOf("视频", "短视频"), (0 until 2).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv).text.toString() })
        val list = video.childFragmentManager.fragments.filterIsInstance<VideoListFragment>().first().requireView()
            .findViewById<RecyclerView>(R.id.recyclerView)
        // The wait uses the adapter's itemCount, which counts rows whether or not they are laid
        // out, rather than childCount.
        waitUntil { list.adapter!!.itemCount == 2 }

        // The search icon only has to open the search screen; unlike the topic tab, no word extra
        // is checked.
        video.requireView().findViewById<View>(R.id.ivSearch).performClick()
        assertEquals(SearchResultActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
