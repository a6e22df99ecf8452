/*
 * Holds a catalog's detail, with its content, intro and logo plus two NewsBean lists that default
 * to empty.
 */
package com.fenvoza.znewsclient.entity

data class NewsDetailBean(
    val catalogId: String,
    val catalogName: String,
    val content: ContentBean,
    val intro: String,
    val list: List<NewsBean> = ArrayList(),
    val videoGroups:List<NewsBean> = ArrayList(),
    val logoFile: String
) {
}
