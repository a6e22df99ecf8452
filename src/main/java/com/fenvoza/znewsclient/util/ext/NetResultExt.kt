/*
 * Extension functions that turn a network ViewState into a UI reaction in an Activity or Fragment
 * by switching on its subtype. Success hands its payload to a caller lambda. Empty, Fail and Error
 * go either to a caller lambda or to a toast, depending on which overload is picked. TokenError
 * opens the relogin dialog with the server message, except in onResultToken. Some overloads have
 * no branch for certain cases, so those cases do nothing. The last pair only runs navigation when
 * a user token is stored, and opens LoginActivity otherwise.
 */
package com.fenvoza.znewsclient.util.ext

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.fenvoza.znewsclient.module.stat.activity.LoginActivity
import com.fenvoza.znewsclient.util.ReLoginDialog
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.state.ViewState

/**
 * ViewState回调
 *
 * @param result ViewState网络请求结果
 * @param onSuccess 成功回调
 * @param onFail 接口返回失败
 */
fun <T : Any> Activity.onResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onFail: ((data:BaseResponse<T>) -> Unit)
) {
    // Each case listed here leads to exactly one reaction. Fail is the only case the caller sees,
    // and onFail receives the whole BaseResponse rather than just its message.
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            onFail(result.data)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError -> ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * This overload is for callers that only handle success. Fail is toasted with its message just
 * like Empty, so no failure callback is needed.
 */
fun <T : Any> Activity.onResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit)
){
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * Empty is left to the adapter's own empty view, so nothing is called for it. Fail and Error are
 * both reduced to a message string and go to the same onFailOrError callback.
 */
fun <T : Any> Activity.onListResponse(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onFailOrError : ((message: String) -> Unit)
) {
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            //空数据时直接显示adapter默认的空数据效果
        }
        is ViewState.Fail -> {
            onFailOrError(result.data.message)
        }
        is ViewState.Error -> {
            // errorMsg must be non-null here, because !! throws NullPointerException otherwise.
            // The toast branches pass it unchecked.
            onFailOrError(result.error.errorMsg!!)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * 空数据单独回调
 */
fun <T : Any> Activity.onEmpty(
    result: ViewState<T>,
    onEmpty: (() -> Unit),
    onFail: ((data: BaseResponse<T>) -> Unit)
) {
    // There is no Success branch, so a result that carries data triggers nothing at all here. Only
    // the empty case and the failure paths react.
    when(result){
        is ViewState.Empty -> {
            onEmpty()
        }
        is ViewState.Fail -> {
            onFail(result.data)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }

}
/**
 * The routing matches the overload above, except that Fail is toasted instead of passed on;
 * Success again does nothing.
 */
fun <T : Any> Activity.onEmpty(
    result: ViewState<T>,
    onEmpty: (() -> Unit)
) {
    when(result){
        is ViewState.Empty -> {
            onEmpty()
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * 成功和空数据同时处理
 */
fun <T : Any> Activity.onSuccess(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onEmpty: (() -> Unit)
) {
    // Success and Empty each get their own callback, so the caller can react to data and to no
    // data separately; Fail and Error stay as toasts.
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            onEmpty()
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * 数据解析错误回调
 */
fun <T : Any> Activity.onSResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onError: ((message: String) -> Unit)
){
    // Only Success, Error and TokenError have branches. Empty and Fail produce no callback and no
    // toast, so onError fires only for Error.
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Error -> {
            // This has the same non-null requirement on errorMsg as onListResponse.
            onError(result.error.errorMsg!!)
        }
        is ViewState.TokenError -> ReLoginDialog.relogin(result.data.message)
    }
}
fun <T : Any> Activity.onSResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit)
){
    // Unlike the two-callback onSResult, this overload covers Empty and Fail with toasts, so it
    // handles every case the same way as the one-callback onResult.
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError -> ReLoginDialog.relogin(result.data.message)
    }
}



/**
 * The Fragment overloads mirror the Activity ones branch for branch, with toast resolved against
 * the Fragment receiver.
 */
fun <T : Any> Fragment.onResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onFail: ((data: BaseResponse<T>) -> Unit)
) {
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            onFail(result.data)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}
fun <T : Any> Fragment.onResultToken(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onFail: ((data: BaseResponse<T>) -> Unit),
    onTokenError: (() -> Unit)
) {
    // This is the only overload that replaces the relogin dialog. TokenError calls onTokenError
    // without the server message, so any text shown must come from the caller.
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            onFail(result.data)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError -> onTokenError()
    }
}
fun <T : Any> Fragment.onResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit)
) {
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError -> ReLoginDialog.relogin(result.data.message)
    }
}
fun <T : Any> Fragment.onListResponse(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onFailOrError : ((message: String) -> Unit)
) {
    // Empty does nothing here, matching the Activity version, so the list's own empty state is
    // what the user sees.
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            //空数据时直接显示adapter默认的空数据效果
        }
        is ViewState.Fail -> {
            onFailOrError(result.data.message)
        }
        is ViewState.Error -> {
            onFailOrError(result.error.errorMsg!!)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}

