package com.fenvoza.znewsclient

import java.net.InetAddress
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource

/**
 * MockWebServer at the address the build configures for the API host (BuildConfig.API_HOST).
 */
class ConfiguredServer : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        val url = BuildConfig.API_HOST.toHttpUrl()
        server.start(InetAddress.getByName(url.host), url.port)
    }

    override fun after() = server.shutdown()
}
