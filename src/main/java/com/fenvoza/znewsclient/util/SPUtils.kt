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
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "selectChannels", "")
        set(selectChannels) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME, "selectChannels", selectChannels!!)


    /**
     * 用户信息
     */
    var userInfo: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "userInfo", "")
        set(content) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME, "userInfo", content!!)

    /**
     * 用户登录token
     */
    val userToken: String?
        get(){
            // Stays "" when no user is stored or the JSON fails to parse; a parsed bean without
            // access_token gives null.
            var token: String? = ""
            // The getter defaults to "", so userInfo is expected non-null here; a null would throw
            // at the !! check.
            if (!userInfo?.isEmpty()!!) {
                try {
                    // Parse errors are swallowed on purpose so a corrupt stored value reads as
                    // logged out, not a crash.
                    token = Gson().fromJson(userInfo, UserInfoBean::class.java).access_token
                }catch (e: Exception){ }
            }
            return token
        }

    /**
     * 手机号
     */
    var mobile: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "mobile", "")
        set(content) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME, "mobile", content ?: "")

    /**
     * 邮箱
     */
    var email: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "email", "")
        set(content) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME, "email", content ?: "")

    /**
     * 最近接收短信手机号
     */
    var lastPhone: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "lastPhone", "")
        set(content) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME, "lastPhone", content ?: "")

    /**
     * 推送通知消息显示
     */
    var isShowPushNotification: Boolean
        get() = SpAction.getInstance().getBooleanValue(UIUtils.getContext(), FILENAME, "isShowPushNotification", false)
        set(booleanValue) = SpAction.getInstance().setBooleanValue(UIUtils.getContext(), FILENAME, "isShowPushNotification", booleanValue)

    /**
     * 字体大小
     */
    var fontSize: Int
        get() = SpAction.getInstance().getIntValue(UIUtils.getContext(), FILENAME, "fontSize", 1)
        set(content) = SpAction.getInstance().setIntValue(UIUtils.getContext(), FILENAME, "fontSize", content)

    /**
     * 新闻推送已选订阅
     */
    var pushList: List<String>?
        get() =SpAction.getInstance().getListValue(UIUtils.getContext(), FILENAME, "pushList")
        set(intValue) = SpAction.getInstance().setListValue(UIUtils.getContext(), FILENAME, "pushList", intValue!!)

    /**
     * 是否设置过密码
     */
    var isSetPassword: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "isSetPassword", "")
        set(stringValue) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME, "isSetPassword", stringValue!!)

    /**
     * 搜索历史
     */
    var searchHistoryList: List<String>?
        get() = SpAction.getInstance().getListValue(UIUtils.getContext(), FILENAME, "searchhistory")
        set(content) = SpAction.getInstance().setListValue(UIUtils.getContext(), FILENAME, "searchhistory",content!!)

    /**
     * 广告信息
     */
    var localAds: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(),FILENAME,"localAds","")
        set(content) = SpAction.getInstance().setStringValue(UIUtils.getContext(), FILENAME,"localAds",content!!)

    /**
     * 是否为灰色模式
     */
    var isGrey: Boolean
        get() = SpAction.getInstance().getBooleanValue(UIUtils.getContext(), FILENAME, "isGrey", false)
        set(isGrey) { SpAction.getInstance().setBooleanValue(UIUtils.getContext(), FILENAME, "isGrey", isGrey) }

    /**
     * 站点ID
     */
    var siteId: String?
        get() = SpAction.getInstance().getStringValue(UIUtils.getContext(), FILENAME, "siteId", "")
        set(siteId) { SpAction.getInstance().setStringValue(UIUtils.getContext(),FILENAME,"siteId", siteId!!) }


}
