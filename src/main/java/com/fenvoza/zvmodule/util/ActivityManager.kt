/*
 * Keeps the current Activity behind a weak reference on one shared instance, so holding it here
 * never keeps the Activity alive.
 */
package com.fenvoza.zvmodule.util

import android.app.Activity
import java.lang.ref.WeakReference

class ActivityManager {

    private var sCurrentActivityWeakRef: WeakReference<Activity>? = null

    companion object {
        val instance = ActivityManager()
    }

    var currentActivity: Activity?
        get() {
            // Stays null until the first set, and becomes null again once the Activity is
            // collected.
            var currentActivity: Activity? = null
            sCurrentActivityWeakRef?.let {
                currentActivity = it.get()
            }
            return currentActivity
        }
        set(activity) {
            sCurrentActivityWeakRef = WeakReference(activity)
        }
}
