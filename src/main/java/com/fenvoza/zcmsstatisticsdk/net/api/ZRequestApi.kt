/*
 * One suspend GET whose URL is passed per call, sending the options map as query parameters.
 */
package com.fenvoza.zcmsstatisticsdk.net.api

import com.fenvoza.zcmsstatisticsdk.net.entity.ZBaseBean
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ZRequestApi {

    @GET
    suspend fun addStatistic(
        @Url url: String,
        @QueryMap options: Map<String, String>
    ): ZBaseBean<out Any>
}
