/*
 * Serializable, read-only record of one banner's title, info, logo file and link fields.
 */
package com.fenvoza.znewsclient.entity

import java.io.Serializable

data class BannerBean(
    val info: String,
    val jsonLink: String,
    val linkType: String,
    val logoFile: String,
    val title: String,
    val url: String
) : Serializable
