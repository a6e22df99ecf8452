/*
 * Stand-in for the push service cn.jpush.android.api (JPush, not served here, not rebuilt):
 * no push arrives; it only keeps whether push is stopped.
 */
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context) {}

    @JvmStatic
    fun stopPush(context: Context) = setStopped(context, true)

    @JvmStatic
    fun resumePush(context: Context) = setStopped(context, false)

    private fun setStopped(context: Context, stopped: Boolean) {
        context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit().putBoolean("stopped", stopped).apply()
    }
}
