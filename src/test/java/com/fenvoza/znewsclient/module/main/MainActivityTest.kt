/*
 * One test that walks MainActivity from its launcher entry. It routes the channel, recommend and
 * grey-switch endpoints. It then checks that the grey flag reaches SPUtils from the server, and
 * that the bottom nav lists four items. Selecting the mine item must show PersonFragment and hide
 * NewsFragment, and the first back press must only toast. Last, an activity rebuilt from the saved
 * state must reuse the fragments rather than add them again.
 */
package com.fenvoza.znewsclient.module.main

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.mine.fragment.PersonFragment
import com.fenvoza.znewsclient.module.news.fragment.NewsFragment
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = ConfiguredServer()

    @Test
    fun launcherEntryTurnsGreyFromTheServerSwitchesToMineAndAsksBeforeLeaving() {
        rule.route("/", rule.fixture("channels.json"))
        rule.route("/appjdt/", rule.fixture("recommend.json"))
        // isGrey "Y" is expected to end up as SPUtils.isGrey == true.
        rule.route("/zcms/front/isGrey", """{"status":"1","message":"","data":{"isGrey":"Y"}}""")
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // MainActivity has to be one of the launcher entries resolved for the package.
        assertTrue(MainActivity::class.java.name in app.packageManager.queryIntentActivities(launch, 0).map { it.activityInfo.name })

        // setClassName changes launch itself. The rebuild further down therefore also targets
        // MainActivity explicitly.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch.setClassName(app, MainActivity::class.java.name)).setup()
        val main = controller.get()
        // The grey answer comes from a background request. waitUntil does not fail on timeout, so
        // the next line asserts it.
        waitUntil { SPUtils.isGrey }
        assertTrue(SPUtils.isGrey)

        val nav = main.findViewById<BottomNavigationView>(R.id.navView)
        assertEquals(listOf("新闻", "专题", "视频", "我的"), (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() })
        // Setting the selected id goes through the nav's selection listener, just as a tap would.
        nav.selectedItemId = R.id.navigation_mine
        // Idling lets the fragment transaction commit before the fragments are read.
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = main.supportFragmentManager.fragments
        // single() throws if there is no PersonFragment or more than one, so it also proves no
        // duplicate was added.
        assertTrue(fragments.filterIsInstance<PersonFragment>().single().isVisible)
        assertTrue(fragments.filterIsInstance<NewsFragment>().single().isHidden)

        // The first back press only warns with a toast and leaves the activity open.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())

        // Started again from its saved state: the restored tabs are used, not added again.
        val saved = Bundle().also { controller.saveInstanceState(it) }
        // If the restored activity added its fragments again, single() would find two of each and
        // throw.
        val again = Robolectric.buildActivity(MainActivity::class.java, launch).setup(saved).get().supportFragmentManager.fragments
        assertTrue(again.filterIsInstance<PersonFragment>().single().isVisible)
        assertTrue(again.filterIsInstance<NewsFragment>().single().isHidden)
    }
}
