/*
 * Search calls: hot words with no parameters, and a keyword search whose query map is built from
 * the arguments plus fixed flags, both wrapped by apiNormalRequest.
 */
package com.fenvoza.znewsclient.api.repository

import com.fenvoza.znewsclient.api.NetClient
import com.fenvoza.znewsclient.api.RequestUrls
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * @Description 搜索接口
 */
class SearchRepository : ZRepository() {

    /**
     * 获取搜索关键词
     * */

    suspend fun hotWord() = apiNormalRequest {
        NetClient.api.hotWord(emptyMap())
    }


    /**
     * 搜索关键词
     * */
    suspend fun wordSearch(word: String, pageIndex: Int, pageSize: Int) = apiNormalRequest {
        // A null siteId falls back to RequestUrls.SITE_ID below.
        val siteID = SPUtils.siteId
       // All values are sent as strings, and titleOnly and highLighter are fixed to N.
       NetClient.api.wordSearch(
            mapOf(
                Pair("query", word),
                Pair("pageSize", pageSize.toString()),
                Pair("pageIndex", pageIndex.toString()),
                Pair("siteID", siteID ?: RequestUrls.SITE_ID),
                Pair("titleOnly", "N"),
                Pair("highLighter", "N"),
                Pair("resolveAbsolutePath", "true"),
                Pair("platformID", "Json")
            )
        )

    }

}
