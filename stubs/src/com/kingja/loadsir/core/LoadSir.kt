/*
 * Stand-in for the page-state library com.kingja.loadsir (not served here): the app-wide set of
 * page states, and register(), which wraps a view (or an Activity's content) in a LoadService.
 */
package com.kingja.loadsir.core

import com.kingja.loadsir.callback.Callback

class LoadSir private constructor() {
    internal var callbacks: List<Callback> = emptyList()
    private var defaultCallback: Class<out Callback>? = null

    /** [target] is an Activity or a View; [onReloadListener] runs on a tap on a state page. */
    fun register(target: Any?, onReloadListener: Callback.OnReloadListener? = null): LoadService<Any> {
        val service = LoadService(requireNotNull(target) { "LoadSir target is null" }, callbacks, onReloadListener)
        defaultCallback?.let { service.showCallback(it) }
        return service
    }

    class Builder internal constructor() {
        private val callbacks = ArrayList<Callback>()
        private var defaultCallback: Class<out Callback>? = null

        fun addCallback(callback: Callback) = apply { callbacks.add(callback) }

        fun setDefaultCallback(callback: Class<out Callback>) = apply { defaultCallback = callback }

        /** Makes this set the one getDefault() uses. */
        fun commit() {
            instance.callbacks = callbacks.toList()
            instance.defaultCallback = defaultCallback
        }
    }

    companion object {
        private val instance = LoadSir()

        @JvmStatic
        fun getDefault() = instance

        @JvmStatic
        fun beginBuilder() = Builder()
    }
}
