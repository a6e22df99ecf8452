/*
 * Tells whether QQ or Sina Weibo is installed by scanning the package manager's list of installed
 * packages for known package names. Both methods return false when the list is null or has no
 * match.
 */
package com.fenvoza.znewsclient.util

import android.content.Context

/**
 * 安装包判断工具类
 */
object PackageUtil {

    /**
     * 是否安装QQ
     */
    fun isQQClientAvailable(context: Context): Boolean {
        val manager = context.packageManager
        val pinfo = manager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                // Either of the two QQ package names counts, compared ignoring case, whereas the
                // Weibo check needs an exact match.
                if (pn.equals("com.tencent.qqlite", ignoreCase = true)
                    || pn.equals("com.tencent.mobileqq", ignoreCase = true)
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 是否安装新浪微博
     */
    fun isSinaInstalled(context: Context): Boolean {
        val manager = context.packageManager
        val pinfo = manager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.sina.weibo") {
                    return true
                }
            }
        }
        return false
    }
}
