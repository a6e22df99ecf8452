/*
 * Describes one content item as Gson reads it from JSON: its catalog, text, media paths and
 * counters, all held as strings.
 */
package com.fenvoza.znewsclient.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each property from the JSON key of the same name, except contentId, which is taken
 * from either contentId or videoId; audioPath alone is a var and can be reassigned after parsing.
 */
data class ContentBean(
        val author: String,
        val catalogId: String,
        val catalogInnerCode: String,
        val catalogJsonLink: String,
        val catalogLogo: String,
        val catalogName: String,
        val content: String,
        @SerializedName(value = "contentId", alternate = ["videoId"])
        val contentId: String,
        val contentType: String,
        val contributeUID: String,
        val edit: String,
        val hitcount: String,
        val jsonLink: String,
        val keywords: String,
        val link: String,
        val logoFile: String,
        val publishDate: String,
        val source: String,
        val subTitle: String,
        val summary: String,
        val tag: String,
        val time: String,
        val title: String,
        val topflag: String,
        val videoPath: String,
        val interviewIntro: String,
        val videoPathMobile: String,
        var audioPath: String
)
