/*
 * Gson-mapped server reply that wraps a generic payload together with status, message, paging,
 * login-state and file fields.
 */
package com.fenvoza.zvmodule.net.base

import com.google.gson.annotations.SerializedName

data class BaseResponse<out T>(
    @SerializedName(value = "code", alternate = ["status"])
    val status: String,
    @SerializedName(value = "Message", alternate = ["message"])
    val message: String,
    @SerializedName(value = "list", alternate = ["data"])
    val data: T? = null,
    val loginExpired: Int = 0,
    val otherDeviceLogin: Int = 0,
    val prevPageUrl: String,
    val nextPageUrl: String,
    val pageIndex: Int = 0,
    val pageSize: Int = 0,
    val pageTotal: Int = 0,
    val isMore: Boolean = false,
    val name: String = "",
    val lasttime: Long = 0,
    val filename: String = "",
    val hash: String = "",
)
