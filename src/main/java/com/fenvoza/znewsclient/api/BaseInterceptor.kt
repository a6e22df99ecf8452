/*
 * Adds shared headers to each request it intercepts, then passes the request down the OkHttp
 * chain. An Authorization header carrying the stored user token is added only when the token is
 * non-empty, and a deviceinfo header is added only when the device JSON is non-empty. Fixed JSON
 * content-type and keep-alive headers are always added, and the method, body and URL are copied
 * from the original request.
 */
package com.fenvoza.znewsclient.api

import com.fenvoza.znewsclient.util.DeviceUtils
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.util.UIUtils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 基本网络拦截,添加Tocken、DeviceInfo
 */
class BaseInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val request: Request
        val httpUrl = originalRequest.url
            .newBuilder()
            .build()
        val builder = originalRequest.newBuilder()
        //判断是否有usertoken
        if (!SPUtils.userToken.isNullOrEmpty())
            // addHeader appends rather than replaces, so a header of the same name already on the
            // request stays and this value is sent alongside it.
            builder.addHeader("Authorization", SPUtils.userToken!!)
        if (!DeviceUtils.getDeviceUtils(UIUtils.context).deviceJson.isNullOrEmpty())
            builder.addHeader(
                "deviceinfo",
                DeviceUtils.getDeviceUtils(UIUtils.context).deviceJson!!
            )
        builder.addHeader("Content-Type", "application/json;charset=UTF-8")
            .addHeader("Connection", "keep-alive")
        request = builder
            .method(originalRequest.method, originalRequest.body)
            .url(httpUrl)
            .build()
        return chain.proceed(request)
    }
}
