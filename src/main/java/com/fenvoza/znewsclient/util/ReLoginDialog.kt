/*
 * Handles a forced logout. The notice is shown, userInfo cleared and USERINFO_UPDATE posted only
 * while a user is stored, so repeated calls after the first do nothing.
 */
package com.fenvoza.znewsclient.util

import com.hjq.toast.ToastUtils
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode

import org.greenrobot.eventbus.EventBus

/**
 * 账号冲突必须重新登录提示框
 */
object ReLoginDialog {
    fun relogin(notice:String){
        val userInfo: String? = SPUtils.userInfo
        if (!userInfo.isNullOrEmpty()) {
            ToastUtils.show(notice)
            SPUtils.userInfo = ""
            // Subscribers get a user info update for a forced logout.
            EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
        }
    }
}
