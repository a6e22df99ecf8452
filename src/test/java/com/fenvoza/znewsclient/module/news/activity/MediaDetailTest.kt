/*
 * Robolectric tests for the detail screens other than articles: image gallery, audio, video, video
 * group, interview, short video, web link and the WeChat callback. Most open a screen through the
 * Intent NewsJumpUtil builds for a content type, with serve routing its JSON fixture, empty
 * comments and status first. They then check the loaded text, the player's data source or state,
 * the paging of the lists and what a tap starts. The audio test binds MusicService by hand through
 * the application shadow, so the screen's bindService gets that service's binder.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Looper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.entity.NewsListBean
import com.fenvoza.znewsclient.module.audio.MusicService
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.comments
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.jump
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.login
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.open
import com.fenvoza.znewsclient.module.news.activity.DetailSupport.serve
import com.fenvoza.znewsclient.module.news.fragment.CommentDialogFragment
import com.fenvoza.znewsclient.module.video.activity.VideoDetailActivity
import com.fenvoza.znewsclient.module.video.activity.VideoGroupDetailActivity
import com.fenvoza.znewsclient.module.video.adapter.ShortCutAdapter
import com.fenvoza.znewsclient.util.SSLSocketFactoryUtils
import com.fenvoza.znewsclient.waitUntil
import com.fenvoza.znewsclient.wxapi.WXEntryActivity
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Runs on Robolectric with a fresh routed server from the rule for each test.
 */
@RunWith(RobolectricTestRunner::class)
class MediaDetailTest {
    /**
     * Serves the fixtures and envelopes routed by each test.
     */
    @get:Rule
    val rule = ConfiguredServer()

