/*
 * Stand-in for the share service com.umeng.socialize (not served here, not rebuilt): the share
 * targets the app names.
 */
package com.umeng.socialize.bean

@Suppress("ClassName")
enum class SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
