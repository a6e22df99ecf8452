/*
 * Drives drag-to-reorder of channels through ItemTouchHelper. Only my-channel items get drag
 * directions, moves between different view types are refused, and each accepted move is reported
 * to the listener as a from and to adapter position.
 */
package com.fenvoza.znewsclient.module.news.drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.znewsclient.entity.ChannelBean

/**
 * 我的频道拖拽排序：只有我的频道可拖动，也只能落在我的频道上；长按拖拽由适配器调用 onStarDrag 发起
 */
class ItemDragHelperCallBack(private val listener: OnChannelDragListener) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (viewHolder.itemViewType == ChannelBean.TYPE_MY_CHANNEL) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else 0
        // Swipe flags are 0, so items cannot be swiped away.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (viewHolder.itemViewType != target.itemViewType) return false
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Automatic long-press dragging is off, so a drag starts only when startDrag is called on the
     * owning ItemTouchHelper.
     */
    override fun isLongPressDragEnabled(): Boolean = false
}
