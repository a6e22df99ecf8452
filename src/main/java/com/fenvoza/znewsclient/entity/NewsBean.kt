/*
 * Models one news item as an entry in a multi-type list. Gson fills its fields and also accepts
 * the alternate JSON keys contentId, name, addTime and artUrl. The item picks its view type code
 * from contentType.
 */
package com.fenvoza.znewsclient.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class NewsBean(
    val author: String,
    val catalogID: String,
    val catalogInnerCode: String,
    val catalogName: String,
    val content: Any,
    val contentType: Any? = "Article",
    val editor: String,
    val extend: Any,
    @SerializedName(value = "id",alternate = ["contentId"])
    val id: String,
    val indexEnable: String,
    val keyword: String,
    val logoFile: String,
    val modifyTime: String,
    val publishDate: String,
    val siteID: String,
    val source: String,
    val status: String,
    val tag: String,
    @SerializedName(value = "title",alternate = ["name"])
    val title: String,
    val jsonLink: String,
    val hitcount: String,
    val summary: String,
    @SerializedName(value = "time",alternate = ["addTime"])
    val time: String,
    @SerializedName(value = "url",alternate = ["artUrl"])
    val url: String,
    val interviewStatus:String,
    var topFlag:String = "0",
    var duration: String = "0",
    var videoPath: String,
    val fileName:String
) :MultiItemEntity{
    /**
     * Computed on every read from contentType. For example, "Special" yields 3, while null,
     * unknown or non-string values give TYPE_ARTICLE.
     */
    override val itemType: Int
        get() {
        // Compares the Any? value by equality, so only exact, case-sensitive strings select a type
        // other than article.
        return when (contentType) {
            "Article" -> TYPE_ARTICLE
            "Image" -> TYPE_IMAGE
            "Video" -> TYPE_VIDEO
            "Special" -> TYPE_COLUMN
            "Interview" -> TYPE_PLAYING
            "Audio" -> TYPE_AUDIO
            "VideoGroup" -> TYPE_VIDEOGROUP
            else -> TYPE_ARTICLE
        }
    }
    /**
     * Seven distinct codes from 0 through 6, one for each recognised contentType string.
     */
    companion object{
        const val TYPE_ARTICLE = 0
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
        const val TYPE_COLUMN = 3
        const val TYPE_PLAYING = 4
        const val TYPE_AUDIO= 5
        const val TYPE_VIDEOGROUP = 6
    }
}
