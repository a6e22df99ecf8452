/*
 * Binds each NewsBean into an item_mine_history row, showing its title and time, and sends taps on
 * the row body and on its delete button to callbacks the caller registers. Callers supply those
 * callbacks through listener with a builder block. Both callbacks receive the item's index in
 * data.
 */
package com.fenvoza.znewsclient.module.mine.adapter

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.zvmodule.ext.click

class LookHistoryAdapter(data: MutableList<NewsBean>)
    : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_mine_history, data) {

    private lateinit var mListener: ListenerBuilder
    override fun convert(viewHolder: BaseViewHolder, bean: NewsBean) {

        // Subtracting headerLayoutCount turns the holder's adapter position into an index in data;
        // with one header, adapter position 3 gives 2. The value is captured when the row is
        // bound, so both click lambdas report it as it was at that moment.
        val position = viewHolder.adapterPosition - headerLayoutCount

        with(viewHolder.itemView){
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.run {
                text  = bean.title
            }
            val tvAddTime = findViewById<TextView>(R.id.tvAddTime)
            tvAddTime.run {
                text  = bean.time
            }

            val llBrowseHistory = findViewById<LinearLayout>(R.id.llBrowseHistory)
            llBrowseHistory.click {
                // Until listener() has been called the lateinit is unset, and this check makes
                // taps do nothing instead of throwing.
                if (::mListener.isInitialized) {
                    mListener.mItemClickAction?.invoke(position)
                }
            }
            val btnDelete = findViewById<Button>(R.id.btnDelete)
            btnDelete.click {
                if (::mListener.isInitialized) {
                    mListener.mDeleteAction?.invoke(position)
                }
            }

        }
    }

    /**
     * Either callback may stay null, in which case that kind of tap is ignored.
     */
    inner class ListenerBuilder {

        internal var mDeleteAction: ((position: Int) -> Unit)? = null
        internal var mItemClickAction: ((position: Int) -> Unit)? = null

        fun onDelete(action: ((position: Int) -> Unit)) {
            this.mDeleteAction = action
        }

        fun onItemClick(action: ((position: Int) -> Unit)) {
            this.mItemClickAction = action
        }
    }

    /**
     * Each call builds a fresh ListenerBuilder and replaces the old one, so a callback not set in
     * the latest block is cleared.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        val listener = ListenerBuilder()
        listener.listenerBuilder()
        this.mListener = listener
    }
}
