/*
 * Robolectric tests that drive the article detail screen against the mock server held by the
 * ConfiguredServer rule. Each test first routes the detail JSON, comments and like/favourite
 * status, through serve or through article, which also opens the screen. It then taps views and
 * checks the started Intents, toasts, view text and the requests the server received. requests()
 * takes the recorded requests off the server's queue, so each call returns only those that arrived
 * since the previous call. Tests that need a user call login before the screen is opened.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.comments
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.envelope
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.jump
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.login
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.open
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.serve
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.status
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.tap
import com.fenvoza.znewsclient.module.news.view.JsRelation
import com.fenvoza.znewsclient.module.stat.activity.LoginActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.android.flexbox.FlexboxLayout
import java.time.Duration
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

@RunWith(RobolectricTestRunner::class)
class ArticleDetailTest {
    /**
     * Each test gets its own server, so routes set in one test do not carry over to the next.
     */
    @get:Rule
    val rule = ConfiguredServer()

    /**
     * Opens the same route NewsJumpUtil gives a feed item of type Article, with likeCount passed
     * into the status envelope. It returns only once tvCommentNum has text, which shows the
     * comment request has been answered.
     */
    private fun article(likeCount: Int = 0): ArticleDetailActivity {
        serve(rule, "/newsfeed/101.json", "detail_article.json", "101", likeCount)
        val intent = jump("Article", "/newsfeed/101.json")
        // Checks that the feed's jump for type Article starts ArticleDetailActivity, before that
        // Intent is used to build the screen.
        assertEquals(ArticleDetailActivity::class.java.name, intent.component!!.className)
        return open(ArticleDetailActivity::class.java, intent) { it.findViewById<TextView>(R.id.tvCommentNum)?.text?.isNotEmpty() == true }
    }

    /**
     * Generic findViewById on the activity, so the view type can be given at the call site instead
     * of through a cast.
     */
    private fun <T : View> ArticleDetailActivity.view(id: Int): T = findViewById(id)

    @Test
    fun articleShowsBodyTagsRelatedAndReportLink() {
        // Font size 2 is expected to produce a WebView textZoom above 100, which is checked below.
        SPUtils.fontSize = 2 // 大
        val a = article()
        assertEquals("城市新区建设全面提速", a.view<TextView>(R.id.tvTitle).text.toString())
        val tags = a.view<FlexboxLayout>(R.id.fbArticle)
        assertEquals(listOf("城建", "发展"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() })
        // The HTML handed to loadDataWithBaseURL, taken from the shadow, shows how the body was
        // rewritten before it was loaded.
        val html = shadowOf(a.view<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        // The body image is expected with an absolute src under API_HOST.
        assertTrue(html.contains("<img src=\"${BuildConfig.API_HOST}/img/2.png\"/>"))
        assertTrue(a.view<WebView>(R.id.webView).settings.textZoom > 100)
        // Starts as null so a callback that never runs can be told apart from a denial.
        var located: Boolean? = null
        // Calls the screen's chrome client as if a page asked for location. The callback records
        // the allow flag it answers with, and it must answer false.
        shadowOf(a.view<WebView>(R.id.webView)).webChromeClient.onGeolocationPermissionsShowPrompt("https://x.example") { _, allow, _ -> located = allow }
        assertEquals(false, located)

        val related = a.view<RecyclerView>(R.id.rvRelated)
        // The related list fills asynchronously, so the test waits for both items before clicking.
        waitUntil { related.childCount == 2 }
        related.getChildAt(0).findViewById<View>(R.id.lImageContent).performClick() // first related item is a gallery
        assertEquals(ImagesDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // The report entry starts a VIEW Intent for a fixed address rather than a screen of the
        // app.
        a.view<View>(R.id.flVote).performClick()
        val report = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, report.action)
        assertEquals("https://12377.cn/", report.dataString)
    }

    @Test
    fun tappedBodyImageOpensViewerThatPagesAndCloses() {
        val a = article()
        // what the page script does: hand over the body's image list, then the tapped image
        val bridge = JsRelation(a)
        // Image URLs are joined by ';' with a trailing ';'. The indicator below shows a total of
        // 2, so the empty tail does not count as an image.
        bridge.getImgArray("${BuildConfig.API_HOST}/img/1.png;${BuildConfig.API_HOST}/img/2.png;")
        bridge.openImg("${BuildConfig.API_HOST}/img/2.png")
        // The viewer is built from the Intent that openImg started.
        val viewer = Robolectric.buildActivity(ImageViewPagerActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val indicator = viewer.findViewById<TextView>(R.id.tv_indicator)
        // The tapped URL is the second in the list, so the viewer opens on index 1 and shows
        // "2/2".
        assertEquals("2/2", indicator.text.toString())
        viewer.findViewById<ViewPager>(R.id.vp_pics).currentItem = 0
        assertEquals("1/2", indicator.text.toString())

        val photo = viewer.findViewById<View>(R.id.pv_pic)
        // Down and up share a start time and point and come 50 ms apart, so the photo view sees
        // them as a single tap.
        val t = SystemClock.uptimeMillis()
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Moves the main looper 500 ms ahead so that delayed tap handling runs before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun actionsNeedLoginAndNoHistoryWithoutToken() {
        val a = article()
        // Like, favourite, the comment entry and the comment row each send a user without a token
        // to LoginActivity. tap clears the click throttle, so taps in quick succession are all
        // handled.
        for (id in listOf(R.id.ivLike, R.id.ivCollect, R.id.tvComment, R.id.rlComment)) {
            tap(a.view(id))
            assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // With no token, opening the screen sends no browse-history request.
        assertFalse(rule.requests().any { it.contains("browsehistory") })
    }

    @Test
    fun commentsPageUntilTotalAndHistoryIsRecordedWhenLoggedIn() {
        login()
        // Once login has stored a token, opening the screen records a browse-history entry, so
        // that route is answered here.
        rule.route("/zcms/front/member/browsehistory/Content/101", envelope("null"))
        serve(rule, "/newsfeed/101.json", "detail_article.json", "101")
        // The first page holds comments 0 to 9 of 12, so one more page of 2 is needed.
        rule.route("/zcms/front/contents/101/comments", comments(12, 0, 10))
        val a = open(ArticleDetailActivity::class.java, jump("Article", "/newsfeed/101.json")) { it.findViewById<TextView>(R.id.tvBottomCommentNum).text.isNotEmpty() }
        assertEquals("12", a.view<TextView>(R.id.tvBottomCommentNum).text.toString())
        assertEquals("评论 (12)", a.view<TextView>(R.id.tvCommentNum).text.toString())

        // The next page request will be answered with status "0", and its message is expected to
        // show as a toast.
        rule.route("/zcms/front/contents/101/comments", envelope("null", "0", "加载失败"))
        val list = a.view<RecyclerView>(R.id.rvComment)
        // Scrolling to the last item asks for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { ShadowToast.getTextOfLatestToast() == "加载失败" }
        rule.route("/zcms/front/contents/101/comments", comments(12, 10, 2))
        // The retry asks again for pageIndex=1, now routed to comments 10 and 11.
        list.getChildAt(list.childCount - 1).performClick() // the failed footer asks for page 1 again
        waitUntil { list.adapter!!.itemCount == 14 } // header + 12 comments + end footer
        // All 12 comments are shown, and the request list below has no third page, so reaching the
        // end now sends no request.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { false }
        val sent = rule.requests()
        // Comment requests in order: page 0, the failed page 1, and its retry.
        assertEquals(listOf("pageIndex=0&pageSize=10", "pageIndex=1&pageSize=10", "pageIndex=1&pageSize=10"),
            sent.filter { it.contains("/comments") }.map { it.substringAfter('?') })
        assertTrue("POST /zcms/front/member/browsehistory/Content/101" in sent)
    }

    @Test
    fun postedCommentIsCheckedThenSent() {
        login()
        val a = article()
        // The route is set after the screen opens, since only the send below uses it.
        rule.route("/zcms/front/comments", envelope("null", message = "评论成功"))
        tap(a.view(R.id.tvComment))
        val popup = ShadowDialog.getLatestDialog()
        val text = popup.findViewById<EditText>(R.id.et_comment)
        val send = popup.findViewById<View>(R.id.btn_finish)
        // Sending empty text shows a toast and is not expected to post anything.
        send.performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        // 127 characters is one over the 126 limit named in the toast.
        text.setText("长".repeat(127))
        send.performClick()
        assertEquals("最多只能输入126个字符", ShadowToast.getTextOfLatestToast())
        text.setText("好文章")
        send.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "评论成功" }
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        // The comment goes out as a POST with query parameters: ContentID is the content id, and
        // CmntContent is the UTF-8 percent-encoding of the text set above.
        assertTrue(rule.requests().any { it.startsWith("POST /zcms/front/comments?") && it.contains("ContentID=101") && it.contains("CmntContent=%E5%A5%BD%E6%96%87%E7%AB%A0") })
    }

    @Test
    fun likeCountMovesOnlyOnStatusOneAndCapsAt99Plus() {
        login()
        // The status route reports 99 likes, the last count shown as a plain number.
        val a = article(likeCount = 99)
        val badge = a.view<TextView>(R.id.tvBottomLikeNum)
        waitUntil { badge.text.isNotEmpty() }
        assertEquals("99", badge.text.toString())

        // A like answered with status "0" shows the server message and leaves the count unchanged.
        rule.route("/zcms/front/like", envelope("null", "0", "操作失败"))
        tap(a.view(R.id.ivLike))
        waitUntil { ShadowToast.getTextOfLatestToast() == "操作失败" }
        assertEquals("99", badge.text.toString())

        rule.route("/zcms/front/like", envelope("null", message = "点赞成功"))
        tap(a.view(R.id.ivLike))
        // Status "1" turns the like on. 99 becomes 100, which is shown as "99+".
        waitUntil { badge.text.toString() == "99+" }
        assertEquals("99+", badge.text.toString())
        tap(a.view(R.id.ivLike))
        // A second successful tap turns the like off, so 100 goes back to 99.
        waitUntil { badge.text.toString() == "99" }
        assertEquals("99", badge.text.toString())
        // The failed tap still sent its request, so three identical PUTs in total.
        assertEquals(3, rule.requests().count { it == "PUT /zcms/front/like?likedRefID=101" })
    }

    @Test
    fun favouriteAddsThenCancels() {
        login()
        val a = article()
        // One path answers both the add and the cancel, since only the HTTP method differs.
        rule.route("/zcms/front/member/favorites/Content/101", envelope("null", message = "ok"))
        tap(a.view(R.id.ivCollect))
        // Each toast marks a handled response. Waiting for the count to rise keeps the second tap
        // from running before the first one returns.
        waitUntil { ShadowToast.shownToastCount() > 0 }
        tap(a.view(R.id.ivCollect))
        waitUntil { ShadowToast.shownToastCount() > 1 }
        val sent = rule.requests().filter { it.contains("/favorites/") }
        // The first tap adds (POST) and the second cancels (DELETE), in that order.
        assertEquals(listOf("POST", "DELETE"), sent.map { it.substringBefore(' ') })
        // Both requests repeat the type and id as query parameters on the same path.
        assertTrue(sent.all { it.endsWith("/Content/101?_favType=Content&_ID=101") })
    }

    @Test
    fun shareToWeChatWithoutWeChatShowsToast() {
        val a = article()
        a.view<View>(R.id.ivShare).performClick()
        // Under Robolectric no WeChat client is installed, so choosing it in the share dialog
        // shows the "not installed" string.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtWX).performClick()
        assertEquals(a.getString(R.string.share_uninstall_wx_client), ShadowToast.getTextOfLatestToast())
    }
}
