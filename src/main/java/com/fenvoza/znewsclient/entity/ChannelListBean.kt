/*
 * One site's id, name, URL and intro, with its channel list, which is empty by default.
 */
package com.fenvoza.znewsclient.entity

data class ChannelListBean(
    val intro: String,
    val list: MutableList<ChannelBean> = ArrayList(),
    val siteId: String,
    val siteName: String,
    val siteURL: String
)
