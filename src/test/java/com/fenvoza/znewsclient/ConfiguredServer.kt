package com.fenvoza.znewsclient

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * MockWebServer at the address the build configures for the API host (BuildConfig.API_HOST),
 * answering each path with the body routed to it (fixtures under src/test/resources/fixtures).
 */
class ConfiguredServer : ExternalResource() {
    /**
     * One server per test, started in before and shut down in after.
     */
    val server = MockWebServer()
    private val routes = HashMap<String, String>()
    private val answers = HashMap<String, (RecordedRequest) -> String>()

    fun route(path: String, body: String) {
        routes[path] = body
    }

    /**
     * Answers a path with a body made from each request (e.g. from its query).
     */
    fun route(path: String, answer: (RecordedRequest) -> String) {
        answers[path] = answer
    }

    /**
     * A fixture with its links ({host}) pointing at this server.
     */
    fun fixture(name: String): String =
        javaClass.getResource("/fixtures/$name")!!.readText().replace("{host}", BuildConfig.API_HOST)

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                // Matching is on the path only, so query strings are ignored. A fixed body wins
                // over an answer function on the same path, and any other path gets 404.
                val body = routes[path] ?: answers[path]?.invoke(request) ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(body)
            }
        }
        val url = BuildConfig.API_HOST.toHttpUrl()
        // Binds the exact host and port of API_HOST so the app's client reaches it unchanged;
        // start fails if that port is in use.
        server.start(InetAddress.getByName(url.host), url.port)
    }

    override fun after() = server.shutdown()
}

/**
 * Runs the main looper until [done] holds, letting background requests finish in between.
 */
fun waitUntil(done: () -> Boolean) {
    // At most 100 rounds with a 50 ms sleep, about 5 s; it returns without failing, so callers
    // assert afterwards.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    // A last idle delivers work that finished during the final sleep.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Pulls a refresh layout up past its footer, which loads more unless it has no more data.
 */
fun pullUp(layout: ViewGroup) {
    shadowOf(Looper.getMainLooper()).idle()
    val t = SystemClock.uptimeMillis()
    // All events are at x 100 and y runs from 300 to -200, a 500 px upward drag.
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_MOVE to 0f,
        MotionEvent.ACTION_MOVE to -200f, MotionEvent.ACTION_UP to -200f)) {
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }
}

/**
 * The footer line of a refresh layout (its last text child).
 */
fun footer(layout: ViewGroup) = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<TextView>().last().text.toString()
