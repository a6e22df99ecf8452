/*
 * Follows the app from its launcher entry to the home screen by hand. Robolectric records started
 * activities instead of launching them, so the splash's started intent is taken and used to build
 * the home activity. The run then polls until the channel tabs have loaded and a visible feed list
 * shows rows. It collects the texts of the tabs and of the first feed rows, then renders the decor
 * view to a bitmap.
 */
package com.fenvoza.znewsclient

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.znewsclient.module.main.HXHomeActivity
import com.fenvoza.znewsclient.module.stat.activity.SplashActivity
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (start.sh): runs the app from its launcher activity against the server at
 * BuildConfig.API_HOST (the stand-in in stubs/server), writes what the home screen shows to
 * target/home.txt and a picture of it to target/home.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStart {
    @Test
    fun runFromLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first throws NoSuchElementException if SplashActivity is not among the launcher
        // activities. The matched name goes on the output's first line.
        val launcher = app.packageManager.queryIntentActivities(launch, 0).map { it.activityInfo.name }
            .first { it == SplashActivity::class.java.name }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // This is the intent the splash asked to start. Building HXHomeActivity from it gives home
        // the same extras.
        val next = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HXHomeActivity::class.java, next).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        // The pager keeps the lists of several pages. This takes the first shown RecyclerView with
        // more than one child, which is the current page's feed once its data has arrived.
        fun feed() = descendants(pager).filterIsInstance<RecyclerView>().firstOrNull { it.isShown && it.childCount > 1 }
        // waitUntil returns quietly when it runs out of tries. feed() may then be null, and the
        // recommend section stays empty.
        waitUntil { tabs.tabCount > 1 && feed() != null }

        val out = StringBuilder("启动: $launcher -> ${home.javaClass.name}\n频道: ")
        // Tab titles are read with onScreen = false, so tabs scrolled out of the strip are still
        // listed. Every tab is assumed to have a custom view.
        out.append((0 until tabs.tabCount).joinToString(" | ") { texts(tabs.getTabAt(it)!!.customView!!, onScreen = false) })
        out.append("\n推荐:\n")
        // childCount counts laid-out rows, not adapter items, so at most six rows that currently
        // exist as views are written.
        feed()?.let { list ->
            for (i in 0 until minOf(list.childCount, 6)) out.append("  ").append(texts(list.getChildAt(i))).append('\n')
        }
        // Relative to the working directory the tests run in.
        File("target").mkdirs()
        File("target/home.txt").writeText(out.toString())
        val root = home.window.decorView
        // Needs the decor view laid out by setup(). A zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Depth-first pre-order, including the view itself.
     */
    private fun descendants(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Keeps shown, non-blank TextViews in tree order. With onScreen, a view also needs a non-empty
     * visible rectangle in the window, which drops rows clipped off screen.
     */
    private fun texts(view: View, onScreen: Boolean = true) = descendants(view).filterIsInstance<TextView>()
        .filter { it.isShown && it.text.isNotBlank() && (!onScreen || it.getGlobalVisibleRect(Rect())) }
        .joinToString(" / ") { it.text }
}
