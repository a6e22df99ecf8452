/*
 * Checks the catalog list screen on its own. An explicit Intent carries a list URL under API_HOST,
 * the routed page returns two Article items, and a tap on the first item must start
 * ArticleDetailActivity with that item's jsonLink passed on unchanged.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * J46: nothing in the app starts the catalog list; started by an explicit Intent with "jsonLink" it loads and opens items.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleListActivityTest {
    /**
     * Gives the test a fresh routed server for the list page.
     */
    @get:Rule
    val rule = ConfiguredServer()

    @Test
    fun listFromJsonLinkOpensItemDetail() {
        val link = "${BuildConfig.ARTICLE_HOST}/101.json"
        // Both items point at the same jsonLink under ARTICLE_HOST. The test only checks that the
        // link is forwarded, so the detail request is never routed.
        rule.route("/list/10/1.json", """{"pageIndex":1,"total":2,"isMore":false,"appNextPageUrl":"","data":[
            {"id":"101","title":"城市新区建设全面提速","contentType":"Article","jsonLink":"$link"},
            {"id":"102","title":"图书馆夜间开放","contentType":"Article","jsonLink":"$link"}]}""")
        // The screen reads the list URL from the "jsonLink" extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), ArticleListActivity::class.java)
            .putExtra("jsonLink", "${BuildConfig.API_HOST}/list/10/1.json")
        val a = Robolectric.buildActivity(ArticleListActivity::class.java, intent).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Items arrive asynchronously, so the test waits for the adapter to hold both before
        // laying out.
        waitUntil { list.adapter!!.itemCount == 2 }
        val root = a.window.decorView
        // Measuring and laying out the decor view at 720x1440 makes the RecyclerView create its
        // item views, without which getChildAt(0) would have nothing to click.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
        list.getChildAt(0).findViewById<View>(R.id.lContent).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, next.component!!.className)
        // The detail Intent carries the item's own link under the same extra name.
        assertEquals(link, next.getStringExtra("jsonLink"))
    }
}
