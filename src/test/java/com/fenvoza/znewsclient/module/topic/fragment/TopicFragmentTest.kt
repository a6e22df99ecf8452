/*
 * Drives the topic tab of MainActivity under Robolectric against the rule's routed responses. It
 * waits for the topic list and the hot-word bar to fill, checks the first row against the fixture,
 * and pulls up past the only page. It then clicks a row and the search box and inspects the
 * intents the activity started. Each nextStartedActivity call takes the next queued intent, so the
 * row click's intent must be read before the search box is clicked.
 */
package com.fenvoza.znewsclient.module.topic.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.footer
import com.fenvoza.znewsclient.module.main.MainActivity
import com.fenvoza.znewsclient.module.news.activity.LinkActivity
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.pullUp
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicFragmentTest {
    @get:Rule
    val rule = ConfiguredServer()

    @Test
    fun topicTabListsTopicsOpensOneAndSearchesTheHotWord() {
        // The topics object of lists.json is both the /zt/ response and the source of the expected
        // values below, so the assertions follow whatever the fixture holds.
        val topics = JSONObject(rule.fixture("lists.json")).getJSONObject("topics")
        rule.route("/zt/", topics.toString())
        // The hot-word response holds a single word, which is what both the bar and the search
        // intent are checked against.
        rule.route("/zcms/front/search/word/hot", """{"status":"1","message":"","data":{"data":[{"word":"春耕"}],"total":1}}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting this navigation item is what attaches the TopicFragment; single() fails the
        // test if none or more than one is attached.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_column
        val topic = main.supportFragmentManager.fragments.filterIsInstance<TopicFragment>().single().requireView()
        val list = topic.findViewById<RecyclerView>(R.id.recyclerView)
        val bar = topic.findViewById<TextView>(R.id.tvHotSearch)
        // Both loads finish asynchronously, so the test waits for two rows and the hot word
        // instead of asserting at once.
        waitUntil { list.childCount == 2 && bar.text.contains("春耕") }
        val first = topics.getJSONArray("data").getJSONObject(0)
        assertEquals(first.getString("title"), list.getChildAt(0).findViewById<TextView>(R.id.tvCTitle).text)
        // 唯一一页（isMore=false）之后上拉不再请求
        list.scrollToPosition(1)
        pullUp(topic.findViewById(R.id.refreshLayout))
        assertEquals("没有更多数据了", footer(topic.findViewById(R.id.refreshLayout)))

        list.getChildAt(0).findViewById<View>(R.id.flColumn).performClick()
        // nextStartedActivity removes the intent it returns, so the later call sees only the
        // search screen's intent.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(LinkActivity::class.java.name, page.component!!.className)
        assertEquals(first.getString("url"), page.getStringExtra("link"))

        topic.findViewById<View>(R.id.llSearch).performClick()
        val search = shadowOf(main).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, search.component!!.className)
        // The search screen receives the word shown in the hot-word bar, not typed text.
        assertEquals("春耕", search.getStringExtra("word"))
    }
}
