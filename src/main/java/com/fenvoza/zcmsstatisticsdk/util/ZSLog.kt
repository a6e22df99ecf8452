/*
 * Writes SDK lines to Logcat under one fixed tag, and only while ZCMSStatisticSDK.instance reports
 * debug mode.
 */
package com.fenvoza.zcmsstatisticsdk.util

import android.util.Log
import com.fenvoza.zcmsstatisticsdk.ZCMSStatisticSDK

/**
 * SDK日志，仅在Debug模式下输出
 */
object ZSLog {
    private const val TAG = "ZCMSStatisticSDK"

    fun log(msg: String) {
        if (ZCMSStatisticSDK.instance.isDebug) Log.d(TAG, msg)
    }
}
