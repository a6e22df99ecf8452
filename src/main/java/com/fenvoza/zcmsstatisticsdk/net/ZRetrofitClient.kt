/*
 * Builds one shared Retrofit service for the statistic API. Its OkHttp client logs through
 * ZHttpLogger, at body level in debug mode and basic level otherwise. It uses 30-second connect
 * and read timeouts and a 600-second write timeout. The debug flag and base host are read once,
 * when the singleton is created, so later changes to either do not reach it.
 */
package com.fenvoza.zcmsstatisticsdk.net

import com.fenvoza.zcmsstatisticsdk.ZCMSStatisticConfig
import com.fenvoza.zcmsstatisticsdk.ZCMSStatisticSDK
import com.fenvoza.zcmsstatisticsdk.net.api.ZRequestApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class ZRetrofitClient private constructor() {
    /**
     * Built during construction. Retrofit rejects a base URL that is empty or whose path lacks a
     * trailing '/', which makes creating the singleton fail.
     */
    val service: ZRequestApi = getService(ZRequestApi::class.java)

    private fun getClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val logger = HttpLoggingInterceptor(ZHttpLogger())
        if (ZCMSStatisticSDK.instance.isDebug) {
            logger.level = HttpLoggingInterceptor.Level.BODY
        } else {
            logger.level = HttpLoggingInterceptor.Level.BASIC
        }

        builder.addInterceptor(logger)
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIME_OUT.toLong(), TimeUnit.SECONDS)
        return builder.build()
    }

    private fun <S> getService(serviceClass: Class<S>): S {
        return Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ZCMSStatisticConfig.instance.baseHost)
            .build()
            .create(serviceClass)
    }

    companion object {
        private const val TIME_OUT = 30
        private const val READ_TIME_OUT = 30
        private const val WRITE_TIME_OUT = 600

        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = ZRetrofitClient()
    }

}
