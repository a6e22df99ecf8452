/*
 * Checks how NewsJumpUtil.jumpTo maps a content type and its links to a screen, and that empty
 * input shows a toast and starts nothing. Each call starts at most one activity on a bare
 * Activity, and the helper open reads it back with nextStartedActivity. The checked extra is
 * jsonLink when present, else link, so each pair holds the screen and the address it received.
 */
package com.fenvoza.znewsclient.util

import android.app.Activity
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.module.news.activity.ArticleDetailActivity
import com.fenvoza.znewsclient.module.news.activity.AudioDetailActivity
import com.fenvoza.znewsclient.module.news.activity.ImagesDetailActivity
import com.fenvoza.znewsclient.module.news.activity.LinkActivity
import com.fenvoza.znewsclient.module.news.activity.PlayingDetailActivity
import com.fenvoza.znewsclient.module.video.activity.VideoDetailActivity
import com.fenvoza.znewsclient.module.video.activity.VideoGroupDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsJumpUtilTest {
    /**
     * Built lazily on first use, and since JUnit makes a fresh instance of the class for each
     * test, each test gets its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** 打开的页面与带上的 extra："jsonLink" 给原生详情页，"link" 给网页 */
    private fun open(type: String, jsonLink: String, url: String = ""): Pair<String, String?> {
        NewsJumpUtil.jumpTo(activity, type, jsonLink, url)
        val intent = shadowOf(activity).nextStartedActivity
        // If neither extra is set, the second value is null, which no expected pair here matches.
        return intent.component!!.className to (intent.getStringExtra("jsonLink") ?: intent.getStringExtra("link"))
    }

    @Test
    fun eachContentTypeOpensItsScreen() {
        val json = BuildConfig.ARTICLE_HOST + "/1.json"
        assertEquals(ArticleDetailActivity::class.java.name to json, open("Article", json))
        // An Article whose link is JSON on ARTICLE_HOST opens the native page; a .shtml link, or
        // JSON under API_HOST, opens LinkActivity with that link instead.
        assertEquals(LinkActivity::class.java.name to BuildConfig.ARTICLE_HOST + "/1.shtml", open("Article", BuildConfig.ARTICLE_HOST + "/1.shtml"))
        assertEquals(LinkActivity::class.java.name to BuildConfig.API_HOST + "/page/1.json", open("Article", BuildConfig.API_HOST + "/page/1.json"))
        assertEquals(ImagesDetailActivity::class.java.name to json, open("Image", json))
        assertEquals(AudioDetailActivity::class.java.name to json, open("Audio", json))
        assertEquals(VideoDetailActivity::class.java.name to json, open("Video", json))
        assertEquals(PlayingDetailActivity::class.java.name to json, open("Interview", json))
        assertEquals(VideoGroupDetailActivity::class.java.name to json, open("VideoGroup", json))
        // 专题与未知类型打开 url
        assertEquals(LinkActivity::class.java.name to "u1", open("Special", json, "u1"))
        // The type here is the text "null", not a null value, and is handled like any unknown
        // type.
        assertEquals(LinkActivity::class.java.name to "u2", open("null", json, "u2"))
    }

    @Test
    fun anEmptyTypeOrLinkShowsItsToastAndOpensNothing() {
        // The url argument is left out; an empty type gives the type toast and no screen.
        NewsJumpUtil.jumpTo(activity, "", "x")
        // The looper is idled so that any work jumpTo posted has run before the latest toast is
        // read.
        ShadowLooper.idleMainLooper()
        assertEquals("异常咨询类型!", ShadowToast.getTextOfLatestToast())
        NewsJumpUtil.jumpTo(activity, "Special", "", "u")
        ShadowLooper.idleMainLooper()
        assertEquals("异常数据!", ShadowToast.getTextOfLatestToast())
        // One check at the end covers both calls, since any intent still queued would be returned
        // here.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
