/*
 * Holds one page of news results with paging counts, a next-page URL and a separate image-player
 * list.
 */
package com.fenvoza.znewsclient.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson reads data from either a data or list key, and total from either total or pageTotal.
 */
data class NewsListBean(
        @SerializedName(value = "data",alternate = arrayOf("list"))val data:List<NewsBean> = ArrayList(),
        val pageIndex:Int,
        val pageSize:Int,
        @SerializedName(value = "total",alternate = arrayOf("pageTotal"))val total:Int,
        val useTime:Double,
        val isMore:Boolean,
        var appNextPageUrl:String,
        val imagePlayerList:List<NewsBean> = ArrayList()
)
