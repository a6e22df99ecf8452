/*
 * Three Robolectric tests of app start and the home screen, each served channel data from fixtures
 * through ConfiguredServer. The first follows the launcher into the splash, hands the splash's
 * started intent to HXHomeActivity, and checks the tab titles, the page type behind each tab, and
 * two more splash launches. The second checks that the hot-word bar shows the served word and
 * passes it to search. The third seeds saved channels in SPUtils and checks how the home screen
 * merges them with the server's list.
 */
package com.fenvoza.znewsclient.module.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.module.stat.activity.SplashActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = ConfiguredServer()

    @Test
    fun launcherOpensHomeWithServerChannels() {
        rule.route("/", rule.fixture("channels.json"))
        rule.route("/appjdt/", rule.fixture("recommend.json"))
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launchers = app.packageManager.queryIntentActivities(launch, 0).map { it.activityInfo.name }
        assertTrue(SplashActivity::class.java.name in launchers)
        // setup() runs the splash through create, start and resume. The activity it asks for is
        // recorded, not launched.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HXHomeActivity::class.java.name, next.component!!.className)

        val home = Robolectric.buildActivity(HXHomeActivity::class.java, next).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // The tabs fill in after the channel request returns.
        waitUntil { tabs.tabCount > 1 }
        assertEquals(listOf("推荐", "要闻", "视频", "短视频", "图片", "本地"), titles(tabs))
        // After the channels load, the stored site id is "1".
        assertEquals("1", SPUtils.siteId)
        // 页面种类：推荐 → 推荐页；Video + dsp → 短视频网格；其余 Video → 视频列表；其他 → 新闻列表
        val pager = home.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPageAdapter
        assertEquals(listOf("RecommendFragment", "NormalFragment", "VideoListFragment", "ShortCutFragment", "NormalFragment", "NormalFragment"),
            (0 until pager.count).map { pager.getItem(it).javaClass.simpleName })

        // Launched again with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash finishes at once and
        // starts nothing.
        val again = Robolectric.buildActivity(SplashActivity::class.java, Intent(launch).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get()
        assertTrue(again.isFinishing)
        assertNull(shadowOf(again).nextStartedActivity)

        // Even with locally stored ads, the splash is expected to go on to the home screen.
        SPUtils.localAds = """[{"id":1}]"""
        val withAds = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals(HXHomeActivity::class.java.name, shadowOf(withAds).nextStartedActivity?.component?.className)
    }

    @Test
    fun hotWordBarOpensSearchWithTheWord() {
        rule.route("/", rule.fixture("channels.json"))
        // A single hot word, so the bar's text is fully predictable.
        rule.route("/zcms/front/search/word/hot", """{"status":"1","message":"","data":{"data":[{"word":"春耕"}],"total":1}}""")
        val home = Robolectric.buildActivity(HXHomeActivity::class.java).setup().get()
        val bar = home.findViewById<TextView>(R.id.tvHotSearch)
        waitUntil { bar.text.contains("春耕") }
        // The bar prefixes the word with "大家都在搜: ".
        assertEquals("大家都在搜: 春耕", bar.text.toString())

        // The search box click carries the shown hot word into SearchResultActivity as the "word"
        // extra.
        home.findViewById<View>(R.id.llSearch).performClick()
        val search = shadowOf(home).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, search.component!!.className)
        assertEquals("春耕", search.getStringExtra("word"))
    }

    @Test
    fun savedChannelsKeepTheirOrderAndThoseGoneFromTheServerAreDropped() {
        rule.route("/", rule.fixture("channels.json"))
        val gone = ChannelBean("旧频道").apply { catalogId = "99" }
        // The saved order is 推荐, 本地, 旧频道, 要闻. 旧频道's catalog id 99 is not in the served channels,
        // while 本地 and 要闻 are.
        SPUtils.selectChannels = Gson().toJson(listOf(ChannelBean("推荐"), ChannelBean("本地").apply { catalogId = "50" }, gone,
            ChannelBean("要闻").apply { catalogId = "10" }))
        val home = Robolectric.buildActivity(HXHomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // 保存的顺序（本地在要闻前）保留；服务器已没有的频道去掉，服务器新增的不加
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("推荐", "本地", "要闻"), titles(tabs))
        // The merged list is written back to SPUtils, so the dropped channel is gone from storage
        // as well.
        assertEquals(listOf("推荐", "本地", "要闻"), Gson().fromJson(SPUtils.selectChannels, Array<ChannelBean>::class.java).map { it.catalogName })
    }

    /**
     * Reads each tab's title from the R.id.tv text in its custom view.
     */
    private fun titles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv).text.toString() }
}
