/*
 * Formats a count of seconds as zero-padded minutes and seconds; for example, 125 gives "02:05".
 */
package com.fenvoza.znewsclient.util

import java.util.Locale

object CommonUtil {
    /**
     * 秒数格式化为 mm:ss
     */
    fun getTime(seconds: Int): String {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
