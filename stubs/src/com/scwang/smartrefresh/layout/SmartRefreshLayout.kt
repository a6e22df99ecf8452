/*
 * Stand-in for the refresh library com.scwang.smartrefresh.layout (1.x API, not served here; the
 * served 2.x kernel is built on the pre-AndroidX support library, whose resources clash with
 * AndroidX's). Wraps one content view: pulling it down past the header's height refreshes,
 * scrolling it to its end (or pulling it up past the footer) loads more. The header and footer
 * are lines of text made in code; no XML attributes are read.
 */
package com.scwang.smartrefresh.layout

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs

/**
 * Unlike the library, this class implements no nested-scrolling interface, so a pull is found only
 * by intercepting touch events, and only once the content can scroll no further that way.
 */
open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs), RefreshLayout {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val barHeight = (60 * resources.displayMetrics.density).toInt()
    private val header = bar()
    private val footer = bar()
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableLoadMore = true
    private var noMoreData = false
    private var state = IDLE
    private var offset = 0
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var animator: ValueAnimator? = null
    private val autoLoadMore = ViewTreeObserver.OnScrollChangedListener {
        if (state == IDLE && canLoadMore() && !noMoreData && contentCanScroll(-1) && !contentCanScroll(1)) startLoadMore()
    }

    init {
        addView(header)
        addView(footer)
        showTexts()
    }

    private fun bar() = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.GRAY)
    }

    private val content: View?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header && it !== footer }

    override fun setOnRefreshListener(listener: OnRefreshListener?) = apply { refreshListener = listener }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?) = apply { loadMoreListener = listener }

    override fun setEnableLoadMore(enabled: Boolean) = apply { enableLoadMore = enabled }

    override fun finishRefresh() = close()

    override fun finishLoadMore() = close()

    /** Ends this load; later pulls show that there is no more, until the next refresh. */
    override fun finishLoadMoreWithNoMoreData() = apply {
        noMoreData = true
        close()
    }

    override fun closeHeaderOrFooter() = close()

    private fun close() = apply {
        state = IDLE
        showTexts()
        animateTo(0)
    }

    private fun canLoadMore() = enableLoadMore && loadMoreListener != null

    private fun contentCanScroll(direction: Int) = content?.canScroll(direction) ?: false

    private fun View.canScroll(direction: Int): Boolean = canScrollVertically(direction) ||
        (this is ViewGroup && (0 until childCount).any { getChildAt(it).let { c -> c.isShown && c.canScroll(direction) } })

    private fun startLoadMore() {
        state = LOADING
        showTexts()
        animateTo(-barHeight)
        loadMoreListener?.onLoadMore(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val content = content
        content?.let { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
        val width = resolveSize(content?.measuredWidth ?: 0, widthMeasureSpec)
        val height = resolveSize(content?.measuredHeight ?: 0, heightMeasureSpec)
        val barSpecW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        val barSpecH = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY)
        header.measure(barSpecW, barSpecH)
        footer.measure(barSpecW, barSpecH)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        content?.layout(0, 0, r - l, b - t)
        header.layout(0, -barHeight, r - l, 0)
        footer.layout(0, b - t, r - l, b - t + barHeight)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(autoLoadMore)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(autoLoadMore)
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    /** Starts a pull once a move goes further up or down than the slop, where the content can go no further. */
    private fun startPull(ev: MotionEvent): Boolean {
        val dy = ev.y - downY
        if (state != IDLE || abs(dy) <= touchSlop || abs(dy) <= abs(ev.x - downX)) return false
        state = when {
            dy > 0 && refreshListener != null && !contentCanScroll(-1) -> PULL_DOWN
            dy < 0 && canLoadMore() && !contentCanScroll(1) -> PULL_UP
            else -> IDLE
        }
        lastY = ev.y
        return state != IDLE
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; downY = ev.y }
            MotionEvent.ACTION_MOVE -> return startPull(ev)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; downY = ev.y }
            MotionEvent.ACTION_MOVE -> if (state == PULL_DOWN || state == PULL_UP) {
                val moved = offset + ((ev.y - lastY) / 2).toInt()
                lastY = ev.y
                setOffset(if (state == PULL_DOWN) moved.coerceIn(0, barHeight * 2) else moved.coerceIn(-barHeight * 2, 0))
                showTexts()
            } else startPull(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> release()
        }
        return true
    }

    private fun release() {
        when {
            state == PULL_DOWN && offset >= barHeight -> {
                state = REFRESHING
                noMoreData = false
                showTexts()
                animateTo(barHeight)
                refreshListener?.onRefresh(this)
            }
            state == PULL_UP && !noMoreData && -offset >= barHeight -> startLoadMore()
            state == PULL_DOWN || state == PULL_UP -> close()
        }
    }

    private fun showTexts() {
        header.text = when {
            state == REFRESHING -> "正在刷新..."
            offset >= barHeight -> "释放立即刷新"
            else -> "下拉刷新"
        }
        footer.text = when {
            noMoreData -> "没有更多数据了"
            state == LOADING -> "正在加载..."
            -offset >= barHeight -> "释放立即加载"
            else -> "上拉加载更多"
        }
    }

    private fun setOffset(value: Int) {
        offset = value
        content?.translationY = value.toFloat()
        header.translationY = value.toFloat()
        footer.translationY = value.toFloat()
    }

    private fun animateTo(target: Int) {
        animator?.cancel()
        if (offset == target) return
        animator = ValueAnimator.ofInt(offset, target).apply {
            duration = 250
            addUpdateListener { setOffset(it.animatedValue as Int) }
            start()
        }
    }

    private companion object {
        const val IDLE = 0
        const val PULL_DOWN = 1
        const val PULL_UP = 2
        const val REFRESHING = 3
        const val LOADING = 4
    }
}
