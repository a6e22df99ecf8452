/*
 * Stand-in for the adapter library com.chad.library.adapter.base (2.x API, not served here):
 * a RecyclerView adapter over a caller-owned list, with one header row (a LinearLayout holding
 * the header views), an empty-view row, item clicks and a load-more footer row.
 */
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(private val layoutResId: Int, data: MutableList<T>?) :
    RecyclerView.Adapter<K>() {

    fun interface RequestLoadMoreListener {
        fun onLoadMoreRequested()
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    /** The list given to the constructor; callers change it and then notify. */
    protected val mData: MutableList<T> = data ?: ArrayList()
    protected lateinit var mContext: Context

    /** The same list as [mData]. */
    val data: MutableList<T>
        get() = mData

    private var header: LinearLayout? = null
    private var emptyLayoutId = 0
    private var headerAndEmpty = false
    private var itemClickListener: OnItemClickListener? = null
    private var loadMoreView: LoadMoreView? = null
    private var loadMoreListener: RequestLoadMoreListener? = null
    private var loadMoreRecycler: RecyclerView? = null
    private var loadMoreStatus = LoadMoreView.STATUS_LOADING
    private var loadMoreRequested = false
    private var footer: View? = null

    /** The header rows' container, made on first use. */
    val headerLayout: LinearLayout
        get() = header ?: LinearLayout(mContext).also { initHeader(it) }

    /** 1 while a header view is set, else 0: subtract it from an adapter position to get a data index. */
    val headerLayoutCount: Int
        get() = if ((header?.childCount ?: 0) > 0) 1 else 0

    protected abstract fun convert(helper: K, item: T)

    /** Puts [view] first in the header; null is ignored. */
    fun setHeaderView(view: View?) {
        if (view == null) return
        val layout = header ?: LinearLayout(view.context).also { initHeader(it) }
        (view.parent as? ViewGroup)?.removeView(view)
        if (layout.childCount > 0) layout.removeViewAt(0)
        layout.addView(view, 0)
        notifyDataSetChanged()
    }

    private fun initHeader(layout: LinearLayout) {
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        header = layout
    }

    /** The layout shown as the only row (after the header, with setHeaderAndEmpty(true)) while the data is empty. */
    fun setEmptyView(layoutResId: Int) {
        emptyLayoutId = layoutResId
        notifyDataSetChanged()
    }

    fun setHeaderAndEmpty(isHeadAndEmpty: Boolean) {
        headerAndEmpty = isHeadAndEmpty
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setLoadMoreView(view: LoadMoreView) {
        loadMoreView = view
    }

    /** Adds the load-more footer after the data rows; [listener] runs when the footer comes into view. */
    fun setOnLoadMoreListener(listener: RequestLoadMoreListener, recyclerView: RecyclerView) {
        loadMoreListener = listener
        loadMoreRecycler = recyclerView
        loadMoreStatus = LoadMoreView.STATUS_LOADING
        loadMoreRequested = false
        notifyDataSetChanged()
    }

    /** The requested page has arrived; the footer asks again the next time it shows. */
    fun loadMoreComplete() = setLoadMoreStatus(LoadMoreView.STATUS_LOADING)

    /** No more pages: the footer shows its end view and asks no more. */
    fun loadMoreEnd() = setLoadMoreStatus(LoadMoreView.STATUS_END)

    /** The page failed: the footer shows its failed view and asks again when tapped. */
    fun loadMoreFail() = setLoadMoreStatus(LoadMoreView.STATUS_FAIL)

    private fun setLoadMoreStatus(status: Int) {
        loadMoreStatus = status
        loadMoreRequested = false
        footer?.let { loadMoreView?.showStatus(it, status) }
    }

    private fun showsEmpty() = mData.isEmpty() && emptyLayoutId != 0

    private fun footerCount() = if (loadMoreListener != null && mData.isNotEmpty()) 1 else 0

    override fun getItemCount(): Int =
        if (showsEmpty()) (if (headerAndEmpty) headerLayoutCount else 0) + 1
        else headerLayoutCount + mData.size + footerCount()

    override fun getItemViewType(position: Int): Int {
        if (showsEmpty()) return if (headerAndEmpty && headerLayoutCount == 1 && position == 0) HEADER_VIEW else EMPTY_VIEW
        val index = position - headerLayoutCount
        return when {
            index < 0 -> HEADER_VIEW
            index < mData.size -> getDefItemViewType(index)
            else -> LOADING_VIEW
        }
    }

    protected open fun getDefItemViewType(position: Int) = 0

    protected open fun getItemLayoutId(viewType: Int) = layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)
        return when (viewType) {
            HEADER_VIEW -> createBaseViewHolder(FrameLayout(mContext).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
            EMPTY_VIEW -> createBaseViewHolder(inflater.inflate(emptyLayoutId, parent, false))
            // Without setLoadMoreView the footer is a blank 1-pixel row; the library defaults to
            // its SimpleLoadMoreView.
            LOADING_VIEW -> createBaseViewHolder(loadMoreView?.let { inflater.inflate(it.getLayoutId(), parent, false) }
                ?: View(mContext).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1) })
            else -> createBaseViewHolder(inflater.inflate(getItemLayoutId(viewType), parent, false)).also { holder ->
                itemClickListener?.let { listener ->
                    holder.itemView.setOnClickListener {
                        val index = holder.adapterPosition - headerLayoutCount
                        if (index in mData.indices) listener.onItemClick(this, it, index)
                    }
                }
            }
        }
    }

    /** Every holder type used by the callers is BaseViewHolder itself. */
    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): K = BaseViewHolder(view) as K

    override fun onBindViewHolder(holder: K, position: Int) {
        when (holder.itemViewType) {
            HEADER_VIEW -> header?.let {
                val box = holder.itemView as ViewGroup
                if (it.parent !== box) {
                    (it.parent as? ViewGroup)?.removeView(it)
                    box.addView(it)
                }
            }
            EMPTY_VIEW -> Unit
            LOADING_VIEW -> bindFooter(holder.itemView)
            else -> convert(holder, mData[position - headerLayoutCount])
        }
    }

    private fun bindFooter(view: View) {
        footer = view
        loadMoreView?.showStatus(view, loadMoreStatus)
        val listener = loadMoreListener ?: return
        view.setOnClickListener {
            if (loadMoreStatus == LoadMoreView.STATUS_FAIL) {
                setLoadMoreStatus(LoadMoreView.STATUS_LOADING)
                bindFooter(view)
            }
        }
        if (loadMoreStatus == LoadMoreView.STATUS_LOADING && !loadMoreRequested) {
            loadMoreRequested = true
            // Posted, so the caller may change the list and notify outside of this layout pass.
            (loadMoreRecycler ?: view).post { listener.onLoadMoreRequested() }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    private companion object {
        const val HEADER_VIEW = -0x111
        const val LOADING_VIEW = -0x222
        const val EMPTY_VIEW = -0x333
    }
}
