/*
 * Holds distinct integer codes that mark each kind of update event.
 */
package com.fenvoza.znewsclient.entity

object EventCode {
    //个人信息更新
    const val USERINFO_UPDATE = 100

    //关注状态及数量更新
    const val ATTENTION_STATUS_COUNT_UPDATE = 101

    //喜欢、收藏数量更新
    const val LIKE_COLLECT_COUNT_UPDATE = 102
}
