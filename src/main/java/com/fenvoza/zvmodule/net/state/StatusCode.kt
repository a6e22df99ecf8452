/*
 * Holds the string codes that paresResult matches against a response's status; any other value
 * becomes Error.
 */
package com.fenvoza.zvmodule.net.state

object StatusCode {
    /**
     * 请求成功
     */
    const val REQUEST_CODE_SUCCESS = "1"

    /**
     * 请求失败
     */
    const val REQUEST_CODE_FAIL = "0"

    /**
     *  token 失败
     */
    const val REQUEST_TOKEN_ERROR = "401"
}
