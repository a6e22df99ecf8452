/*
 * Holds one image entry: its cover URL, info text and name.
 */
package com.fenvoza.znewsclient.entity

data class ImageBean(
    val imagepath: String,//封面URL
    val info: String,
    val name: String
)
