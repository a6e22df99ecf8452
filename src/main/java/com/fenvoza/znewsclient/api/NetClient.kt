/*
 * Builds the Retrofit service for the app. The OkHttp client adds the shared header interceptor to
 * each request, logs full bodies in debug builds with the Authorization header hidden, and uses
 * 30-second connect, read and write timeouts. Retrofit wraps that client with scalar and Gson
 * converters.
 */
package com.fenvoza.znewsclient.api

import com.google.gson.GsonBuilder
import com.fenvoza.znewsclient.BuildConfig

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object NetClient {
    private const val TIME_OUT = 30
    /**
     * This is a custom getter, so each access builds a new Retrofit, OkHttpClient and service
     * instead of reusing them. Callers that keep the returned service avoid that rebuild.
     */
    val api: NetApiService
        get() {
            // Converter order matters. The scalars converter goes first but only handles String
            // and primitive types, so bean responses fall through to Gson.
            return Retrofit.Builder()
                .baseUrl(RequestUrls.BASE_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .client(okHttpClient)
                .build()
                .create(NetApiService::class.java)
        }

    private val okHttpClient: OkHttpClient
        get() {
            val builder = OkHttpClient.Builder()
            /*
            设置自定义拦截器，为每个请求添加公共请求头。
             */
            builder.addInterceptor(BaseInterceptor())
            /*
            添加日志的拦截器
             */
            if (BuildConfig.DEBUG) {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                loggingInterceptor.redactHeader("Authorization")
                builder.addInterceptor(loggingInterceptor)
            }
            builder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            builder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            builder.writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

            return builder.build()

        }
}
