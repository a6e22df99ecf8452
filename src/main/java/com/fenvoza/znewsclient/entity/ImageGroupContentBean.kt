/*
 * Holds one content record as read-only values. Every field is a non-null String except list,
 * which carries ImageBean entries.
 */
package com.fenvoza.znewsclient.entity

/**
 * As a data class, it gets equality, hashing and copy() from all of its fields. Fields such as
 * publishDate and hitcount stay plain text, with no parsing or checks.
 */
data class ImageGroupContentBean(
    val author: String,
    val catalogId: String,
    val catalogJsonLink: String,
    val catalogLogo: String,
    val catalogName: String,
    val catalogUrl: String,
    val content: String,
    val contentId: String,
    val contentType: String,
    val contributeUID: String,
    val declare: String,
    val edit: String,
    val hitcount: String,
    val jsonLink: String,
    val keywords: String,
    val link: String,
    val list: List<ImageBean>,
    val logoFile: String,
    val publishDate: String,
    val source: String,
    val subTitle: String,
    val summary: String,
    val tag: String,
    val time: String,
    val title: String,
    val topflag: String)
