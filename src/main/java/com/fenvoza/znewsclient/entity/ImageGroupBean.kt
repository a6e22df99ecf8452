package com.fenvoza.znewsclient.entity

/**
 * An image group with its catalog, intro, logo file and ImageGroupContentBean payload.
 */
data class ImageGroupBean(
    val catalogId: String,
    val catalogName: String,
    val content: ImageGroupContentBean,
    val intro: String,
    val logoFile: String
) {
}