fun <T : Any> Fragment.onEmpty(
    result: ViewState<T>,
    onEmpty: (() -> Unit),
    onFail: ((data: BaseResponse<T>) -> Unit)
) {
    // As in the Activity version, Success has no branch and is ignored.
    when(result){
        is ViewState.Empty -> {
            onEmpty()
        }
        is ViewState.Fail -> {
            onFail(result.data)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }

}
fun <T : Any> Fragment.onEmpty(
    result: ViewState<T>,
    onEmpty: (() -> Unit)
) {
    // Success is ignored here too, and Fail is shown as a toast instead of going to a callback.
    when(result){
        is ViewState.Empty -> {
            onEmpty()
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError ->  ReLoginDialog.relogin(result.data.message)
    }
}

/**
 * As in the Activity version, Empty and Fail fall through silently; an expired token opens the
 * relogin dialog.
 */
fun <T : Any> Fragment.onSResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit),
    onError: ((message: String) -> Unit)
){
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Error -> {
            onError(result.error.errorMsg!!)
        }
        is ViewState.TokenError -> ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * Same as the Activity version: Empty, Fail and Error are shown as a toast, and an expired token
 * opens the relogin dialog.
 */
fun <T : Any> Fragment.onSResult(
    result: ViewState<T>,
    onSuccess: ((data: T) -> Unit)
){
    when(result){
        is ViewState.Success -> {
            onSuccess(result.data)
        }
        is ViewState.Empty -> {
            toast(result.data.message)
        }
        is ViewState.Fail -> {
            toast(result.data.message)
        }
        is ViewState.Error -> {
            toast(result.error.errorMsg)
        }
        is ViewState.TokenError -> ReLoginDialog.relogin(result.data.message)
    }
}
/**
 * resultState.onResult(activity, success = ...) 形式的调用
 */
fun <T : Any> ViewState<T>.onResult(activity: Activity, success: (data: T) -> Unit) = activity.onResult(this, success)

/**
 * These are receiver-first forms. The ViewState becomes the result argument, and the call is
 * forwarded to the Activity extension that takes the same callbacks, so the handling is identical
 * to those overloads.
 */
fun <T : Any> ViewState<T>.onSResult(activity: Activity, success: (data: T) -> Unit) = activity.onSResult(this, success)

/**
 * The two-callback form leads to the onSResult that ignores Empty and Fail, so failTask runs only
 * for Error.
 */
fun <T : Any> ViewState<T>.onSResult(activity: Activity, success: (data: T) -> Unit, failTask: (message: String) -> Unit) =
    activity.onSResult(this, success, failTask)

fun Activity.toNextPageNeedLogin(nextPage: (() -> Unit)){
    // A token counts as present only when it is neither null nor empty; in every other case the
    // login screen is started instead of nextPage.
    if (!SPUtils.userToken.isNullOrEmpty()) nextPage()
    else {
        // nextPage is neither stored nor passed along, so it does not run after login; the caller
        // has to invoke this again.
        startActivity(Intent(this,LoginActivity::class.java))
    }
}
fun Fragment.toNextPageNeedLogin(nextPage: (() -> Unit)){
    // The token check is the same as in the Activity version.
    if (!SPUtils.userToken.isNullOrEmpty()) nextPage()
    else {
        // The fragment's host activity is used as the Intent context, so this is meant to be
        // called while the fragment is attached.
        startActivity(Intent(activity,LoginActivity::class.java))
    }
}
