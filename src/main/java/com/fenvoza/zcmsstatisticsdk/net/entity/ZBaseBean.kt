/*
 * Generic response envelope parsed by Gson. Status, message and data accept capitalised or
 * lower-case keys, and data stays null when absent.
 */
package com.fenvoza.zcmsstatisticsdk.net.entity

import com.google.gson.annotations.SerializedName

data class ZBaseBean<T>(
    @SerializedName("Status", alternate = ["status"]) val status: String,
    @SerializedName("Message", alternate = ["message"]) val message: String,
    @SerializedName("Data", alternate = ["data"]) val data: T? = null,
    val loginExpired: Int = 0,
    val otherDeviceLogin: Int = 0,
)
