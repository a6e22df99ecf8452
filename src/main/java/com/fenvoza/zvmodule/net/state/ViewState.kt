/*
 * Defines the UI states of a network request; paresResult and paresException choose one through
 * the companion factories, so observers can branch exhaustively with when.
 */
package com.fenvoza.zvmodule.net.state

import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.exception.NetException

sealed class ViewState<out T> {

    /**
     * Typed Nothing so that, with out T, one shared instance fits every ViewState<T>.
     */
    object Loading : ViewState<Nothing>()

    data class Success<T>(val data: T) : ViewState<T>()

    data class Fail<T>(val data: BaseResponse<T>) : ViewState<T>()

    data class Error(val error: NetException) : ViewState<Nothing>()

    data class Empty<T>(val data: BaseResponse<T>) : ViewState<T>()

    data class TokenError<T>(val data: BaseResponse<T>) : ViewState<T>()

    /**
     * Factories return the base type, so results can be assigned to MutableLiveData<ViewState<T>>
     * without casts.
     */
    companion object {
        fun <T> onNetSuccess(data: T): ViewState<T> = Success(data)

        fun <T> onNetFail(bean: BaseResponse<T>): ViewState<T> = Fail(bean)

        fun <T> onNetLoading(): ViewState<T> = Loading

        fun <T> onNetError(error: NetException): ViewState<T> = Error(error)

        fun <T> empty(bean: BaseResponse<T>): ViewState<T> = Empty(bean)

        fun <T> tokenError(bean: BaseResponse<T>): ViewState<T> = TokenError(bean)
    }
}
