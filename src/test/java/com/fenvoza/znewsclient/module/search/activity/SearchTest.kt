/*
 * Tests the search screens: the start page's hot words and history, the result list's paging with
 * a failed page and retry, the empty result page and the full history page with its clear dialog.
 * Server replies are built as JSON strings by words, item and page. History is seeded and read
 * through SPUtils.searchHistoryList, which the activities both show and update. search types a
 * word and fires the IME search action, which submits the query.
 */
package com.fenvoza.znewsclient.module.search.activity

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val rule = ConfiguredServer()

    /**
     * Builds a JSON array of n hot words, 热词1 to 热词n.
     */
    private fun words(n: Int) = (1..n).joinToString(",", "[", "]") { """{"word":"热词$it","searchCount":"1"}""" }
    /**
     * One Article result with id n and title 新闻n; all other fields are fixed.
     */
    private fun item(n: Int) = """{"id":"$n","title":"新闻$n","contentType":"Article","jsonLink":"","url":"","logoFile":"",""" +
        """"time":"2024-05-16 07:45:00","tag":",生态,","topFlag":"0","source":"本地新闻","hitcount":"1","summary":""}"""
    /**
     * Wraps results in a status "1" envelope under data.data, with total as the count that paging
     * stops at.
     */
    private fun page(items: List<Int>, total: Int) =
        """{"status":"1","message":"操作成功","data":{"data":${items.joinToString(",", "[", "]") { item(it) }},"total":$total}}"""
    /**
     * Casts every child to TextView, so any other child type would throw.
     */
    private fun texts(group: ViewGroup) = (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
    private fun search(box: EditText, word: String) {
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun startPageShowsHotWordsByTenAndSearchesTypedWord() {
        // Twelve hot words, two more than one batch holds.
        rule.route("/zcms/front/search/word/hot", """{"status":"1","message":"","data":{"data":${words(12)},"total":12}}""")
        SPUtils.searchHistoryList = listOf("旧词")
        val activity = Robolectric.buildActivity(SearchResultActivity::class.java).setup().get()
        val hot = activity.findViewById<ViewGroup>(R.id.flexboxHot)
        waitUntil { hot.childCount > 0 }
        // Only the first ten words show at first.
        assertEquals((1..10).map { "热词$it" }, texts(hot))
        assertEquals(listOf("旧词"), texts(activity.findViewById(R.id.flexboxRecent)))
        activity.findViewById<View>(R.id.ivChange).performClick()
        // ivChange shows the next batch: with twelve words that is 热词11 and 热词12.
        assertEquals(listOf("热词11", "热词12"), texts(hot))

        val box = activity.findViewById<EditText>(R.id.etHotSearch)
        // Sixteen characters are typed; the box keeps 15 and shows the limit toast.
        box.setText("一二三四五六七八九十一二三四五六")
        assertEquals(15, box.text.length)
        assertEquals(activity.getString(R.string.notice_limit_search_max), ShadowToast.getTextOfLatestToast())
        search(box, "城市")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SearchListActivity::class.java.name, next.component!!.className)
        assertEquals("城市", next.getStringExtra("keyWord"))
        // The searched word goes ahead of the older history entry.
        assertEquals(listOf("城市", "旧词"), SPUtils.searchHistoryList)

        activity.findViewById<View>(R.id.ivDel).performClick()
        assertEquals(emptyList<String>(), SPUtils.searchHistoryList)
        // ivDel empties the stored history and the recent-words row at once.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.flexboxRecent).childCount)
    }

    @Test
    fun historyKeepsNewestFirstWithoutRepeats() {
        val activity = Robolectric.buildActivity(SearchResultActivity::class.java).setup().get()
        val box = activity.findViewById<EditText>(R.id.etHotSearch)
        // Trace: [甲], then [乙, 甲]; the repeated 甲 keeps its place, giving [乙, 甲]; then [丙, 乙, 甲].
        listOf("甲", "乙", "甲", "丙").forEach { search(box, it) }
        assertEquals(listOf("丙", "乙", "甲"), SPUtils.searchHistoryList)
    }

    @Test
    fun resultsLoadMorePagesUntilTotal() {
        val asked = mutableListOf<String>()
        // Records each request as query:pageIndex, so the retry sequence can be checked.
        rule.route("/zcms/front/search/result") {
            val index = it.requestUrl!!.queryParameter("pageIndex")!!
            asked.add("${it.requestUrl!!.queryParameter("query")}:$index")
            // 第一次取第 2 页时服务器出错
            if (index == "0") page((1..20).toList(), 25) else if (asked.size == 2) "<html>502</html>" else page((21..25).toList(), 25)
        }
        val intent = android.content.Intent().putExtra("keyWord", "新闻")
        val activity = Robolectric.buildActivity(SearchListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycle)
        waitUntil { list.adapter!!.itemCount == 20 }
        list.scrollToPosition(19)
        // Scrolls to the last row and idles the looper, so the list is at its end before load-more
        // is triggered.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Calls ViewTreeObserver.dispatchOnScrollChanged through reflection, which notifies
        // scroll-changed listeners as a real scroll would; here that starts the next-page request.
        val loadMore = { ReflectionHelpers.callInstanceMethod<Any>(list.viewTreeObserver, "dispatchOnScrollChanged") }
        loadMore()
        // The non-JSON reply ends in a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // 出错后上拉栏关闭，再上拉重新请求出错的那页
        loadMore()
        waitUntil { list.adapter!!.itemCount == 25 }
        assertEquals(25, list.adapter!!.itemCount)
        // Page 1 is asked twice and nothing more is asked once 25 of 25 rows are loaded.
        assertEquals(listOf("新闻:0", "新闻:1", "新闻:1"), asked)
    }

    @Test
    fun resultsShowEmptyPageWhenNothingFound() {
        // A result page with no items and total 0.
        rule.route("/zcms/front/search/result", page(emptyList(), 0))
        val intent = android.content.Intent().putExtra("keyWord", "无此内容")
        val activity = Robolectric.buildActivity(SearchListActivity::class.java, intent).setup().get()
        val refresh = activity.findViewById<View>(R.id.refreshLayout)
        waitUntil { refresh.visibility == View.GONE }
        assertEquals(View.GONE, refresh.visibility)
        val pages = refresh.parent as ViewGroup
        // The empty page is recognised only as a visible sibling of the hidden refresh layout.
        assertTrue((0 until pages.childCount).any { pages.getChildAt(it) !== refresh && pages.getChildAt(it).visibility == View.VISIBLE })
    }

    @Test
    fun historyPageListsAllAndClearsAfterConfirm() {
        // Eleven stored words, one more than the start page shows.
        SPUtils.searchHistoryList = (1..11).map { "词$it" }
        val start = Robolectric.buildActivity(SearchResultActivity::class.java).setup().get()
        assertEquals(10, start.findViewById<ViewGroup>(R.id.flexboxRecent).childCount)
        // txtMore starts the history screen, whose intent is captured and used to build it.
        start.findViewById<View>(R.id.txtMore).performClick()
        val intent = shadowOf(start).nextStartedActivity
        val activity = Robolectric.buildActivity(SearchHistoryActivity::class.java, intent).setup().get()
        assertEquals(11, activity.findViewById<ViewGroup>(R.id.flexboxRecent).childCount)

        activity.findViewById<View>(R.id.tvClearSearch).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Depth-first search for the first TextView whose text equals the given string exactly.
        fun find(view: View, text: String): View? = if (view is TextView && view.text == text) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
        assertTrue(find(dialog.window!!.decorView, "确认清除所有搜索历史吗?") != null)
        // Clicking 确定 in the confirm dialog clears the stored history.
        find(dialog.window!!.decorView, "确定")!!.performClick()
        assertEquals(emptyList<String>(), SPUtils.searchHistoryList)
        // After clearing, the recent-words row is no longer visible, whether GONE or INVISIBLE.
        assertFalse(activity.findViewById<View>(R.id.flexboxRecent).visibility == View.VISIBLE)
    }
}
