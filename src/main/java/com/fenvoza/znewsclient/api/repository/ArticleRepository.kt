/*
 * Wraps the article endpoints of NetClient.api as suspend functions for coroutine callers: detail
 * and image JSON, comments, favourites, view history and likes. Every method hands its API call to
 * one of two inherited ZRepository helpers. apiSpecialRequest here yields either a plain bean or a
 * BaseResponse<Any>, while apiNormalRequest here always yields a typed BaseResponse. The class
 * keeps no state of its own. Site-scoped requests read SPUtils.siteId at call time, so a changed
 * site id applies to the next call without rebuilding the repository.
 */
package com.fenvoza.znewsclient.api.repository

import com.fenvoza.znewsclient.api.NetClient
import com.fenvoza.znewsclient.api.RequestUrls
import com.fenvoza.znewsclient.entity.CommentListBean
import com.fenvoza.znewsclient.entity.ImageGroupBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.entity.NewsListBean
import com.fenvoza.znewsclient.entity.StatusInfoBean
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * Des: 资讯相关接口实现
 */
class ArticleRepository : ZRepository() {
    /**
     * 获取文章详情 [url]文章json详情地址,从哪里获取到的详情json地址请原样传递,不做任何拼接
     */
    suspend fun getArticleJson(url: String): NewsDetailBean {
        // The url is passed to the API unchanged, so callers must supply the detail address
        // exactly as received; the helper's result here is the NewsDetailBean itself rather than a
        // wrapped response.
        return apiSpecialRequest {
            NetClient.api.getArticleJson(url)
        }
    }

    /**
     * 获取Image详情
     */
    suspend fun getImageJson(url: String): ImageGroupBean {
        // Same pattern as getArticleJson, with the url passed through as-is and an ImageGroupBean
        // returned directly.
        return apiSpecialRequest {
            NetClient.api.getImageJson(url)
        }
    }

    /**
     * 发表评论
     */
    suspend fun publishComment(id: String, content: String): BaseResponse<Any> {
        return apiSpecialRequest {
            // siteID falls back to RequestUrls.SITE_ID whenever SPUtils.siteId is null; the
            // content id goes under ContentID, not as a separate argument.
            NetClient.api.publishComment(
                mapOf(
                    "CmntContent" to content, "ContentID" to id,
                    "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID)
                )
            )
        }
    }

    /**
     * 获取评论
     */
    suspend fun getComments(id: String, pageIndex: Int, pageSize: Int): BaseResponse<CommentListBean> {
        return apiNormalRequest {
            // The content id is passed apart from the paging map, and page values are sent as
            // strings, e.g. pageIndex 2 and pageSize 20 become "2" and "20".
            NetClient.api.getComments(
                id, mapOf(
                    "pageIndex" to pageIndex.toString(),
                    "pageSize" to pageSize.toString(),
                )
            )
        }
    }

    /**
     * 获取收藏列表
     */
    suspend fun collectList(pageIndex: Int, pageSize: Int): BaseResponse<NewsListBean> {
        return apiNormalRequest {
            // type "Content" and platformID "Json" are fixed constants, so callers control only
            // paging while the site id is resolved per call.
            NetClient.api.collectList(
                mapOf(
                    "pageIndex" to pageIndex.toString(),
                    "pageSize" to pageSize.toString(),
                    "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID),
                    "type" to "Content",
                    "platformID" to "Json"
                )
            )
        }
    }

    /**
     * 文章添加收藏
     */
    suspend fun getAddCollect(type: String, id: String): BaseResponse<Any> {
        return apiSpecialRequest {
            // The same type and id values travel both as separate arguments and again inside the
            // map as _favType and _ID.
            NetClient.api.addCollect(
                type, id, mapOf(
                    "_favType" to type,
                    "_ID" to id
                )
            )
        }
    }

    /**
     * 文章取消收藏
     */
    suspend fun getCancelCollect(type: String, id: String): BaseResponse<Any> {
        return apiSpecialRequest {
            // Mirrors getAddCollect with the identical argument and map layout; only the endpoint
            // differs.
            NetClient.api.cancelCollect(
                type, id, mapOf(
                    "_favType" to type,
                    "_ID" to id
                )
            )
        }
    }

    /**
     * 添加浏览记录
     */
    suspend fun addViewHistory(type: String, id: String): BaseResponse<Any> {
        return apiSpecialRequest {
            // Sends no extra parameters; the entry is identified only by type and id.
            NetClient.api.addViewHistory(type, id)
        }
    }

    /**
     * 删除浏览记录
     * @param isClear 是否清空所有浏览历史，true或者false
     */
    suspend fun delViewHistory(type: String, id: String, isClear: String = "false"): BaseResponse<Any> {
        // isClear is a String, not a Boolean, and is sent verbatim as clearAll; per its own doc,
        // passing "true" asks to clear all browsing history, while the default is "false".
        return apiSpecialRequest {
            NetClient.api.delViewHistory(type, id, mapOf("clearAll" to isClear))
        }
    }

    /**
     * 获取浏览列表
     */
    suspend fun viewHistoryList(pageIndex: Int, pageSize: Int): BaseResponse<NewsListBean> {
        return apiNormalRequest {
            // Builds the same paging, siteID, type and platformID map as collectList, differing
            // only in the endpoint called.
            NetClient.api.viewHistoryList(
                mapOf(
                    "pageIndex" to pageIndex.toString(),
                    "pageSize" to pageSize.toString(),
                    "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID),
                    "type" to "Content",
                    "platformID" to "Json"
                )
            )
        }
    }

    /**
     * 获取喜欢列表
     */
    suspend fun getLikeList(pageIndex: Int, pageSize: Int): BaseResponse<NewsListBean> {
        return apiNormalRequest {
            // Unlike collectList and viewHistoryList, this map carries no type key, only paging,
            // site and platform fields.
            NetClient.api.getLikeList(
                mapOf(
                    "pageIndex" to pageIndex.toString(),
                    "pageSize" to pageSize.toString(),
                    "siteID" to (SPUtils.siteId ?: RequestUrls.SITE_ID),
                    "platformID" to "Json"
                )
            )
        }
    }

    /**
     * 获取对于点赞，踩数据关联
     */
    suspend fun getStatusInfo(id: String): BaseResponse<StatusInfoBean> {
        return apiNormalRequest {
            // Uses the normal helper, so the caller gets a typed StatusInfoBean response for the
            // given id.
            NetClient.api.getStatusInfo(id)
        }
    }

    /**
     * 点赞
     */
    suspend fun like(id: String): BaseResponse<Any> {
        return apiSpecialRequest {
            // The id is sent under likedRefID, and this request carries no paging or site fields.
            NetClient.api.like(mapOf("likedRefID" to id))
        }
    }

}
