/*
 * Adds a URL prefix to relative paths and guards EventBus registration.
 */
package com.fenvoza.znewsclient.util.ext

import org.greenrobot.eventbus.EventBus

/**
 * 字符串 添加前缀
 */
fun String.hostPre(): String {
    return if (isEmpty() || contains("http")) {
        this
    } else "https://json.news.example/${this}"

}


/**
 * 字符串 添加前缀 图片
 */
fun String.hostImagePre(): String {
    return if (isEmpty() || contains("http")) {
        this
    } else "https://json.news.example/ydcb_front/${this}"

}

/**
 * 注册EventBus
 */

fun registerEBus(subscriber: Any) {
    // Checked first because EventBus rejects a second register of the same subscriber.
    if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
}

/**
 * 取消注册
 */

fun unRegisterEBus(subscriber: Any) {
    if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
}
