/*
 * Builds a TLS SSLSocketFactory around TrustAllManager, whose checks return without inspecting the
 * chain and whose accepted-issuer list is empty; TrustAllHostnameVerifier returns true for every
 * host name.
 */
package com.fenvoza.znewsclient.util

import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * 信任所有证书的 SSLSocketFactory，供音频播放的 HttpsURLConnection 使用
 */
object SSLSocketFactoryUtils {
    fun createSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, and SecureRandom seeds the
        // context.
        context.init(null, arrayOf(TrustAllManager()), SecureRandom())
        return context.socketFactory
    }

    class TrustAllManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    class TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String?, session: SSLSession?): Boolean = true
    }
}
