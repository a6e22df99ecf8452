package com.fenvoza.znewsclient.module.news.adapter

import android.view.View
import com.fenvoza.znewsclient.entity.NewsBean
import kotlin.jvm.internal.Lambda

internal class NewsAdapterItemClickAction6(private val position: Int,
                                           private val adapter: NewsAdapter,
                                           private val bean: NewsBean) : Lambda<Unit>(1), (View) -> Unit {
    /**
     * Forwards the tap with the position captured at bind time; a missing listener or action makes
     * the tap a no-op.
     */
    override fun invoke(it: View) {
        adapter.mListener?.mItemClickAction?.invoke(position)
    }
}
