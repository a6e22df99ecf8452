package com.fenvoza.znewsclient.module.main

import android.content.Intent
import android.widget.TextView
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.stat.activity.SplashActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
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
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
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
