/*
 * Turns a server response or a thrown error into a single ViewState and stores it through the
 * LiveData value setter, so callers must be on the main thread.
 */
package com.fenvoza.zvmodule.net.ext

import androidx.lifecycle.MutableLiveData
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.exception.NetException
import com.fenvoza.zvmodule.net.state.StatusCode.REQUEST_CODE_FAIL
import com.fenvoza.zvmodule.net.state.StatusCode.REQUEST_CODE_SUCCESS
import com.fenvoza.zvmodule.net.state.StatusCode.REQUEST_TOKEN_ERROR
import com.fenvoza.zvmodule.net.state.ViewState

fun <T> MutableLiveData<ViewState<T>>.paresResult(result: BaseResponse<T>) {

    // status is matched as a string against StatusCode. For example, "1" with null data gives
    // Empty, "401" gives TokenError whatever the flags say, and "500" becomes Error wrapping
    // result.message.
    when (result.status) {
        REQUEST_CODE_FAIL -> {
            // 返回失败情况，过滤token异常状态
            value = if (1 == result.loginExpired || 1 == result.otherDeviceLogin) {
                ViewState.tokenError(result)
            } else {
                ViewState.onNetFail(result)
            }
        }
        REQUEST_CODE_SUCCESS -> {
            // 返回成功情况，过滤空数据情况
            value = if (result.data != null) {
                ViewState.onNetSuccess(result.data)
            } else {
                ViewState.empty(result)
            }
        }
        REQUEST_TOKEN_ERROR->{
             value = ViewState.tokenError(result)
        }
        else -> {
            value = ViewState.onNetError(NetException(result.message))
        }
    }
}

/**
 * For calls that return the payload with no status wrapper, so the result is always Success, null
 * included if T allows it.
 */
fun <T> MutableLiveData<ViewState<T>>.paresResult(result: T) {
    value = ViewState.onNetSuccess(result)
}

/**
 * NetException turns the throwable's type into the message shown.
 */
fun <T> MutableLiveData<ViewState<T>>.paresException(e: Throwable) {
    value = ViewState.onNetError(NetException(e))
}
