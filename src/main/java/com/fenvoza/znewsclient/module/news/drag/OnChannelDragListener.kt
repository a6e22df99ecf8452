/*
 * Extends the channel move callbacks with a hook that starts a drag.
 */
package com.fenvoza.znewsclient.module.news.drag

import com.chad.library.adapter.base.BaseViewHolder

interface OnChannelDragListener :
    OnChannelListener {
    fun onStarDrag(baseViewHolder: BaseViewHolder)
}
