/*
 * Turns each account action (login, registration, code sending, password changes and phone or
 * email binding) into a map of form fields and hands it to the matching NetClient.api call inside
 * ZRepository's apiNormalRequest or apiSpecialRequest wrapper. The repository keeps no state of
 * its own. Its only shared input is SPUtils.siteId, read fresh on every call that sends a siteID,
 * with RequestUrls.SITE_ID used when it is null. Every method is suspend, so it must be called
 * from a coroutine.
 */
package com.fenvoza.znewsclient.api.repository

import com.fenvoza.znewsclient.entity.SMSMessageBean
import com.fenvoza.znewsclient.entity.SafetyBean
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.znewsclient.api.NetClient
import com.fenvoza.znewsclient.api.RequestUrls
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository

class LoginRepository : ZRepository() {
    // 普通登录
    suspend fun normalLogin(userName: String, password: String): BaseResponse<UserInfoBean> = apiNormalRequest {
        // Only the credentials are sent here. Unlike phone login and the registration calls, no
        // siteID field is added.
        NetClient.api.normalLogin(
            mapOf(
                "userName" to userName,
                "password" to password
            )
        )
    }


    // 手机登录
    suspend fun phoneLogin(mobile: String, code: String): BaseResponse<UserInfoBean> = apiNormalRequest {
        // siteID is read from SPUtils on each call, so a site stored later is picked up. If it is
        // null, RequestUrls.SITE_ID is sent instead.
        NetClient.api.phoneLogin(
            mapOf(
                "mobile" to mobile,
                "code" to code,
                "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
            )
        )
    }

    // 手机注册
    suspend fun phoneRegister(userName: String, password: String, code: String) = apiSpecialRequest {
        // The same userName value goes out as both userName and mobile, so the account name is the
        // phone number itself. The return type is whatever apiSpecialRequest infers.
        NetClient.api.phoneRegister(
            mapOf(
                "userName" to userName,
                "password" to password,
                "code" to code,
                "mobile" to userName,
                "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
            )
        )
    }

    // 邮箱注册
    suspend fun emailRegister(userName: String, password: String, code: String) = apiSpecialRequest {
        // Mirrors phone registration, but userName is copied into the email field instead of
        // mobile.
        NetClient.api.emailRegister(
            mapOf(
                "userName" to userName,
                "password" to password,
                "code" to code,
                "email" to userName,
                "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
            )
        )
    }

    // 验证获取
    suspend fun sendMessage(type: String, mobile: String, checkUse: String = "N"): BaseResponse<SMSMessageBean> =
        apiSpecialRequest {
            // type is sent under the key actionType, and checkUse defaults to "N" under the key
            // checkUsed.
            NetClient.api.sendMessage(
                mapOf(
                    "actionType" to type,
                    "mobile" to mobile,
                    "checkUsed" to checkUse,
                    "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
                )
            )
        }


    // 发送邮箱
    suspend fun sendEmail(
        email: String,
        actionType: String,
        checkUsed: String = "N"
    ): BaseResponse<SMSMessageBean> = apiSpecialRequest {
        // Same field set as sendMessage, with email in place of mobile. checkUsed again defaults
        // to "N".
        NetClient.api.sendEmail(
            mapOf(
                "email" to email,
                "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID),
                "actionType" to actionType,
                "checkUsed" to checkUsed
            )
        )
    }

    // 安全校验
    suspend fun safety(): BaseResponse<SafetyBean> = apiNormalRequest {
        // siteID is the only field, so the request body always holds that one entry, even when
        // SPUtils has no stored site.
        NetClient.api.safety(
            mapOf(
                "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
            )
        )
    }

    // 初始化密码
    suspend fun initPassword(password: String) = apiNormalRequest {
        // Sends just the new password, with no old password or code.
        NetClient.api.initPassword(mapOf("password" to password))
    }

    // 更新密码
    suspend fun updatePwd(password: String, newPassword: String) = apiNormalRequest {
        // newPassword fills both newPassword and confirmNewPassword, so the two always match. For
        // example, updatePwd("a1", "b2") sends newPassword=b2, confirmNewPassword=b2 and
        // oldPassword=a1.
        NetClient.api.updatePwd(
            mapOf(
                "newPassword" to newPassword,
                "confirmNewPassword" to newPassword,
                "oldPassword" to password
            )
        )
    }

    // 修改密码
    suspend fun verifyPwd(mobile: String, code: String): BaseResponse<SMSMessageBean> = apiNormalRequest {
        // Returns an SMSMessageBean, the same bean type as the code-sending calls.
        NetClient.api.verifyPwd(mapOf("mobile" to mobile, "code" to code))
    }

    // 手机重置密码
    suspend fun resetPwdPhone(mobile: String, password: String, requestId: String) = apiNormalRequest {
        // Passes a requestId rather than a code, unlike resetPwdEmail, which sends the code
        // directly.
        NetClient.api.resetPwdPhone(
            mapOf(
                "mobile" to mobile,
                "password" to password,
                "requestId" to requestId
            )
        )
    }

    // 邮箱重置密码
    suspend fun resetPwdEmail(email: String, password: String, code: String) = apiNormalRequest {
        NetClient.api.resetPwdEmail(
            mapOf(
                "email" to email,
                "password" to password,
                "code" to code
            )
        )
    }

    // 绑定手机号
    suspend fun bindPhone(mobile: String, code: String) = apiNormalRequest {
        // No siteID is sent when binding. The code is passed through unchanged.
        NetClient.api.bindPhone(mapOf("mobile" to mobile, "code" to code))
    }

    // 绑定邮箱
    suspend fun bindEmail(email: String, code: String) = apiNormalRequest {
        // Same shape as bindPhone, with email in place of mobile.
        NetClient.api.bindEmail(mapOf("email" to email, "code" to code))
    }

}
