/*
 * Wraps either a plain message or a caught throwable as an exception whose errorMsg holds a short
 * fixed Chinese message. When built from a throwable, that message is chosen by the throwable's
 * type.
 */
package com.fenvoza.zvmodule.net.exception

import com.google.gson.JsonParseException
import com.fenvoza.zvmodule.util.LogUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException

class NetException : Exception {
    var errorMsg: String?

    constructor(error: String?) : super(error) {
        errorMsg = error
    }

    constructor(throwable: Throwable) : super(throwable) {
        // super still stores the cause, but errorMsg holds the mapped text rather than the cause's
        // own message.
        errorMsg = parseError(throwable)
    }

    private fun parseError(throwable: Throwable): String {
        return when (throwable) {
            is ConnectException -> {
                "网络错误"
            }
            is UnknownHostException -> {
                "无网络连接"
            }
            is JsonParseException, is JSONException -> {
                "解析错误"
            }

            is SocketTimeoutException -> {
                "连接超时"
            }
            else -> {
                // Only unmatched types are logged, with their full toString.
                LogUtils.e(throwable.toString())
                "其他错误"
            }
        }
    }
}
