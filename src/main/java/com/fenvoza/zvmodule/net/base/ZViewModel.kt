/*
 * Base ViewModel that routes a Result into a ViewState LiveData. A success goes through
 * paresResult, and a failure is logged and passed to paresException. Subclasses wrap a request in
 * a Result and hand it to launchWork or launchSpecialWork.
 */
package com.fenvoza.zvmodule.net.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvoza.zvmodule.net.ext.paresException
import com.fenvoza.zvmodule.net.ext.paresResult
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils

/**
 * ViewModel基类 加载网络数据
 *
 */
open class ZViewModel : ViewModel() {

    fun <T> Result<BaseResponse<T>>.launchWork(
        viewState: MutableLiveData<ViewState<T>>
    ) {
        if (isSuccess) {
            viewState.paresResult(getOrThrow())
        }

        // On success getOrNull is non-null, so the elvis skips this branch. On failure the
        // exception is logged and posted.
        getOrNull() ?: exceptionOrNull()?.apply {
            LogUtils.e(this.toString())
            viewState.paresException(this)
        }
    }

    fun <T> Result<T>.launchSpecialWork(
        viewState: MutableLiveData<ViewState<T>>
    ) {
        if (isSuccess) {
            viewState.paresResult(getOrNull() as T)
        }

        exceptionOrNull()?.apply {
            LogUtils.e(this.toString())
            viewState.paresException(this)
        }
    }

    /**
     * 各 ViewModel 以 launchWork(result, liveData) 的形式调用
     */
    @JvmName("launchWorkFor")
    fun <T> launchWork(result: Result<BaseResponse<T>>, responseResult: MutableLiveData<ViewState<T>>) =
        result.launchWork(responseResult)

    /**
     * Gives each wrapper a JVM name distinct from the extension function of the same name and
     * parameters.
     */
    @JvmName("launchSpecialWorkFor")
    fun <T> launchSpecialWork(result: Result<T>, responseResult: MutableLiveData<ViewState<T>>) =
        result.launchSpecialWork(responseResult)
}
