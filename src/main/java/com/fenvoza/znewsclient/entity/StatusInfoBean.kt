/*
 * Mutable favorite, like and comment flags with counts, all defaulting to false or zero.
 */
package com.fenvoza.znewsclient.entity

data class StatusInfoBean(
        var isFavorite:Boolean = false,
        var favoriteCount:Int = 0,
        var isLike:Boolean =false,
        var likeCount:Int=0,
        var commentTotal:Int=0,
        var isComment:Boolean = false//是否评论
)
