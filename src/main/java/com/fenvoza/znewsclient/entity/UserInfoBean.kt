/*
 * Holds a user's account data: an access token with its expiry, contact details, names and IDs,
 * plus a nested CollectDataBean; level, score, syncLogin and url are typed Any.
 */
package com.fenvoza.znewsclient.entity

data class UserInfoBean(
    val access_token: String,
    val email: String,
    val mobile: String,
    val expires_in: Int,
    val level: Any,
    val logoFile: String,
    val realName: String,
    val nickName: String,
    val score: Any,
    val syncLogin: Any,
    val url: Any,
    val userID: Int,
    val gender: String,
    val userName: String,
    val verifyCode: Int,
    val collectData: CollectDataBean
)
