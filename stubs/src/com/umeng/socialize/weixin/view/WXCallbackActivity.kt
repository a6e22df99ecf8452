/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): the WeChat
 * callback screen. It passes the intent WeChat opened it with to the served WeChat SDK's
 * IWXAPI.handleIntent and closes. Shares here go through the system share sheet, so the share
 * handler has no pending share to answer.
 */
package com.umeng.socialize.weixin.view

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WXCallbackActivity : Activity(), IWXAPIEventHandler {
    protected val mWxHandler = WXHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handled = try {
            WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this)
        } catch (e: Exception) {
            false
        }
        if (!handled) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        mWxHandler.wxEventHandler.onResp(resp)
        finish()
    }

    class WXHandler {
        /**
         * Responses go nowhere here; the real WXHandler passes them to the share listener.
         */
        val wxEventHandler: IWXAPIEventHandler = object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq?) {}
            override fun onResp(resp: BaseResp?) {}
        }
    }
}
