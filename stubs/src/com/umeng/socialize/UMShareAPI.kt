/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): shares go
 * through the system share sheet, so no activity result is waited for.
 */
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    companion object {
        private val instance = UMShareAPI()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun get(context: Context) = instance
    }
}