    /**
     * Reads a TextView's text as a String, so the checks can compare it with plain strings.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Depth-first search returning the first view of the given type, the view itself included. It
     * reaches views that have no id, such as the pager inside the gallery viewer.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    /** Robolectric's network is mobile data: the player waits until the Wi-Fi dialog is confirmed. */
    private fun offWifiWaitsForConfirm(player: Jzvd) {
        // Before confirmation the player stays in its normal state.
        assertEquals(Jzvd.STATE_NORMAL, player.state)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the confirm button posted, so the state change can be seen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Jzvd.STATE_PREPARING, player.state)
    }

    /**
     * measure(0, 0) measures with UNSPECIFIED specs. Laying out at 1080x1920 then gives the
     * RecyclerView child views to click.
     */
    private fun laidOut(rv: RecyclerView) = rv.apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    @Test
    fun imageGalleryPagesCaptionsAndOpensComments() {
        login()
        // The gallery is content 201. Its comments route is replaced next with three comments.
        serve(rule, "/json/201.json", "detail_images.json", "201")
        rule.route("/zcms/front/contents/201/comments", comments(3, 0, 3))
        // Waits until the bottom count shows "3", which means the comments response has been
        // applied.
        val a = open(ImagesDetailActivity::class.java, jump("Image", "/json/201.json")) { text(it, R.id.tvBottomCommentNum) == "3" }
        assertEquals("图集：山间晨雾", text(a, R.id.tvTitle))
        // The caption starts with "[page/total]", here "[1/3]", followed by the image's own text.
        assertTrue(text(a, R.id.txtImageDes).startsWith("[1/3]") && text(a, R.id.txtImageDes).endsWith("晨雾笼罩山谷"))
        // Moving the pager to index 1 must switch the caption to the second image, "[2/3]".
        find(a.findViewById(R.id.imageViewer), ViewPager::class.java)!!.currentItem = 1
        assertTrue(text(a, R.id.txtImageDes).startsWith("[2/3]") && text(a, R.id.txtImageDes).endsWith("阳光穿过云层"))

        a.findViewById<View>(R.id.rlComment).performClick()
        // The comment dialog is a fragment. The test waits until it exists and has a view before
        // reading its list.
        waitUntil { a.supportFragmentManager.fragments.any { it is CommentDialogFragment && it.view != null } }
        val dialog = a.supportFragmentManager.fragments.first { it is CommentDialogFragment }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list may hold more rows than the comments, so the check is at least three.
        waitUntil { list.adapter!!.itemCount >= 3 }
        assertTrue(list.adapter!!.itemCount >= 3)
    }

    @Test
    fun audioPlaysPausesSeeksAndShowsDuration() {
        val app = RuntimeEnvironment.getApplication()
        // Gives the shadow player a 3000 ms duration for the audio URL so it can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${BuildConfig.API_HOST}/media/301.wav"), ShadowMediaPlayer.MediaInfo(3000, 0))
        val service = Intent(app, MusicService::class.java)
        // The service is created directly and its binder kept, both for the screen's bind and for
        // calling rePlay below.
        val binder = Robolectric.buildService(MusicService::class.java, service).create().get().onBind(service)
        // Creating the service must not have swapped the process-wide default hostname verifier
        // for TrustAllHostnameVerifier.
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier() is SSLSocketFactoryUtils.TrustAllHostnameVerifier)
        // Makes the screen's bindService for this Intent connect to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, ComponentName(app, MusicService::class.java), binder)
        serve(rule, "/json/301.json", "detail_audio.json", "301")

        val screen = Robolectric.buildActivity(AudioDetailActivity::class.java, jump("Audio", "/json/301.json")).setup()
        val a = screen.get()
        // 3000 ms is shown as "00:03".
        waitUntil { text(a, R.id.txtEnd) == "00:03" }
        assertEquals("音频：每日新闻播报", text(a, R.id.tvTitle))
        // The seek bar's max is the duration in milliseconds.
        assertEquals(3000, a.findViewById<SeekBar>(R.id.seekBar).max)
        val play = a.findViewById<ImageView>(R.id.ivPause)
        assertEquals(R.mipmap.ico_music_pause, shadowOf(play.drawable).createdFromResId) // playing by itself
        play.performClick()
        assertEquals(R.mipmap.ico_music_play, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        assertEquals(R.mipmap.ico_music_pause, shadowOf(play.drawable).createdFromResId)

        val seek = a.findViewById<SeekBar>(R.id.seekBar)
        // Setting progress 2000 and releasing the thumb seeks to 2 s, and the start label shows
        // "00:02" right away.
        seek.progress = 2000
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        assertEquals("00:02", text(a, R.id.txtStart))
        // Playback updates must keep the position and label at 2 s or later.
        waitUntil { seek.progress >= 2000 && text(a, R.id.txtStart) == "00:02" }
        assertEquals("00:02", text(a, R.id.txtStart))
        shadowOf(seek).onSeekBarChangeListener.onStartTrackingTouch(seek)
        seek.progress = 500
        waitUntil { seek.progress != 500 } // progress events leave a held thumb alone
        assertEquals(500, seek.progress)
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)

        (binder as MusicService.MyBinder).rePlay()
        // After rePlay exactly one seek-bar updater thread exists, so a replay does not start a
        // second one.
        assertEquals(1, Thread.getAllStackTraces().keys.count { it.javaClass.name.contains("updateSeekBar") })
        screen.pause().resume() // paused on leaving, playing again on return
        assertEquals(R.mipmap.ico_music_pause, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        screen.pause().resume() // a pause by the user stays
        assertEquals(R.mipmap.ico_music_play, shadowOf(play.drawable).createdFromResId)

        // Related items under the audio open the article detail screen.
        val related = laidOut(a.findViewById(R.id.rvRelated))
        related.getChildAt(0).findViewById<View>(R.id.lContent).performClick()
        assertEquals(ArticleDetailActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun videoPlaysWithRelatedAndCapsLikesAt99() {
        login()
        // likeCount 150 is above 99, so the badge shows "99+".
        serve(rule, "/json/401.json", "detail_video.json", "401", likeCount = 150)
        val a = open(VideoDetailActivity::class.java, jump("Video", "/json/401.json")) { text(it, R.id.tvBottomLikeNum).isNotEmpty() }
        assertEquals("视频：大桥合龙现场", text(a, R.id.txtVideoTitle))
        assertEquals("99+", text(a, R.id.tvBottomLikeNum))
        // The video fixture's two related items fill the relate list.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.recycleRelate).adapter!!.itemCount)
        // The player's data source is the video URL from the fixture.
        assertEquals("${BuildConfig.API_HOST}/media/401.mp4", a.findViewById<Jzvd>(R.id.video_player).jzDataSource.currentUrl)
    }

    @Test
    fun videoGroupPlaysTheTappedItem() {
        serve(rule, "/json/501.json", "detail_video_group.json", "501")
        val a = open(VideoGroupDetailActivity::class.java, jump("VideoGroup", "/json/501.json")) { text(it, R.id.txtVideoTitle).isNotEmpty() }
        val player = a.findViewById<Jzvd>(R.id.video_player)
        // The group starts on the first item's video.
        assertEquals("${BuildConfig.API_HOST}/media/401.mp4", player.jzDataSource.currentUrl)
        val items = a.findViewById<RecyclerView>(R.id.recycleRelate)
        waitUntil { items.childCount == 2 }
        // Tapping the second item switches the same player to that item's URL without opening a
        // new screen.
        items.getChildAt(1).performClick()
        assertEquals("${BuildConfig.API_HOST}/media/403.mp4", player.jzDataSource.currentUrl)
    }

    @Test
    fun interviewShowsAboutAndCommentTabs() {
        serve(rule, "/json/601.json", "detail_interview.json", "601")
        // One comment, built at index 0, so its text is "评论0".
        rule.route("/zcms/front/contents/601/comments", comments(1, 0, 1))
        val a = open(PlayingDetailActivity::class.java, jump("Interview", "/json/601.json")) { text(it, R.id.txtTitle).isNotEmpty() }
        assertEquals("访谈：聊聊社区养老", text(a, R.id.txtTitle))
        // The interview's player also waits for the Wi-Fi dialog.
        offWifiWaitsForConfirm(a.findViewById(R.id.video_player))
        // The pager has two tabs, about and comments, in that order.
        assertEquals(listOf("关于", "评论"), a.findViewById<ViewPager>(R.id.viewPager).adapter!!.let { ad -> (0 until ad.count).map { ad.getPageTitle(it).toString() } })
        assertEquals("所属栏目:要闻", text(a, R.id.txtColumn))
        // Switching to the comments tab builds its page, and the test waits for that page's text
        // view to appear.
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil { a.findViewById<TextView>(R.id.txtContent) != null }
        assertEquals("评论0", text(a, R.id.txtContent).trim())
    }

    @Test
    fun shortVideoFromGridPlaysAndOpensCommentPopup() {
        login()
        // A one-item feed parsed from JSON, as the short-video grid receives it.
        val feed = Gson().fromJson("{\"data\":[{\"id\":\"411\",\"title\":\"短视频：雨后彩虹\",\"contentType\":\"Video\",\"jsonLink\":\"${BuildConfig.API_HOST}/json/411.json\",\"logoFile\":\"\"}]}", NewsListBean::class.java)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // ShortCutAdapter is hosted in a plain FragmentActivity, so the grid's click handling is
        // tested away from its usual screen.
        val grid = RecyclerView(host).apply { layoutManager = LinearLayoutManager(host); adapter = ShortCutAdapter(feed.data.toMutableList<NewsBean>()) }
        host.setContentView(grid)
        // The click only starts an Intent, so routing the detail afterwards still comes before
        // anything is fetched.
        laidOut(grid).getChildAt(0).findViewById<View>(R.id.flLayout).performClick()
        // Reuses the video fixture. The status reports 120 likes, so the badge shows "99+".
        serve(rule, "/json/411.json", "detail_video.json", "401", likeCount = 120)
        val a = open(ShortCutDetailActivity::class.java, shadowOf(host).nextStartedActivity) { text(it, R.id.tvBottomLikeNum).isNotEmpty() }
        assertEquals("99+", text(a, R.id.tvBottomLikeNum))
        assertEquals("${BuildConfig.API_HOST}/media/401.mp4", a.findViewById<Jzvd>(R.id.video_player).jzDataSource.currentUrl)
        offWifiWaitsForConfirm(a.findViewById(R.id.video_player))
        // On this screen the comment row opens the comment input dialog directly.
        a.findViewById<View>(R.id.rlComment).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.et_comment) != null)
    }

    @Test
    fun webPagesOpenInLinkActivity() {
        val page = "${BuildConfig.API_HOST}/page/701.html"
        // An Article whose link is an .html page, and a Special with an explicit url, both open
        // LinkActivity. The Article loads its link and the Special loads the url argument.
        for ((intent, link) in listOf(jump("Article", "/page/106.html") to "${BuildConfig.API_HOST}/page/106.html", jump("Special", "/page/701.html", page) to page)) {
            val a = Robolectric.buildActivity(LinkActivity::class.java, intent).setup().get()
            assertEquals(link, shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun weChatResponseClosesCallbackScreen() {
        // Serialises an empty share response into the extras, the form the callback screen
        // receives from the WeChat SDK.
        val extras = android.os.Bundle().also { SendMessageToWX.Resp().toBundle(it) }
        val a = Robolectric.buildActivity(WXEntryActivity::class.java, Intent().putExtras(extras)).setup().get()
        assertTrue(a.isFinishing)
        // A mini-program launch answer, as the SDK hands it on, closes the screen too.
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java).get()
        wx.onResp(WXLaunchMiniProgram.Resp())
        assertTrue(wx.isFinishing)
    }
}
