/*
 * Measures and empties the app's internal and external cache directories. The size is the sum of
 * all file lengths in both trees, formatted with two decimals.
 */
package com.fenvoza.znewsclient.util

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * 应用缓存（内部与外部缓存目录）的大小统计与清理
 */
object CacheCleanManager {

    fun getTotalCacheSize(context: Context): String {
        return formatSize(folderSize(context.cacheDir) + folderSize(context.externalCacheDir))
    }

    fun clearAllCache(context: Context) {
        // Only the children are deleted, so the cache directories themselves remain; a null
        // listing is skipped.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        context.externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun folderSize(dir: File?): Long {
        return dir?.walkTopDown()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
    }

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        return when {
            // Anything under 1024 bytes shows "0K"; for example, 1536 bytes is 1.5 KB and gives
            // "1.50K".
            kb < 1 -> "0K"
            kb < 1024 -> String.format(Locale.CHINA, "%.2fK", kb)
            kb < 1024 * 1024 -> String.format(Locale.CHINA, "%.2fM", kb / 1024)
            else -> String.format(Locale.CHINA, "%.2fG", kb / 1024 / 1024)
        }
    }
}
