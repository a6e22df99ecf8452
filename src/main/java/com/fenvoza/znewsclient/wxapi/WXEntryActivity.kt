/*
 * Handles responses the WeChat open SDK delivers to this activity. A mini-program launch result
 * has its extMsg logged, and every other response is forwarded to the share handler inherited from
 * WXCallbackActivity. The activity finishes on either path.
 */
package com.fenvoza.znewsclient.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.umeng.socialize.utils.SLog
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.fenvoza.zvmodule.util.LogUtils

class WXEntryActivity : WXCallbackActivity(){
    override fun onResp(resp: BaseResp?) {
        // response from launching a mini program
        if (resp!!.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast is safe only because the type check above already matched
            // COMMAND_LAUNCH_WX_MINIPROGRAM.
            val launchMiniProResp = resp as WXLaunchMiniProgram.Resp
            val extraData = launchMiniProResp.extMsg
            LogUtils.e("extraData====${extraData}")
            finish()
        } else {
            LogUtils.e("WXCallbackActivity 分发回调")
            // When no handler is attached, the response is dropped, but the activity still
            // finishes.
            if (mWxHandler != null) {
                try {
                    // Handler exceptions are caught and logged, so a failing callback cannot stop
                    // finish() below from running.
                    mWxHandler.wxEventHandler.onResp(resp)
                }catch (e: Exception){
                    SLog.error(e)
                }
            }
            finish()
        }
    }

}
