/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): its error log.
 */
package com.umeng.socialize.utils

import android.util.Log

object SLog {
    @JvmStatic
    fun error(t: Throwable) {
        Log.e("UMSocialize", t.toString(), t)
    }
}
