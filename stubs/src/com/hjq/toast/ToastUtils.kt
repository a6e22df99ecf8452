/*
 * Stand-in for the toast library com.hjq.toast (not served by any registry here):
 * init(Application) and show(CharSequence), on the platform's Toast.
 */
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {
    private var app: Application? = null

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    /**
     * Shows [text] on the main thread; does nothing before [init] or for empty text.
     */
    @JvmStatic
    fun show(text: CharSequence?) {
        val context = app ?: return
        if (text.isNullOrEmpty()) return
        val post = Runnable { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) post.run() else Handler(Looper.getMainLooper()).post(post)
    }
}
