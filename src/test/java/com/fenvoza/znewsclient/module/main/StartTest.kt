package com.fenvoza.znewsclient.module.main

import android.app.Activity
import android.widget.TextView
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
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
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HXHomeActivity::class.java.name, next.component!!.className)

        val home = Robolectric.buildActivity(HXHomeActivity::class.java, next).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        waitUntil { tabs.tabCount > 1 }
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv).text.toString() }
        assertEquals(listOf("推荐", "要闻", "视频", "短视频", "图片", "本地"), titles)
        assertEquals("1", SPUtils.siteId)
    }
}
