/*
 * Holds a hot word with its count and top flag; topTime, typed Any, takes any JSON value.
 */
package com.fenvoza.znewsclient.entity

data class HotWordBean(
        val searchCount: String,
        val topFlag: String,
        val topTime: Any,
        val word: String
)
