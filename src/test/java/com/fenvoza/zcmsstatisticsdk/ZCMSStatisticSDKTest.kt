/*
 * Robolectric tests that run the statistics SDK against the ConfiguredServer rule's MockWebServer.
 * setUp gives the shared instance a site id, a base URL and a key, and answers the dealer endpoint
 * with success. Each test makes one or more SDK calls and then reads back the recorded request
 * through sent(), checking its query parameters. Two tests build separate instances to check
 * cancel and the uninitialised paths apart from the shared one. enterPage and leavePage share a
 * timer (triggerLastTime), and the tests read and set it between calls.
 */
package com.fenvoza.zcmsstatisticsdk

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.fenvoza.zcmsstatisticsdk.util.ZEncryptUtil
import com.fenvoza.znewsclient.BuildConfig
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.waitUntil
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ZCMSStatisticSDKTest {
    /**
     * Starts the server before each test and shuts it down after.
     */
    @get:Rule
    val rule = ConfiguredServer()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val sdk = ZCMSStatisticSDK.instance

    @Before
    fun setUp() {
        // The trailing slash matters: the SDK resolves "front/stat/dealer" against this base.
        // Every request is then expected to carry SiteID=site7.
        ZCMSStatisticConfig.instance.config("site7", BuildConfig.API_HOST + "/")
        // After init, appKey holds the key in encrypted form. The chn parameter carries that
        // encrypted value.
        sdk.init(app, "appkey", true)
        // Every statistic goes to this one path, so a success answer here serves all tests.
        rule.route("/front/stat/dealer", """{"Status":"1","Message":"ok","Data":{}}""")
    }

    /**
     * Idling the main looper first lets queued SDK work send its request. Waiting up to 5 s covers
     * the request from the background. Idling again lets the response callback run on the main
     * thread. The result is null when nothing arrives in time.
     */
    private fun sent(): RecordedRequest? {
        shadowOf(Looper.getMainLooper()).idle()
        return rule.server.takeRequest(5, TimeUnit.SECONDS)?.also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Returns the decoded query value, or null when the parameter is absent.
     */
    private fun RecordedRequest.param(name: String) = requestUrl!!.queryParameter(name)

    @Test
    fun initEncryptsTheKeyWithATimestamp() {
        // Decrypting the stored key gives back the plain key followed by an underscore and a run
        // of digits.
        val key = ZEncryptUtil.decryptAES(sdk.appKey!!)
        // The decrypted key is the failure message, so a mismatch shows what was actually stored.
        assertTrue(key, key!!.matches(Regex("appkey_\\d+")))
    }

    @Test
    fun addStatisticSendsDeviceSiteKeyAndCallerParams() {
        // The caller's map entries are sent unchanged as query parameters, alongside the SDK's own
        // fields.
        sdk.addStatistic(app, hashMapOf("page" to "home", "Event" to "Click"))
        val req = sent()!!
        assertEquals("/front/stat/dealer", req.requestUrl!!.encodedPath)
        assertEquals("home", req.param("page"))
        assertEquals("Click", req.param("Event"))
        assertEquals("site7", req.param("SiteID"))
        assertEquals(sdk.appKey, req.param("chn"))
        assertEquals("Android", req.param("OS"))
    }

    @Test
    fun enterThenLeavePageMeasuresTheStay() {
        // Entering sends a KeepAlive event with the title. The page parameter is the context's
        // class name, here the application class.
        sdk.enterPage(app, "要闻")
        val enter = sent()!!
        assertEquals("KeepAlive", enter.param("Event"))
        assertEquals("要闻", enter.param("Title"))
        assertEquals(app.javaClass.name, enter.param("page"))
        // No clock time passes between enter and leave under Robolectric, so the measured stay is
        // "0". Type comes back as Article even though it is not passed.
        sdk.leavePage(app, "001", "42", title = "标题")
        val leave = sent()!!
        assertEquals("Unload", leave.param("Event"))
        assertEquals("0", leave.param("StickTime"))
        assertEquals("001", leave.param("CatalogInnerCode"))
        assertEquals("42", leave.param("LeafID"))
        assertEquals("Article", leave.param("Type"))
    }

    @Test
    fun leaveResponseAfterTheNextEnterKeepsItsTimer() {
        // Checks that the response to one leave, arriving after the next enter, does not wipe the
        // timer that this newer enter started.
        sdk.enterPage(app, "要闻")
        assertNotNull(sent())
        sdk.leavePage(app)
        sdk.enterPage(app, "视频")
        // The Unload and the KeepAlive may reach the server in either order, so they are compared
        // as a set.
        assertEquals(setOf("Unload", "KeepAlive"), setOf(sent()!!.param("Event"), sent()!!.param("Event")))
        // Waits until the SDK logs that it has handled the first leave's response, so that this
        // handling has run before the second leave.
        waitUntil { ShadowLog.getLogsForTag("ZCMSStatisticSDK").any { it.msg.startsWith("leavePage  result") } }
        sdk.leavePage(app)
        // A StickTime of "0" instead of none shows the second enter's timer survived. Compare
        // leaving with no enter at all, which sends no StickTime.
        assertEquals("0", sent()!!.param("StickTime"))
    }

    @Test
    fun leaveWithoutEnterSendsNoStickTime() {
        // -1 puts the SDK in the state of no page entered. Leaving from there sends neither
        // StickTime nor LeafID.
        sdk.triggerLastTime = -1
        sdk.leavePage(app)
        val leave = sent()!!
        assertEquals("Unload", leave.param("Event"))
        assertNull(leave.param("StickTime"))
        assertNull(leave.param("LeafID"))
    }

    @Test
    fun catalogAndContentStatistics() {
        sdk.addCatalogStat("002")
        assertEquals("002", sent()!!.param("CatalogInnerCode"))
        sdk.addContentStat("002", "77", "Video", "视频")
        val content = sent()!!
        assertEquals("77", content.param("LeafID"))
        assertEquals("Video", content.param("Type"))
        assertEquals("视频", content.param("Title"))
        // Content statistics carry no Event parameter, unlike the enter and leave calls.
        assertNull(content.param("Event"))
    }

    @Test
    fun cancelDropsPendingButNotLaterStatistics() {
        sdk.addCatalogStat("003")
        // Each sent() takes one request off the server queue, so later checks see only newer
        // requests.
        assertNotNull(sent())
        // A separate instance, so that its cancel cannot touch the shared one.
        val other = ZCMSStatisticSDK()
        other.init(app, "appkey", true)
        other.addCatalogStat("004")
        assertNotNull(sent())
        other.addCatalogStat("005")
        // 005 is still queued when cancel runs, because the main looper has not been idled since
        // it was added.
        other.cancel()
        other.addCatalogStat("006")
        // The server returns requests in arrival order, so 006 coming first shows 005 was never
        // sent.
        assertEquals("006", sent()!!.param("CatalogInnerCode"))
        // Nothing else arrives, which confirms 005 was dropped and not just delayed.
        assertNull(rule.server.takeRequest(1, TimeUnit.SECONDS))
    }

    @Test
    fun emptyKeyRefusesWithToastAndUninitialisedSdkSendsNothing() {
        val empty = ZCMSStatisticSDK()
        // An empty key makes init fail. The failure shows as a toast when the instance is next
        // used.
        empty.init(app, "", true)
        empty.enterPage(app)
        assertEquals("SDK初始化失败！请检查配置项", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        // The instance refused by init sends nothing within a second.
        assertNull(rule.server.takeRequest(1, TimeUnit.SECONDS))

        // An instance that was never initialised also sends nothing.
        ZCMSStatisticSDK().addCatalogStat("006")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(rule.server.takeRequest(1, TimeUnit.SECONDS))
    }
}
