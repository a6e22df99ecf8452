/*
 * Opens the screen for one news item, chosen by its type string, and passes the item's link as an
 * Intent extra. Detail screens read the link under "jsonLink", while LinkActivity reads it under
 * "link". Type matching is case-sensitive, so an unlisted spelling such as "article" falls to the
 * default branch.
 */
package com.fenvoza.znewsclient.util

import android.content.Context
import android.content.Intent
import com.fenvoza.znewsclient.BuildConfig

import com.fenvoza.znewsclient.module.news.activity.ArticleDetailActivity
import com.fenvoza.znewsclient.module.news.activity.AudioDetailActivity
import com.fenvoza.znewsclient.module.news.activity.ImagesDetailActivity
import com.fenvoza.znewsclient.module.news.activity.LinkActivity
import com.fenvoza.znewsclient.module.news.activity.PlayingDetailActivity
import com.fenvoza.znewsclient.module.video.activity.VideoDetailActivity
import com.fenvoza.znewsclient.module.video.activity.VideoGroupDetailActivity
import com.fenvoza.zvmodule.ext.toast

/**
 * 类型消息跳转工具类
 */
object NewsJumpUtil {

    fun jumpTo(ctx: Context, type: String, jsonLink: String, url: String? = ""){
        // Both checks run before the type is examined, so an empty jsonLink stops the jump even
        // for Special and unknown types, which only use url.
        if (type.isEmpty()){
            toast("异常咨询类型!")
            return
        }
        if (jsonLink.isEmpty()){
            toast("异常数据!")
            return
        }
        when(type){
            "Article" -> {
                // Only links with this prefix (a build setting, pom.xml article.host) can go to the
                // native article screen; any other Article link opens as a web page.
                if (jsonLink.startsWith(BuildConfig.ARTICLE_HOST)){
                    // For example, a link under the article host ending in 123.shtml opens in
                    // LinkActivity, while one with none of these suffixes opens
                    // ArticleDetailActivity.
                    if (jsonLink.contains(".shtml") || jsonLink.contains(".html") || jsonLink.contains(".htm")){
                        ctx.startActivity(Intent(ctx, LinkActivity::class.java).putExtra("link", jsonLink))
                    }else{
                        ctx.startActivity(Intent(ctx, ArticleDetailActivity::class.java).putExtra("jsonLink", jsonLink))
                    }
                }else{
                    ctx.startActivity(Intent(ctx, LinkActivity::class.java).putExtra("link", jsonLink))
                }

            }
            "Image" -> {
                ctx.startActivity(Intent(ctx, ImagesDetailActivity::class.java).putExtra("jsonLink", jsonLink))
            }
            "Audio" -> {
               ctx.startActivity(Intent(ctx, AudioDetailActivity::class.java).putExtra("jsonLink", jsonLink))
            }
            "Video" -> {
                ctx.startActivity(Intent(ctx, VideoDetailActivity::class.java).putExtra("jsonLink", jsonLink))
            }
            "Interview" -> {
                ctx.startActivity(Intent(ctx, PlayingDetailActivity::class.java).putExtra("jsonLink", jsonLink))
            }
            "VideoGroup" -> {
                ctx.startActivity(Intent(ctx, VideoGroupDetailActivity::class.java).putExtra("jsonLink", jsonLink))
            }
            "Special" -> {
                // Special and unknown types pass url, not jsonLink. url defaults to an empty
                // string and may also be null.
                ctx.startActivity(Intent(ctx, LinkActivity::class.java).putExtra("link", url))
            }
            else -> ctx.startActivity(Intent(ctx, LinkActivity::class.java).putExtra("link", url))
        }
    }
}
