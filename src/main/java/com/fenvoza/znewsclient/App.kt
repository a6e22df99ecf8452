/*
 * Application entry point. After BaseApp's setup, it registers the loading, empty and error page
 * states with LoadSir once and makes the success state the default, so pages wrapped by LoadSir
 * start out showing their real content.
 */
package com.fenvoza.znewsclient

import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.znewsclient.widget.loading.ErrorCallback
import com.fenvoza.znewsclient.widget.loading.LoadingCallback
import com.fenvoza.zvmodule.base.BaseApp
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir

/**
 * 应用入口：注册页面状态（加载中、空、错误）
 */
class App : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(EmptyCallback())
            .addCallback(ErrorCallback())
            .setDefaultCallback(SuccessCallback::class.java)
            .commit()
    }
}
