/*
 * Handles a click on a delete button. It closes the menuPLayout swipe menu inside the captured row
 * view, then calls the adapter listener's delete action with this row's position.
 */
package com.fenvoza.znewsclient.module.news.adapter

import android.view.View
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import kotlin.jvm.internal.Lambda

internal class NewsAdapterDeletePLayoutAction(private val view: View, private val position: Int,
                                              private val adapter: NewsAdapter,
                                              private val bean: NewsBean) : Lambda<Unit>(1), (View) -> Unit {
    override fun invoke(it: View) {
        view.findViewById<SwipeMenuLayout>(R.id.menuPLayout).smoothClose()
        // The safe calls make the delete callback optional. With no listener, the click only
        // closes the menu.
        adapter.mListener?.mDeleteAction?.invoke(position)
    }
}
