/*
 * Stand-in for the permission library com.hjq.permissions (not served here): checks and requests
 * runtime permissions through the platform, using a headless platform Fragment for the result.
 */
package com.hjq.permissions

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings

class XXPermissions private constructor(private val activity: Activity) {
    private var permissions: Array<String> = emptyArray()
    private var constant = false

    /** Asks again for what was denied, until it is granted or may no longer be asked for. */
    fun constantRequest() = apply { constant = true }

    fun permission(permissions: Array<String>) = apply { this.permissions = permissions }

    /**
     * With an empty permission list this stub reports everything granted at once, since all() on
     * an empty array is true, whereas the library reads the permissions from the manifest. Special
     * permissions such as overlay or install are requested here like runtime ones, where the
     * library opens their settings screens.
     */
    fun request(callback: OnPermission) {
        if (permissions.all { isGranted(activity, it) }) {
            callback.hasPermission(permissions.toMutableList(), true)
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.constant = constant
        fragment.callback = callback
        @Suppress("DEPRECATION")
        activity.fragmentManager.beginTransaction().add(fragment, RequestFragment::class.java.name).commitAllowingStateLoss()
    }

    @Suppress("DEPRECATION", "OverridingDeprecatedMember")
    class RequestFragment : Fragment() {
        internal var permissions: Array<String> = emptyArray()
        internal var constant = false
        internal var callback: OnPermission? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A fragment brought back after the activity was recreated has no caller left.
            if (callback == null) remove() else requestPermissions(permissions, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val callback = callback ?: return
            val host = activity ?: return
            val granted = this.permissions.filter { isGranted(host, it) }.toMutableList()
            val denied = this.permissions.filterNot { it in granted }.toMutableList()
            val never = denied.any { !shouldShowRequestPermissionRationale(it) }
            if (denied.isNotEmpty() && constant && !never) {
                requestPermissions(denied.toTypedArray(), REQUEST_CODE)
                return
            }
            remove()
            if (granted.isNotEmpty() || denied.isEmpty()) callback.hasPermission(granted, denied.isEmpty())
            if (denied.isNotEmpty()) callback.noPermission(denied, never)
        }

        private fun remove() {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x5E7

        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)

        /** Opens this app's details screen in the system settings. */
        @JvmStatic
        fun gotoPermissionSettings(context: Context) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        private fun isGranted(context: Context, permission: String) =
            Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }
}
