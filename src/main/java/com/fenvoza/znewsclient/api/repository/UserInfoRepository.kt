/*
 * Wraps three member-account network calls: fetching the profile, uploading an avatar and updating
 * profile fields. Each is a suspend function that runs a NetClient.api call inside a request
 * helper inherited from ZRepository. Every call sends a siteID, which is SPUtils.siteId, or
 * RequestUrls.SITE_ID when that is null.
 */
package com.fenvoza.znewsclient.api.repository

import com.fenvoza.znewsclient.api.NetClient
import com.fenvoza.znewsclient.api.RequestUrls
import com.fenvoza.znewsclient.entity.UploadAvatorResult
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.znewsclient.util.RetrofitRequestBodyUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository
import java.io.File

class UserInfoRepository : ZRepository() {
    suspend fun getMemberInfo(): BaseResponse<UserInfoBean> = apiNormalRequest {
        // loadCollect is always sent as the string "true" alongside the site id.
        NetClient.api.getMemberInfo(
            mapOf(
                "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID),
                "loadCollect" to "true"
            )
        )
    }

    suspend fun uploadAvatar(imgFile: File?): BaseResponse<UploadAvatorResult> =
        apiNormalRequest {
            NetClient.api.uploadAvatar(
                RetrofitRequestBodyUtil.getRequestBodyMap(
                    mapOf(
                        "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID),
                        "file" to imgFile
                    )
                )
            )
        }

    /**
     * Unlike the other two calls, this one goes through apiSpecialRequest and returns an untyped
     * BaseResponse<Any>.
     */
    suspend fun updateMemberInfo(
        nick: String?,
        sex: String?,
        mobile: String?,
        email: String?
    ): BaseResponse<Any> =
        apiSpecialRequest {
            // Null arguments are sent as empty strings rather than omitted. For gender, "男"
            // becomes "M" and any other non-null value becomes "F", so only a null sex sends an
            // empty gender.
            NetClient.api.updateMemberInfo(
                mapOf(
                    "email" to (email ?: ""),
                    "gender" to (sex?.let { if (it == "男") "M" else "F" } ?: ""),
                    "mobile" to (mobile ?: ""),
                    "nickName" to (nick ?: ""),
                    "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
                )
            )
        }
}
