/*
 * Holds three immutable integer counters: browse, favorite and like totals.
 */
package com.fenvoza.znewsclient.entity

data class CollectDataBean(
    val browseCount: Int,
    val favoriteCount: Int,
    val likeCount: Int
)
