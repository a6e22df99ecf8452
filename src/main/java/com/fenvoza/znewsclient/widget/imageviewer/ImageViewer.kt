/*
 * Image viewer: a FrameLayout, hidden until watch is called, around a ViewPager. Callers chain the
 * setters, pass URLs to imageData, then call watch to show a page; each page is an ImageDrawee
 * tagged with its position and filled through the ImageLoader. A single tap closes the viewer
 * unless the click listener returns true, and each page change reports the new page's drawee.
 */
package com.fenvoza.znewsclient.widget.imageviewer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenvoza.znewsclient.widget.imageviewer.listener.OnItemChangedListener
import com.fenvoza.znewsclient.widget.imageviewer.listener.OnItemClickListener
import com.fenvoza.znewsclient.widget.scaleimageview.OnPhotoTapListener
import com.fenvoza.zvmodule.util.UIUtils

/**
 * 左右滑动查看多张图片,调用watch后显示
 */
class ImageViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** 未显示 */
        const val STATUS_SILENCE = 0
        /** 正在查看 */
        const val STATUS_WATCHING = 1
    }

    /**
     * Changed only by watch and close, so callers can tell whether the viewer is showing.
     */
    var viewStatus = STATUS_SILENCE
        private set

    private val viewPager = ViewPager(context)
    private var urls: List<String> = emptyList()
    private var loader: ImageLoader? = null
    private var itemClickListener: OnItemClickListener? = null
    private var itemChangedListener: OnItemChangedListener? = null

    init {
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        visibility = View.GONE
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Finds the page by its position tag; the result is null when that page is not
                // currently built.
                itemChangedListener?.onItemChanged(position, viewPager.findViewWithTag<ImageDrawee>(position))
            }
        })
    }

    /**
     * 是否覆盖在状态栏下面,否则顶部留出状态栏高度
     */
    fun overlayStatusBar(overlay: Boolean): ImageViewer = apply {
        setPadding(0, if (overlay) 0 else UIUtils.getStatusBarHeight(context), 0, 0)
    }

    fun imageLoader(loader: ImageLoader): ImageViewer = apply { this.loader = loader }

    fun setOnItemClickListener(listener: OnItemClickListener): ImageViewer = apply { itemClickListener = listener }

    fun setOnItemChangedListener(listener: OnItemChangedListener): ImageViewer = apply { itemChangedListener = listener }

    fun imageData(list: List<String>): ImageViewer = apply {
        // The list is copied, so later edits to the caller's list do not reach the pages.
        urls = ArrayList(list)
        // Each call builds a new adapter, so the pages are rebuilt from the new list.
        viewPager.adapter = ImageAdapter()
    }

    /**
     * 显示查看器并定位到position
     */
    fun watch(position: Int): ImageViewer = apply {
        visibility = View.VISIBLE
        viewStatus = STATUS_WATCHING
        // Passing false jumps to the page without the scroll animation.
        viewPager.setCurrentItem(position, false)
    }

    /**
     * Only hides the viewer; the pages and data stay, so a later watch shows them again.
     */
    private fun close() {
        visibility = View.GONE
        viewStatus = STATUS_SILENCE
    }

    private inner class ImageAdapter : PagerAdapter() {
        override fun getCount() = urls.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val drawee = ImageDrawee(container.context)
            // onPageSelected uses this tag to find the page.
            drawee.tag = position
            // With no loader set, the page stays blank.
            loader?.displayImage(urls[position], drawee)
            drawee.setOnPhotoTapListener(object : OnPhotoTapListener {
                override fun onPhotoTap(imageView: ImageView?, x: Float, y: Float) {
                    // A missing listener or a false result both close the viewer; only true keeps
                    // it open.
                    if (itemClickListener?.onItemClick(position, imageView) != true) close()
                }
            })
            container.addView(drawee, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            return drawee
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
