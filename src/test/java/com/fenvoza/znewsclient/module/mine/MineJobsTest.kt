/*
 * Robolectric tests of the Mine tab and the screens it opens: favourites, likes, history,
 * settings, logout, mobile change, profile edit, avatar upload, about, and two extra screens.
 * @Before stores a token in SPUtils, so screens treat the user as logged in unless a test clears
 * it. Endpoints are answered through ConfiguredServer routes, using JSON built by member() and
 * page(). Helpers lay out lists, pull them up for more pages, and tap rows. Afterwards requests()
 * drains the server's recorded requests in arrival order, so a test can assert the exact sequence
 * a screen sent.
 */
package com.fenvoza.znewsclient.module.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.module.main.MainActivity
import com.fenvoza.znewsclient.module.mine.activity.AboutUsActivity
import com.fenvoza.znewsclient.module.mine.activity.ChangeMobileActivity
import com.fenvoza.znewsclient.module.mine.activity.CollectActivity
import com.fenvoza.znewsclient.module.mine.activity.EditUserInfoActivity
import com.fenvoza.znewsclient.module.mine.activity.LikeActivity
import com.fenvoza.znewsclient.module.mine.activity.LookHistoryActivity
import com.fenvoza.znewsclient.module.mine.activity.NotifyActivity
import com.fenvoza.znewsclient.module.mine.activity.SettingActivity
import com.fenvoza.znewsclient.module.mine.activity.UserInfoActivity
import com.fenvoza.znewsclient.module.stat.activity.LoginActivity
import com.fenvoza.znewsclient.module.topic.activity.TopicDetailActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.pullUp
import com.fenvoza.znewsclient.waitUntil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Mine page (J37) and the screens under it (J38-J45), plus the placeholder screens (J47).
 */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    @get:Rule
    val rule = ConfiguredServer()
    /**
     * The Robolectric application, used to build explicit intents and to reach cacheDir and shared
     * preferences.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val ok = """{"status":"1","message":"操作成功","data":null}"""

    /**
     * The counts 3, 5 and 7 and the mobile number are what the Mine page and the profile save are
     * expected to show and reuse.
     */
    private fun member(nick: String) = """{"status":"1","message":"","data":{"access_token":"tk","mobile":"13800000001","email":"",
        "nickName":"$nick","gender":"M","logoFile":"","collectData":{"favoriteCount":3,"browseCount":5,"likeCount":7}}}"""

    /** A page of [size] articles out of [total], as the member list endpoints answer. */
    private fun page(size: Int, total: Int) = """{"status":"1","message":"","data":{"total":$total,"data":[""" +
        (1..size).joinToString(",") { """{"id":$it,"title":"新闻$it","contentType":"Article"}""" } + "]}}"

    /**
     * Runs before each test. Only the token is stored, which is enough for screens to act as
     * logged in.
     */
    @Before
    fun logIn() {
        SPUtils.userInfo = """{"access_token":"tk"}"""
    }

    /**
     * Defaults to an explicit intent for the class. setup() takes the activity through resume
     * before it is returned.
     */
    private fun <T : Activity> start(c: Class<T>, intent: Intent = Intent(app, c)): T =
        Robolectric.buildActivity(c, intent).setup().get()

    /**
     * Depth-first pre-order list of a view and all its descendants.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * True only for a shown TextView whose text equals s exactly.
     */
    private fun shows(a: Activity, s: String) = views(a.window.decorView).any { it is TextView && it.isShown && it.text.toString() == s }
    /**
     * Throws NoSuchElementException if the latest dialog has no view with that id.
     */
    private fun dialogView(id: Int) = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it.id == id }
    /**
     * Assumes the latest dialog is a MaterialDialog and clicks its positive button.
     */
    private fun confirmDialog() = (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
    /**
     * Keeps taking requests until a 200 ms poll comes back empty. This drains everything recorded
     * so far, so a second call sees only later requests.
     */
    private fun requests(): List<RecordedRequest> = generateSequence { rule.server.takeRequest(200, TimeUnit.MILLISECONDS) }.toList()
    /**
     * The adapter's item count, not the number of laid-out rows.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    /** Answers [path] with a page of 20 out of 22, failing the first request for page 1. */
    private fun pagesFailingOnce(path: String) {
        // Captured by the route lambda, so only the very first page-1 request fails. For example,
        // pageIndex 0 gets 20 of 22, the first pageIndex 1 gets status 0 with "加载失败", and the next
        // pageIndex 1 gets 20 again, making 40 rows.
        var failed = false
        rule.route(path) { if (it.requestUrl!!.queryParameter("pageIndex") == "1" && !failed) { failed = true
            """{"status":"0","message":"加载失败","data":null}""" } else page(20, 22) }
    }

    /** A failed load-more is shown, and the next pull asks for the same page again. */
    private fun pullFailsThenLoads(a: Activity) {
        // The first pull hits the failing page-1 answer and toasts its message.
        pullUpAtEnd(a)
        waitUntil { ShadowToast.getTextOfLatestToast() == "加载失败" }
        pullUpAtEnd(a)
        // Reaching 40 rows proves the second pull asked for page 1 again instead of moving on to
        // page 2.
        waitUntil { rows(a) == 40 }
    }

    /** Lays the list out on a phone-sized screen and taps the button labelled [label] in its first row. */
    private fun tapInFirstRow(a: Activity, label: String) {
        // Scrolling to the top first makes the first row child 0 after layout.
        a.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        val root = a.window.decorView
        // Measures and lays out the window at 720 x 1440 so the RecyclerView creates its row
        // views. Without this, getChildAt(0) can be null.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1440)
        val row = a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // Throws if the first row has no TextView with exactly this label.
        views(row).first { it is TextView && it.text.toString() == label }.performClick()
    }

    /** Scrolls the list to its end and pulls it up, which makes the refresh layout ask for the next page. */
    private fun pullUpAtEnd(a: Activity) {
        // Brings the last adapter item into view, so the refresh layout sees the list at its end.
        a.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(rows(a) - 1)
        // Advancing the clock by 100 ms lets the scroll settle before the touch events.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        pullUp(a.findViewById(R.id.refreshLayout))
    }

    @Test
    fun j37MineShowsLoginPromptThenMemberInfoOnLoginEvent() {
        // An empty userInfo means logged out, overriding the token set in @Before.
        SPUtils.userInfo = ""
        rule.route("/zcms/front/member/info", member("小明"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Tapping the nav item's view switches to the Mine tab.
        main.findViewById<View>(R.id.navigation_mine).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.findViewById<View>(R.id.tvUserName).isShown)
        assertEquals("立即登录", text(main, R.id.tvUserName))
        assertEquals("登录访问更多内容", text(main, R.id.tvUserIntro))
        // While logged out, opening favourites leads to LoginActivity instead.
        main.findViewById<View>(R.id.llCollect).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        SPUtils.userInfo = """{"access_token":"tk"}"""
        // With a token stored, posting the event with type 100 makes the Mine page fetch member
        // info, and the name 小明 then appears.
        EventBus.getDefault().post(BaseEvent(100))
        waitUntil { text(main, R.id.tvUserName) == "小明" }
        // favoriteCount, browseCount and likeCount fill the collect, history and like counters in
        // that order.
        assertEquals(listOf("3", "5", "7"), listOf(R.id.tvCollectCount, R.id.tvHistoryCount, R.id.tvLikeCount).map { text(main, it) })
        // Loading member info also stores the mobile number in SPUtils.
        assertEquals("13800000001", SPUtils.mobile)
        main.findViewById<View>(R.id.llLike).performClick()
        assertEquals(LikeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Destroying the activity ends its life before the next test runs.
        controller.destroy()
    }

    @Test
    fun j38FavouritesPageAndRemoveReloadsFirstPage() {
        // Every page answers 20 of 22, except the first page-1 request, which fails.
        pagesFailingOnce("/zcms/front/member/favorites")
        rule.route("/zcms/front/member/favorites/Content/1", """{"status":"1","message":"已取消收藏","data":null}""")
        val a = start(CollectActivity::class.java)
        waitUntil { rows(a) == 20 }
        pullFailsThenLoads(a)
        tapInFirstRow(a, "取消收藏")
        // Waits for both the toast and the list shrinking back to 20. The reload after removal
        // replaces the list rather than appending to it.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已取消收藏" && rows(a) == 20 }
        // Only favourites traffic counts. Each request is reduced to method, path and pageIndex
        // (empty when absent).
        val sent = requests().filter { it.path!!.contains("favorites") }
            .map { it.method + " " + it.requestUrl!!.encodedPath + " " + (it.requestUrl!!.queryParameter("pageIndex") ?: "") }
        // Expected order: page 0, the failed page 1, the retried page 1, DELETE of the tapped item
        // (id 1), then a reload of page 0.
        assertEquals(
            listOf("GET /zcms/front/member/favorites 0", "GET /zcms/front/member/favorites 1", "GET /zcms/front/member/favorites 1",
                "DELETE /zcms/front/member/favorites/Content/1 ", "GET /zcms/front/member/favorites 0"), sent
        )
        assertEquals(20, rows(a))
    }

    @Test
    fun j38FavouritesEmptyPage() {
        // Zero items out of zero makes the list show its empty text.
        rule.route("/zcms/front/member/favorites", page(0, 0))
        val a = start(CollectActivity::class.java)
        waitUntil { shows(a, "暂无内容") }
        assertTrue(shows(a, "暂无内容"))
    }

    @Test
    fun j39LikesRemoveSendsLikeToggleAndReloads() {
        // Same one-failure paging as favourites, on the likes list.
        pagesFailingOnce("/zcms/front/like/member")
        rule.route("/zcms/front/like", """{"status":"1","message":"已取消点赞","data":null}""")
        val a = start(LikeActivity::class.java)
        waitUntil { rows(a) == 20 }
        assertEquals("我的点赞", text(a, R.id.tvTitle))
        pullFailsThenLoads(a)
        tapInFirstRow(a, "取消点赞")
        // requestCount counts every request the server received, including the failed one, so 5
        // means the unlike and its reload have both been sent.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已取消点赞" && rule.server.requestCount == 5 }
        val sent = requests()
        assertEquals(listOf("0", "1", "1"), sent.take(3).map { it.requestUrl!!.queryParameter("pageIndex") })
        // Unliking uses PUT on the like endpoint, with the row's id as likedRefID. It is not a
        // DELETE.
        assertEquals("PUT", sent[3].method)
        assertEquals("1", sent[3].requestUrl!!.queryParameter("likedRefID"))
        assertEquals("0", sent[4].requestUrl!!.queryParameter("pageIndex"))
    }

    @Test
    fun j40HistoryPagesDeletesAndClearsAll() {
        // No failure here: every page answers 20 of 22.
        rule.route("/zcms/front/member/browsehistory", page(20, 22))
        rule.route("/zcms/front/member/browsehistory/Content/1", """{"status":"1","message":"删除成功","data":null}""")
        val a = start(LookHistoryActivity::class.java)
        waitUntil { rows(a) == 20 }
        pullUpAtEnd(a)
        waitUntil { rows(a) == 40 }
        // The per-row delete is expected to send clearAll=false.
        tapInFirstRow(a, "删除")
        waitUntil { ShadowToast.getTextOfLatestToast() == "删除成功" && rows(a) == 20 }
        // Routed empty before clearing all, so the reload after the clear finds nothing and shows
        // the empty text.
        rule.route("/zcms/front/member/browsehistory", page(0, 0))
        // On this screen the right-hand title button clears the whole history.
        a.findViewById<View>(R.id.ivRightSearch).performClick()
        waitUntil { shows(a, "暂无内容") }
        // GET requests are reduced to their pageIndex and DELETE requests to their clearAll value.
        val sent = requests().filter { it.path!!.contains("browsehistory") }.map { it.method + " " + it.requestUrl!!.let { u -> u.queryParameter("pageIndex") ?: u.queryParameter("clearAll") } }
        // Each delete is followed by a reload of page 0.
        assertEquals(listOf("GET 0", "GET 1", "DELETE false", "GET 0", "DELETE true", "GET 0"), sent)
        // Once the list is empty, the clear button is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ivRightSearch).visibility)
    }

    @Test
    fun j41SettingsFontCachePushAndEntries() {
        // The safety answer's hasPassword "Y" is stored as SPUtils.isSetPassword, which the wait
        // just below polls.
        rule.route("/zcms/front/member/safety", """{"status":"1","message":"","data":{"hasPassword":"Y"}}""")
        // 300 × 1024 bytes in the cache dir is shown as "300.00K". After clearing, it is shown as
        // "0K".
        File(app.cacheDir, "img.bin").writeBytes(ByteArray(300 * 1024))
        val a = start(SettingActivity::class.java)
        waitUntil { SPUtils.isSetPassword == "Y" }
        assertEquals("中", text(a, R.id.tvFont))
        a.findViewById<View>(R.id.llFontSize).performClick()
        // Picking 大 in the font dialog shows it at once and stores font size 2.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == "大" }.performClick()
        assertEquals("大", text(a, R.id.tvFont))
        assertEquals(2, SPUtils.fontSize)

        assertEquals("300.00K", text(a, R.id.tvClearCache))
        a.findViewById<View>(R.id.llClearCache).performClick()
        confirmDialog()
        assertEquals("0K", text(a, R.id.tvClearCache))

        val push = a.findViewById<ImageView>(R.id.ivPushSwitch)
        // Push starts switched off. One tap switches it on, both in SPUtils and in the icon.
        assertEquals(R.mipmap.ic_push_close, shadowOf(push.drawable).createdFromResId)
        push.performClick()
        assertTrue(SPUtils.isShowPushNotification)
        assertEquals(R.mipmap.ic_push_open, shadowOf(push.drawable).createdFromResId)
        // getBoolean defaults to true here, so the check also fails if the stopped flag was never
        // written.
        assertFalse(app.getSharedPreferences("jpush_stand_in", 0).getBoolean("stopped", true))

        a.findViewById<View>(R.id.llChangeEmail).performClick()
        // The change-email row opens the change screen with type "email".
        assertEquals("email", shadowOf(a).nextStartedActivity.getStringExtra("type"))
    }

    @Test
    fun logoutClearsUserButKeepsAccountValues() {
        SPUtils.mobile = "13800000001"
        SPUtils.email = "a@b.cn"
        SPUtils.isSetPassword = "Y"
        val seen = mutableListOf<Int>()
        // A local subscriber records every BaseEvent type posted while the logout runs. It is
        // registered before the click and unregistered before the checks.
        val listener = object {
            @Subscribe
            fun on(event: BaseEvent) { seen.add(event.eventType) }
        }
        EventBus.getDefault().register(listener)
        val a = start(SettingActivity::class.java)
        a.findViewById<View>(R.id.ivOutLog).performClick()
        confirmDialog()
        EventBus.getDefault().unregister(listener)
        // Logging out empties the stored user but keeps mobile, email and the password flag.
        assertEquals("", SPUtils.userInfo)
        assertEquals(listOf("13800000001", "a@b.cn", "Y"), listOf(SPUtils.mobile, SPUtils.email, SPUtils.isSetPassword))
        // Two events are posted, 100 then 101, in that order.
        assertEquals(listOf(100, 101), seen)
        assertTrue(a.isFinishing)
    }

    @Test
    fun j42ChangeMobileWithCode() {
        SPUtils.mobile = "13800000001"
        // The SMS answer carries a randomCode. The test enters the same code by hand further down.
        rule.route("/zcms/front/mobileSMS", """{"status":"1","message":"验证码已发送","data":{"randomCode":"123456"}}""")
        rule.route("/zcms/front/member/safety/mobile", """{"status":"1","message":"手机号绑定成功","data":null}""")
        // The "mobile" type makes the screen show the current mobile number and bind a new one.
        val a = start(ChangeMobileActivity::class.java, Intent(app, ChangeMobileActivity::class.java).putExtra("type", "mobile"))
        assertEquals("13800000001", text(a, R.id.tvCurrentContent))
        a.findViewById<EditText>(R.id.etMobile).setText("13900000002")
        a.findViewById<View>(R.id.tvGetCode).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        a.findViewById<EditText>(R.id.etCode).setText("123456")
        a.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil { a.isFinishing }
        val sent = requests()
        // The code request is sent with actionType=bindMobile.
        assertEquals("bindMobile", sent[0].requestUrl!!.queryParameter("actionType"))
        // The bind is a PUT with the new mobile and the code in the query, in that order.
        assertEquals("PUT /zcms/front/member/safety/mobile?mobile=13900000002&code=123456", sent[1].method + " " + sent[1].path)
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j43EditProfileSavesNicknameAndSex() {
        rule.route("/zcms/front/member/info", member("用户1001"))
        val a = start(UserInfoActivity::class.java)
        // Waits for member info to fill in the nickname.
        waitUntil { text(a, R.id.tvNick) == "用户1001" }
        a.findViewById<View>(R.id.tvNick).performClick()
        // The nickname row starts the editor for a result. The editor is built from that same
        // intent, and its result is handed back through receiveResult, because Robolectric does
        // not route results between activities itself.
        val request = shadowOf(a).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditUserInfoActivity::class.java, request.intent).setup().get()
        assertEquals("用户1001", editor.findViewById<EditText>(R.id.etNick).text.toString())
        editor.findViewById<EditText>(R.id.etNick).setText("新的昵称")
        editor.findViewById<View>(R.id.txtRight).performClick()
        shadowOf(a).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        a.findViewById<View>(R.id.tvSex).performClick()
        // Picking women in the sex dialog is expected to send gender F.
        dialogView(R.id.txtWomen).performClick()
        // Member info uses one path for both the GET and the save. It is re-routed only after the
        // initial load, so the save gets the "保存成功" answer.
        rule.route("/zcms/front/member/info", """{"status":"1","message":"保存成功","data":null}""")
        a.findViewById<View>(R.id.txtRight).performClick()
        waitUntil { a.isFinishing }
        // The save is the last PUT among all drained requests.
        val save = requests().last { it.method == "PUT" }
        assertEquals("新的昵称", save.requestUrl!!.queryParameter("nickName"))
        assertEquals("F", save.requestUrl!!.queryParameter("gender"))
        // The mobile number from the loaded member info is sent back with the save.
        assertEquals("13800000001", save.requestUrl!!.queryParameter("mobile"))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nicknameMustBeFourToTwentyCharacters() {
        // Opens the editor for a nickname, types it and presses save, then returns the editor so
        // its state can be checked.
        fun edit(nick: String): Activity {
            val intent = Intent(app, EditUserInfoActivity::class.java).putExtra("type", "nick").putExtra("content", "")
            val editor = start(EditUserInfoActivity::class.java, intent)
            editor.findViewById<EditText>(R.id.etNick).setText(nick)
            editor.findViewById<View>(R.id.txtRight).performClick()
            return editor
        }
        // 3 and 21 characters are refused: the editor stays open and shows the rule toast.
        for (refused in listOf("abc", "a".repeat(21))) {
            assertFalse(edit(refused).isFinishing)
            assertEquals("请按照规则填写昵称", ShadowToast.getTextOfLatestToast())
        }
        // The bounds 4 and 20 are accepted, and the nickname comes back as the "content" extra
        // with RESULT_OK.
        for (taken in listOf("abcd", "a".repeat(20))) {
            val editor = edit(taken)
            assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
            assertEquals(taken, shadowOf(editor).resultIntent.getStringExtra("content"))
        }
    }

    @Test
    fun j44AvatarFromAlbumIsUploadedAndShown() {
        rule.route("/zcms/front/member/info", member("用户1001"))
        rule.route("/zcms/front/member/info/avatar", """{"status":"1","message":"上传成功","data":{"logoFile":"${com.fenvoza.znewsclient.BuildConfig.API_HOST}/avatar/1.png"}}""")
        // Storage permissions are granted first, so choosing the album goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = start(UserInfoActivity::class.java)
        a.findViewById<View>(R.id.ivAvatar).performClick()
        dialogView(R.id.txtAblum).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)

        val cropped = File(app.cacheDir, "crop.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // A cut image with cutPath set. The upload is expected to use this file, named crop.jpg.
        val media = LocalMedia().apply { path = cropped.path; cutPath = cropped.path; isCut = true; mimeType = "image/jpeg" }
        // Delivers the picked image as if the picker had returned it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        waitUntil { ShadowToast.getTextOfLatestToast() == "更换头像成功!" }
        // Expects three requests: the member info load, the avatar upload, and a fetch of the
        // returned logoFile URL from this same server.
        waitUntil { rule.server.requestCount == 3 }
        val sent = requests()
        assertEquals("POST /zcms/front/member/info/avatar", sent[1].method + " " + sent[1].path)
        // The multipart body names the uploaded file crop.jpg.
        assertTrue(sent[1].body.readUtf8().contains("filename=\"crop.jpg\""))
        assertEquals("GET /avatar/1.png", sent[2].method + " " + sent[2].path)
    }

    @Test
    fun j45AboutUsShowsVersionAndOpensBothTexts() {
        val a = start(AboutUsActivity::class.java)
        // The version row shows BuildConfig.VERSION_NAME.
        assertEquals(BuildConfig.VERSION_NAME, text(a, R.id.tvVersionCode))
        a.findViewById<View>(R.id.llUseProtocol).performClick()
        // The protocol rows pass relative paths in the "url" extra.
        assertEquals("zcxy/", shadowOf(a).nextStartedActivity.getStringExtra("url"))
        a.findViewById<View>(R.id.llPricacyProtocol).performClick()
        assertEquals("jslm/ysxy/", shadowOf(a).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun j47PlaceholderScreensStartByExplicitIntent() {
        val notify = start(NotifyActivity::class.java)
        assertEquals("服务通知", text(notify, R.id.tvTitle))
        // The notice list has 21 rows right after setup, with no route set for it.
        assertEquals(21, rows(notify))
        // The topic detail screen stays open even when started with no extras.
        assertFalse(start(TopicDetailActivity::class.java).isFinishing)
    }
}
