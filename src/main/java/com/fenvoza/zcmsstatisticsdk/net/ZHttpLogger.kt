/*
 * Passes each HttpLoggingInterceptor line to ZSLog, so network logs print only when the SDK is in
 * debug mode.
 */
package com.fenvoza.zcmsstatisticsdk.net

import com.fenvoza.zcmsstatisticsdk.util.ZSLog
import okhttp3.logging.HttpLoggingInterceptor

/**
 * 网络日志输出到SDK日志
 */
class ZHttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        ZSLog.log(message)
    }
}
