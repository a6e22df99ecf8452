/*
 * Parses server timestamps in yyyy-MM-dd HH:mm:ss form and renders them either as relative Chinese
 * phrases or as a shorter date. Each call builds its own SimpleDateFormat.
 */
package com.fenvoza.znewsclient.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化工具
 */
object TimeUtils {
    private const val SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss"
    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    /**
     * 解析服务器时间，格式不符时返回null
     */
    fun StrDateToDate(str: String?): Date? {
        if (str.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(str)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 友好时间：刚刚、n分钟前、n小时前、n天前，超过一周显示日期
     */
    fun formatFriendly(date: Date?): String {
        if (date == null) return ""
        // The age is in milliseconds; for example, 150000 ms is under an hour and gives
        // 150000/60000 = 2, so "2分钟前". A future date gives a negative diff and shows "刚刚".
        val diff = System.currentTimeMillis() - date.time
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY -> "${diff / HOUR}小时前"
            diff < 7 * DAY -> "${diff / DAY}天前"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)
        }
    }

    /**
     * 服务器时间转为展示格式 yyyy-MM-dd HH:mm
     */
    fun formartDate(str: String): String {
        // Input that cannot be parsed is returned unchanged.
        val date = StrDateToDate(str) ?: return str
        return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
    }
}
