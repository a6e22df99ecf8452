package com.fenvoza.znewsclient.entity

/**
 * An image group with its catalog, intro, logo file and Content1 payload.
 */
data class ImageGroupBean(
    val catalogId: String,
    val catalogName: String,
    val content: Content1,
    val intro: String,
    val logoFile: String
) {
}
