/*
 * Base repository whose helpers run the given suspend call and return its result unchanged, so any
 * exception reaches the caller.
 */
package com.fenvoza.zvmodule.net.base

/**
 * 仓库层 统一处理请求结果
 */
open class ZRepository {

    /**
     * 执行请求并直接返回服务器结果
     */
    suspend fun <T> apiNormalRequest(call: suspend () -> BaseResponse<T>): BaseResponse<T> {
        return call()
    }

    /**
     * 处理特殊情况
     *
     */
    suspend fun <T> apiSpecialRequest(call: suspend () -> T): T {
        return call()
    }
}
