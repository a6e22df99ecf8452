/*
 * Serializes ZSDeviceUtils' device map to JSON with Gson when constructed; each getDeviceUtils
 * call makes a new instance, so the device is read again.
 */
package com.fenvoza.znewsclient.util

import android.app.Application
import android.content.Context
import com.fenvoza.zcmsstatisticsdk.util.ZSDeviceUtils
import com.google.gson.Gson

/**
 * 设备信息，以JSON随每个接口请求的deviceinfo头发送
 */
class DeviceUtils private constructor(context: Context) {
    val deviceJson: String? = Gson().toJson(
        ZSDeviceUtils.getDeviceUtils(context.applicationContext as Application).getDeviceParams()
    )

    companion object {
        fun getDeviceUtils(context: Context): DeviceUtils = DeviceUtils(context)
    }
}
