/*
 * Home-screen data calls. Channels, video channels and channel news go through apiSpecialRequest,
 * while hot words and the grey-mode flag go through apiNormalRequest. Each suspend method forwards
 * to the same NetClient.api.
 */
package com.fenvoza.znewsclient.api.repository

import com.fenvoza.znewsclient.api.NetClient
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * @Description 首页接口
 */
class HomeInfoRepository : ZRepository() {
    /**
     * 首页栏目
     * */
    suspend fun getChannel() = apiSpecialRequest {
        NetClient.api.getChannel()
    }

    /**
     * 视频栏目信息
     * */
    suspend fun getVideoChannel(json:String) = apiSpecialRequest {
        NetClient.api.getVideoChannel(json)
    }

    /**
     * 栏目新闻信息
     * */
    suspend fun getNewsList(url: String) = apiSpecialRequest {
        NetClient.api.getNewsList(url)
    }
    /**
     * 获取搜索关键词
     * */
    suspend fun hotWord() = apiNormalRequest {
        // Sends no query parameters.
        NetClient.api.hotWord(emptyMap())
    }
    /**
     * 获取全站置灰状态
     * */
    suspend fun isGrey() = apiNormalRequest {
        NetClient.api.isGrey()
    }

}
