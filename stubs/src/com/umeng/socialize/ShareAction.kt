/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): hands the
 * text, title and link to the system share sheet, whatever the platform asked for.
 */
package com.umeng.socialize

import android.app.Activity
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

class ShareAction(private val activity: Activity) {
    private var text: String? = null
    private var web: UMWeb? = null
    private var platform: SHARE_MEDIA? = null
    private var callback: UMShareListener? = null

    fun withText(text: String?) = apply { this.text = text }

    fun withMedia(web: UMWeb?) = apply { this.web = web }

    fun setPlatform(platform: SHARE_MEDIA?) = apply { this.platform = platform }

    fun setCallback(callback: UMShareListener?) = apply { this.callback = callback }

    /**
     * Opens the system chooser for any platform; the real ShareAction shares straight to that
     * platform.
     */
    fun share() {
        callback?.onStart(platform)
        try {
            val body = listOfNotNull(text ?: web?.title, web?.url).filter { it.isNotEmpty() }.joinToString("\n")
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, body)
            web?.title?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
            activity.startActivity(Intent.createChooser(send, null))
            callback?.onResult(platform)
        } catch (e: Exception) {
            callback?.onError(platform, e)
        }
    }
}
