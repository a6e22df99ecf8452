package com.fenvoza.znewsclient.module.news.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.znewsclient.util.NewsJumpUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Shared steps of the detail screen tests: open a feed item as the feed does, log in as the
 * login screen stores it, and the envelopes the server answers with.
 */
object DetailSupport {
    /** The Intent NewsJumpUtil starts for a feed item of [type] whose jsonLink is API_HOST + [path]. */
    fun jump(type: String, path: String, url: String = ""): Intent {
        // NewsJumpUtil needs an Activity to start from. The Intent it starts is read back and not
        // launched.
        val feed = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewsJumpUtil.jumpTo(feed, type, BuildConfig.API_HOST + path, url)
        return shadowOf(feed).nextStartedActivity
    }

    /**
     * setup() runs create, start and resume, then this blocks until [loaded] holds, so callers see
     * the screen after its replies.
     */
    fun <A : Activity> open(cls: Class<A>, intent: Intent, loaded: (A) -> Boolean): A {
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        waitUntil { loaded(activity) }
        return activity
    }

    fun login() {
        // Parsing into UserInfoBean and serializing again stores the user in the shape the app
        // writes. The access token is what marks the user as logged in.
        SPUtils.userInfo = Gson().toJson(Gson().fromJson("{\"access_token\":\"tok8\",\"userID\":1}", UserInfoBean::class.java))
    }

    /** Lets the next tap through the app's 600 ms click throttle. */
    fun tap(view: View) {
        // Storing 0 as the last click time under this tag makes the throttle see no recent click.
        view.setTag(1123460103, 0L)
        view.performClick()
    }

    /**
     * status defaults to "1", which the screens treat as success. Tests pass "0" to get a failure
     * with [message].
     */
    fun envelope(data: String, status: String = "1", message: String = "") =
        "{\"status\":\"$status\",\"message\":\"$message\",\"data\":$data}"

    fun status(likeCount: Int, isLike: Boolean = false, isFavorite: Boolean = false) =
        envelope("{\"isLike\":$isLike,\"likeCount\":$likeCount,\"isFavorite\":$isFavorite,\"favoriteCount\":0,\"commentTotal\":0}")

    /**
     * Rows are numbered from [from], so comments(12, 10, 2) gives rows 10 and 11 of 12. pageIndex
     * in the reply is always 0.
     */
    fun comments(total: Int, from: Int, count: Int) = envelope(
        "{\"total\":$total,\"pageIndex\":0,\"pageSize\":10,\"data\":[" +
            (from until from + count).joinToString(",") { "{\"id\":$it,\"addUser\":\"用户$it\",\"addTime\":\"2024-05-20\",\"verifyTime\":\"2024-05-20\",\"content\":\"评论$it\",\"avatar\":\"\"}" } + "]}"
    )

    /** Routes the detail JSON [fixture] at [path] and empty comments and status for content [id]. */
    fun serve(rule: ConfiguredServer, path: String, fixture: String, id: String, likeCount: Int = 0) {
        rule.route(path, rule.fixture(fixture))
        rule.route("/zcms/front/contents/$id/comments", comments(0, 0, 0))
        // The like count reaches the screen through this collect status reply.
        rule.route("/zcms/front/contents/$id/collect", status(likeCount))
    }
}

/** Every request the server has received so far, as "METHOD /path?query". */
fun ConfiguredServer.requests(): List<String> =
    generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.map { "${it.method} ${it.path}" }.toList()
