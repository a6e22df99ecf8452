/*
 * Base application that sets up the toast library, exposes itself through a static context, and
 * installs MultiDex before onCreate runs.
 */
package com.fenvoza.zvmodule.base

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.hjq.toast.ToastUtils

abstract class BaseApp : Application() {
    override fun onCreate() {
        super.onCreate()
        ToastUtils.init(this)
        context = this
    }

        companion object {
        var context: Application? = null
        fun requireContext(): Context {
            // Throws NullPointerException if called before onCreate has stored the application.
            return context!!
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }
}
