/*
 * Inflates every XML file under the source layout directory with the app theme. The context is a
 * freshly created activity. Any failure is rethrown with the layout's name attached.
 */
package com.fenvoza.znewsclient

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun everyLayoutOfTheAppInflates() {
        // The theme wrapper lets theme attributes used by the layouts resolve.
        val context = ContextThemeWrapper(Robolectric.buildActivity(Activity::class.java).create().get(), R.style.AppTheme)
        // Read from the source tree relative to the working directory. A file name without .xml is
        // its R.layout field name.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        // Guards against a wrong directory making the loop check nothing.
        assertTrue(names.size > 60)
        for (name in names) {
            // A layout file with no R.layout field throws NoSuchFieldException here.
            val id = R.layout::class.java.getField(name).getInt(null)
            try {
                // Passing a parent with attachToRoot false lets the root's layout params resolve
                // without adding the view anywhere.
                LayoutInflater.from(context).inflate(id, FrameLayout(context), false)
            } catch (e: Exception) {
                throw AssertionError("layout $name", e)
            }
        }
    }
}
