/*
 * Stand-in for the adapter library com.chad.library.adapter.base (2.x API, not served here):
 * an adapter whose rows pick their layout by MultiItemEntity.itemType.
 */
package com.chad.library.adapter.base

import android.util.SparseIntArray
import com.chad.library.adapter.base.entity.MultiItemEntity

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: MutableList<T>?) :
    BaseQuickAdapter<T, K>(0, data) {
    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int) = mData[position].itemType

    override fun getItemLayoutId(viewType: Int): Int {
        val id = layouts.get(viewType, 0)
        require(id != 0) { "no layout added for item type $viewType" }
        return id
    }
}
