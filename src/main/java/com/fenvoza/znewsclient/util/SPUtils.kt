/*
 * Keeps app settings and the logged-in user's data in the share_data preferences file, with each
 * property reading or writing one key through SpAction using the context from UIUtils. When a key
 * is absent, getters return a default: an empty string for text, false for flags and 1 for
 * fontSize. The setters for mobile, email and lastPhone store an empty string for null, while the
 * other string and list setters require a non-null value. Search history uses the key
 * "searchhistory". The login token is not stored by itself but is parsed from the saved user info
 * on every read.
 */
package com.fenvoza.znewsclient.util

import com.google.gson.Gson
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.zvmodule.util.UIUtils

/**
 * SharedPreferences数据工具类
 */
object SPUtils {
    /**
     * Share data 文件名
     */
    private const val FILENAME = "share_data"

    /**
     * 新闻已选频道
     */
    var selectChannels: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "selectChannels", "")
        set(selectChannels) = SpAction.instance.setStringValue(UIUtils.context, FILENAME, "selectChannels", selectChannels!!)


    /**
     * 用户信息
     */
    var userInfo: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "userInfo", "")
        set(content) = SpAction.instance.setStringValue(UIUtils.context, FILENAME, "userInfo", content!!)

    /**
     * 用户登录token
     */
    val userToken: String?
        get(){
            // Starts as an empty string, which is what callers get when no user is stored or
            // parsing fails.
            var token: String? = ""
            if (!userInfo?.isEmpty()!!) {
                // The empty catch swallows malformed JSON, so the token stays empty instead of an
                // exception being thrown.
                try {
                    // userInfo is parsed as UserInfoBean JSON and only its access_token is
                    // returned. After ReLoginDialog clears userInfo to an empty string, this
                    // getter yields an empty token.
                    token = Gson().fromJson(userInfo, UserInfoBean::class.java).access_token
                }catch (e: Exception){ }
            }
            return token
        }

    /**
     * 手机号
     */
    var mobile: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "mobile", "")
        set(content) = SpAction.instance.setStringValue(UIUtils.context, FILENAME, "mobile", content ?: "")

    /**
     * 邮箱
     */
    var email: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "email", "")
        set(content) = SpAction.instance.setStringValue(UIUtils.context, FILENAME, "email", content ?: "")

    /**
     * 最近接收短信手机号
     */
    var lastPhone: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "lastPhone", "")
        set(content) = SpAction.instance.setStringValue(UIUtils.context, FILENAME, "lastPhone", content ?: "")

    /**
     * 推送通知消息显示
     */
    var isShowPushNotification: Boolean
        get() = SpAction.instance.getBooleanValue(UIUtils.context, FILENAME, "isShowPushNotification", false)
        set(booleanValue) = SpAction.instance.setBooleanValue(UIUtils.context, FILENAME, "isShowPushNotification", booleanValue)

    /**
     * 字体大小
     */
    var fontSize: Int
        get() = SpAction.instance.getIntValue(UIUtils.context, FILENAME, "fontSize", 1)
        set(content) = SpAction.instance.setIntValue(UIUtils.context, FILENAME, "fontSize", content)

    /**
     * 新闻推送已选订阅
     */
    var pushList: List<String>?
        get() =SpAction.instance.getListValue(UIUtils.context, FILENAME, "pushList")
        set(content) = SpAction.instance.setListValue(UIUtils.context, FILENAME, "pushList", content!!)

    /**
     * 是否设置过密码
     */
    var isSetPassword: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "isSetPassword", "")
        set(stringValue) = SpAction.instance.setStringValue(UIUtils.context, FILENAME, "isSetPassword", stringValue!!)

    /**
     * 搜索历史
     */
    var searchHistoryList: List<String>?
        get() = SpAction.instance.getListValue(UIUtils.context, FILENAME, "searchhistory")
        set(content) = SpAction.instance.setListValue(UIUtils.context, FILENAME, "searchhistory",content!!)

    /**
     * 广告信息
     */
    var localAds: String?
        get() = SpAction.instance.getStringValue(UIUtils.context,FILENAME,"localAds","")
        set(content) = SpAction.instance.setStringValue(UIUtils.context, FILENAME,"localAds",content!!)

    /**
     * 是否为灰色模式
     */
    var isGrey: Boolean
        get() = SpAction.instance.getBooleanValue(UIUtils.context, FILENAME, "isGrey", false)
        set(isGrey) { SpAction.instance.setBooleanValue(UIUtils.context, FILENAME, "isGrey", isGrey) }

    /**
     * 站点ID
     */
    var siteId: String?
        get() = SpAction.instance.getStringValue(UIUtils.context, FILENAME, "siteId", "")
        set(siteId) { SpAction.instance.setStringValue(UIUtils.context,FILENAME,"siteId", siteId!!) }


}
