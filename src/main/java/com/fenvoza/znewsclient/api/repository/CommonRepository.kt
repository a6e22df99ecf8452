/*
 * Fetches column info for a given address through the shared NetClient.api, wrapped by
 * ZRepository's apiSpecialRequest.
 */
package com.fenvoza.znewsclient.api.repository

import com.fenvoza.znewsclient.api.NetClient
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * 通用接口
 */
class CommonRepository : ZRepository() {
    /**
     * 按地址获取栏目信息
     * */
    suspend fun getColumnIn(url: String) = apiSpecialRequest {
        NetClient.api.getColumnIn(url)
    }
}
