/*
 * Collects device and app facts into a string map for the statistics SDK. The private constructor
 * wraps the Application, and every getDeviceParams call reads display metrics, build fields, the
 * package version and the current connection type afresh.
 */
package com.fenvoza.zcmsstatisticsdk.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

/**
 * 设备及应用信息，作为统计参数随每次统计上报
 */
class ZSDeviceUtils private constructor(private val app: Application) {

    companion object {
        fun getDeviceUtils(app: Application): ZSDeviceUtils = ZSDeviceUtils(app)
    }

    fun getDeviceParams(): Map<String, String> {
        val metrics = app.resources.displayMetrics
        // A missing package or a null versionName gives an empty AppVersion instead of an
        // exception.
        val appVersion = try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        return hashMapOf(
            "OS" to "Android",
            "OSVersion" to Build.VERSION.RELEASE,
            "Brand" to Build.BRAND,
            "Model" to Build.MODEL,
            "Screen" to "${metrics.widthPixels}x${metrics.heightPixels}",
            "Network" to network(),
            "AppPackage" to app.packageName,
            "AppVersion" to appVersion
        )
    }

    @Suppress("DEPRECATION")
    private fun network(): String {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        // No active network, or one that is not connected, gives "None"; a null type name gives
        // "Unknown".
        return if (info == null || !info.isConnected) "None" else info.typeName ?: "Unknown"
    }
}
