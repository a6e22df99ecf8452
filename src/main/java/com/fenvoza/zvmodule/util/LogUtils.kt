/*
 * Logs to Logcat only in debug builds, tagging each line with the calling class, method and line
 * number read from a fresh stack trace. Every public method returns early in release builds,
 * before any tag is built, so the stack walk costs nothing there.
 */
package com.fenvoza.zvmodule.util

import android.util.Log
import com.fenvoza.zvmodule.BuildConfig

/**
 * 打印on LogCat的帮助类,仅在debug下开启
 */
object LogUtils {

    /**
     * An empty prefix drops both the prefix and its colon from the tag.
     */
    var customTagPrefix = "slim_log"

    /**
     * 生成形如 类名.方法名(L:行号) 的tag
     *
     * @return tag
     */
    private fun generateTag(): String {
        // Frame 0 is this method and frame 1 is the public logging method, so frame 2 is their
        // caller. Calling this from any deeper helper would tag the wrong frame.
        val caller = Throwable().stackTrace[2]
        val tagFormat = "%s.%s(L:%d)"
        val callerClazzName = caller.className
        // With no dot, lastIndexOf gives -1 and the whole name is kept. A nested class keeps its $
        // suffix, giving a tag such as slim_log:Outer$Inner.run(L:42).
        val clazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1)
        var tag = String.format(
            tagFormat,
            clazzName,
            caller.methodName,
            caller.lineNumber
        )
        tag =
            if (customTagPrefix.isEmpty()) tag else "$customTagPrefix:$tag"
        return tag
    }

    fun d(content: String) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.d(tag, content)
    }

    fun d(content: String, tr: Throwable) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.d(tag, content, tr)
    }

    fun e(content: String) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.e(tag, content)
    }

    fun e(content: String, tr: Throwable) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.e(tag, content, tr)
    }

    fun i(content: String) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.i(tag, content)
    }

    fun i(content: String, tr: Throwable) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.i(tag, content, tr)
    }

    fun v(content: String) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.v(tag, content)
    }

    fun v(content: String, tr: Throwable) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.v(tag, content, tr)
    }

    fun w(content: String) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.w(tag, content)
    }

    fun w(content: String, tr: Throwable) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.w(tag, content, tr)
    }

    fun w(tr: Throwable) {
        if (!BuildConfig.DEBUG) return
        val tag: String = generateTag()
        Log.w(tag, tr)
    }
}
