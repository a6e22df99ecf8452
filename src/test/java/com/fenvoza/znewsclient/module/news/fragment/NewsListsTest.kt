/*
 * Exercises the news lists against routed server fixtures: the recommend tab's banner and
 * pull-to-refresh, a channel list's row kinds and paging, a reused row being rebound, the empty
 * page and the short-video grid. openTab routes the channel list, builds the home activity, waits
 * for tabs, selects one and keeps the activity in home, so tests can read the intents it starts.
 * paths drains the requests the mock server has recorded, so each call reports only traffic since
 * the previous call. Tests call it once to discard earlier requests before the step they measure.
 * pull, texts and clickables act on view trees through synthetic touches and recursive descent.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.module.main.HXHomeActivity
import com.fenvoza.znewsclient.module.main.ViewPageAdapter
import com.fenvoza.znewsclient.module.news.activity.ArticleDetailActivity
import com.fenvoza.znewsclient.module.news.activity.ImagesDetailActivity
import com.fenvoza.znewsclient.module.news.activity.ShortCutDetailActivity
import com.fenvoza.znewsclient.module.news.adapter.NewsAdapter
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsListsTest {
    @get:Rule
    val rule = ConfiguredServer()

    /**
     * Set only by openTab, so any test that reads shadowOf(home) must open a tab first.
     */
    private lateinit var home: HXHomeActivity

    private fun openTab(index: Int): Fragment {
        rule.route("/", rule.fixture("channels.json"))
        home = Robolectric.buildActivity(HXHomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        waitUntil { tabs.tabCount > 1 }
        tabs.getTabAt(index)!!.select()
        return (home.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPageAdapter).getItem(index)
    }

    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    // 已到达服务器的请求路径（图片请求除外），取出即清空
    private fun paths() = generateSequence { rule.server.takeRequest(200, TimeUnit.MILLISECONDS) }
        .map { it.requestUrl!!.encodedPath }.filterNot { it.startsWith("/img/") }.toList()

    @Test
    fun recommendShowsBannerAndRowsOpensTheBannerItemAndRefreshesOnPull() {
        rule.route("/appjdt/", rule.fixture("recommend.json"))
        val recommend = openTab(0)
        // Waits for the recommend fixture to fill the list with five items.
        waitUntil { recommend.list().adapter!!.itemCount == 5 }
        assertEquals("城市新区建设全面提速", texts(recommend.list().getChildAt(0)).first())

        // Clicks the first view under the banner that has a click listener, in pre-order.
        clickables(recommend.requireView().findViewById(R.id.banner)).first().performClick()
        val item = shadowOf(home).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, item.component!!.className)
        // The banner item's link reaches the detail screen as an absolute URL on API_HOST.
        assertEquals(BuildConfig.API_HOST + "/newsfeed/101.json", item.getStringExtra("jsonLink"))

        // Besides checking that the first load asked once, this call empties the queue, so the
        // list gathered after the pull holds only new requests.
        assertEquals(1, paths().count { it == "/appjdt/" })
        // A positive dy drags downward, which triggers refresh.
        pull(recommend.requireView().findViewById(R.id.refreshLayout), 900f)
        val after = mutableListOf<String>()
        // Each paths() call drains the queue, so results are gathered across polls until the
        // refresh request turns up.
        waitUntil { after.addAll(paths()); "/appjdt/" in after }
        // The refresh makes exactly one non-image request, to /appjdt/.
        assertEquals(listOf("/appjdt/"), after)
    }

    @Test
    fun channelListShowsEveryKindOfRowPagesToTheEndAndOpensARow() {
        rule.route("/list/10/1.json", rule.fixture("news_page1.json"))
        // The second page reuses the topics block of lists.json, relabelled as page 2 with total
        // 8; its rows take the count from 7 to 9.
        val next = JSONObject(rule.fixture("lists.json")).getJSONObject("topics").put("pageIndex", 2).put("total", 8)
        rule.route("/list/10/2.json", next.toString())
        val news = openTab(1)
        val list = news.list()
        waitUntil { list.adapter!!.itemCount == 7 }
        // 内容类型 Article/Image/Audio/Interview/Special/VideoGroup/Video 各有自己的行
        assertEquals(listOf(0, 1, 5, 4, 3, 6, 2), (0 until 7).map { list.adapter!!.getItemViewType(it) })
        // A 20000 px tall layout makes all seven rows children 0 to 6, so getChildAt matches
        // adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        val titles = JSONObject(rule.fixture("news_page1.json")).getJSONArray("data").let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("title") } }
        (0 until 7).forEach { assertTrue(titles[it], texts(list.getChildAt(it)).any { t -> t.trim() == titles[it] }) }
        // Row 1 is the image row, and its content area opens the image detail screen.
        list.getChildAt(1).findViewById<View>(R.id.lImageContent).performClick()
        assertEquals(ImagesDetailActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        list.requestLayout()

        // 滑到底再上拉：按 appNextPageUrl 取下一页并追加
        val refresh = news.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Discards earlier requests so the next assertion sees only the next-page call.
        paths()
        list.scrollToPosition(6)
        // Waits until the list is at its bottom, so an upward drag acts as load-more rather than
        // as a scroll.
        waitUntil { !list.canScrollVertically(1) }
        // A negative dy drags upward.
        pull(refresh, -900f)
        waitUntil { list.adapter!!.itemCount == 9 }
        assertEquals(listOf("/list/10/2.json"), paths())
        // 最后一页（isMore=false）之后不再请求，也不重复追加
        list.scrollToPosition(8)
        waitUntil { !list.canScrollVertically(1) }
        pull(refresh, -900f)
        assertEquals(emptyList<String>(), paths())
        // The count stays at 9, so the last page is not appended twice.
        assertEquals(9, list.adapter!!.itemCount)
        assertTrue(texts(refresh).contains("没有更多数据了"))
    }

    @Test
    fun reusedRowShowsOnlyTheNewItemsLabelsAndTime() {
        // A bare activity only gives the RecyclerView and the row a context.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Tags are comma-delimited with leading and trailing commas, so ",城建,发展," holds two
        // labels.
        fun bean(tag: String, time: String) = Gson().fromJson("{\"title\":\"标题\",\"contentType\":\"Article\",\"tag\":\"$tag\",\"time\":\"$time\"}", NewsBean::class.java)
        val adapter = NewsAdapter(mutableListOf(bean(",城建,发展,", "")))
        // View type 0 is the Article row, per the type list checked above.
        val row = adapter.createViewHolder(RecyclerView(host).apply { layoutManager = LinearLayoutManager(host) }, 0)
        adapter.bindViewHolder(row, 0)
        adapter.data[0] = bean(",城建,", "2024-05-20 09:30:00")
        // Rebinding the same holder with one label and a time must hide the second label left from
        // the first bind and show the time.
        adapter.bindViewHolder(row, 0)
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.tvITLabelTwo).visibility)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.tvITAddTime).visibility)
    }

    @Test
    fun channelWithNothingShowsTheEmptyPage() {
        // An empty first page with isMore false for the channel behind tab 5.
        rule.route("/list/50/1.json", """{"data":[],"pageIndex":1,"total":0,"isMore":false}""")
        val local = openTab(5)
        waitUntil { texts(local.requireView()).contains("暂无内容") }
    }

    @Test
    fun shortVideoGridOpensTheShortVideoScreen() {
        // The shortcuts block of lists.json is served as the first page of the channel behind tab
        // 3.
        val cells = JSONObject(rule.fixture("lists.json")).getJSONObject("shortcuts")
        rule.route("/list/30/1.json", cells.toString())
        val grid = openTab(3).list()
        waitUntil { grid.adapter!!.itemCount == 2 }
        val first = cells.getJSONArray("data").getJSONObject(0)
        assertEquals(first.getString("title"), texts(grid.getChildAt(0)).first())

        grid.getChildAt(0).findViewById<View>(R.id.flLayout).performClick()
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(ShortCutDetailActivity::class.java.name, detail.component!!.className)
        // The cell passes its jsonLink to the short-video screen unchanged.
        assertEquals(first.getString("jsonLink"), detail.getStringExtra("jsonLink"))
        // Clears the queue so the wait below sees only requests made by the detail screen.
        paths()
        Robolectric.buildActivity(ShortCutDetailActivity::class.java, detail).setup()
        // removePrefix turns the absolute jsonLink into the server path, which assumes the fixture
        // link starts with API_HOST.
        waitUntil { rule.server.requestCount > 0 && paths().contains(first.getString("jsonLink").removePrefix(BuildConfig.API_HOST)) }
    }

    /**
     * Sends DOWN at (100, 300), then ten MOVE events 10 ms apart, each a tenth of dy further, then
     * UP at the full offset. For dy = 900 the y values run 390, 480 and so on up to 1200.
     */
    private fun pull(view: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        for (k in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100f, 300f + dy * k / 10, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100f, 300f + dy, 0))
    }

    /**
     * Pre-order list of the view and all its descendants, the view itself first.
     */
    private fun descendants(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { descendants(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Keeps only shown, non-blank TextViews, so hidden or empty labels never match.
     */
    private fun texts(v: View) = descendants(v).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

    private fun clickables(v: View) = descendants(v).filter { it.hasOnClickListeners() }
}
