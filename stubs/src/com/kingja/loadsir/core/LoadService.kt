/*
 * Stand-in for the page-state library com.kingja.loadsir (not served here): a FrameLayout put in
 * the target view's place (same parent, index and LayoutParams) that shows either the target or
 * the page of one state.
 */
package com.kingja.loadsir.core

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback

class LoadService<T> internal constructor(
    target: T, private val callbacks: List<Callback>, private val onReloadListener: Callback.OnReloadListener?
) {
    private val targetView: View = when (target) {
        is Activity -> target.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        is View -> target
        else -> throw IllegalArgumentException("LoadSir target must be an Activity or a View")
    }
    private val pages = HashMap<Class<out Callback>, View>()

    /** The layout that now stands where the target was. */
    val loadLayout: FrameLayout = FrameLayout(targetView.context)

    init {
        val parent = targetView.parent as? ViewGroup
        val params = targetView.layoutParams
        if (parent != null) {
            val index = parent.indexOfChild(targetView)
            parent.removeViewAt(index)
            if (params != null) parent.addView(loadLayout, index, params) else parent.addView(loadLayout, index)
        } else if (params != null) {
            loadLayout.layoutParams = params
        }
        loadLayout.addView(targetView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun showSuccess() = showCallback(SuccessCallback::class.java)

    fun showCallback(callback: Class<out Callback>) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            loadLayout.post { showCallback(callback) }
            return
        }
        val page = if (callback == SuccessCallback::class.java) null else pageOf(callback)
        targetView.visibility = if (page == null) View.VISIBLE else View.GONE
        pages.values.forEach { it.visibility = if (it === page) View.VISIBLE else View.GONE }
    }

    private fun pageOf(type: Class<out Callback>): View? = pages[type] ?: run {
        // A state class that was never added is built here through its no-argument constructor.
        // The library's showCallback throws IllegalArgumentException for a callback it was not
        // given.
        val callback = callbacks.firstOrNull { it.javaClass == type } ?: type.getDeclaredConstructor().newInstance()
        val layoutId = callback.layoutId()
        if (layoutId == 0) return null
        LayoutInflater.from(loadLayout.context).inflate(layoutId, loadLayout, false).also { page ->
            page.setOnClickListener { v -> onReloadListener?.onReload(v) }
            loadLayout.addView(page)
            pages[type] = page
        }
    }
}
