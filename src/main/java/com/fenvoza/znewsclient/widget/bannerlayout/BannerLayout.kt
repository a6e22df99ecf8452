/*
 * Home banner built in code: a ViewPager of images fills the frame, with a translucent bottom bar
 * holding a one-line title and one dot per item. initBannerImageView replaces the data, adapter
 * and dots, and selecting a page updates the title and the highlighted dot. A main-looper Runnable
 * moves one page every INTERVAL and reposts itself; touch-down and detach cancel it, while
 * touch-up, attach, new data and setVisiablePlaying restart it according to isPlaying.
 */
package com.fenvoza.znewsclient.widget.bannerlayout

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.util.ext.hostPre
import com.fenvoza.znewsclient.util.ext.loadCenterCrop

/**
 * 首页轮播图:图片自动翻页,底部显示标题和指示点
 */
class BannerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** 自动翻页间隔 */
        private const val INTERVAL = 4000L
    }

    interface OnBannerItemClickListener {
        fun onItemClick(position: Int)
    }

    private val viewPager = ViewPager(context)
    private val tvTitle = TextView(context)
    private val llIndicator = LinearLayout(context)
    private val beans = ArrayList<NewsBean>()
    private var listener: OnBannerItemClickListener? = null
    private val mHandler = Handler(Looper.getMainLooper())
    /** 是否允许自动播放,页面不可见时关闭 */
    private var isPlaying = true

    private val playTask = object : Runnable {
        override fun run() {
            // Wraps to the first page by modulo; for example, with 3 items page 2 goes to (2+1)%3
            // = 0. It reposts itself even when no page can change.
            if (beans.size > 1) viewPager.currentItem = (viewPager.currentItem + 1) % beans.size
            mHandler.postDelayed(this, INTERVAL)
        }
    }

    init {
        val density = resources.displayMetrics.density
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val bottom = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(0x66000000)
            // Padding is 10dp by 6dp converted with density; for example, density 3 gives 30 and
            // 18 px.
            setPadding((10 * density).toInt(), (6 * density).toInt(), (10 * density).toInt(), (6 * density).toInt())
        }
        tvTitle.apply {
            setTextColor(Color.WHITE)
            textSize = 14f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        // Zero width with weight 1 lets the title fill whatever space the dots leave, ellipsizing
        // if needed.
        bottom.addView(tvTitle, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bottom.addView(llIndicator)
        addView(bottom, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPosition(position)
            }
        })
    }

    fun initBannerImageView(list: List<NewsBean>) {
        beans.clear()
        beans.addAll(list)
        viewPager.adapter = BannerAdapter()
        val density = resources.displayMetrics.density
        llIndicator.removeAllViews()
        for (i in beans.indices) {
            // Each dot is a 6dp square with a 5dp left margin; showPosition paints it.
            llIndicator.addView(View(context), LinearLayout.LayoutParams((6 * density).toInt(), (6 * density).toInt())
                .apply { leftMargin = (5 * density).toInt() })
        }
        // 只有一张时不显示指示点
        llIndicator.visibility = if (beans.size > 1) View.VISIBLE else View.GONE
        // Sets the title and dots for page 0 directly instead of waiting for a page change.
        showPosition(0)
        // Restarts the timer for the new item count, so 0 or 1 items leave it stopped.
        setVisiablePlaying(isPlaying)
    }

    fun setOnBannerItemClickListener(listener: OnBannerItemClickListener) {
        this.listener = listener
    }

    /**
     * 开始或停止自动播放
     */
    fun setVisiablePlaying(playing: Boolean) {
        isPlaying = playing
        // Removing first keeps at most one pending tick, so repeated calls cannot stack ticks.
        mHandler.removeCallbacks(playTask)
        if (playing && beans.size > 1) mHandler.postDelayed(playTask, INTERVAL)
    }

    private fun showPosition(position: Int) {
        // Ignores positions outside the data, such as page 0 of an empty list.
        if (position !in beans.indices) return
        tvTitle.text = beans[position].title
        for (i in 0 until llIndicator.childCount) {
            llIndicator.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                // The selected dot is opaque white; the rest are white at alpha 0x80.
                setColor(if (i == position) Color.WHITE else 0x80FFFFFF.toInt())
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 手指按住时暂停,松开后按原状态恢复
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> mHandler.removeCallbacks(playTask)
            // Because isPlaying is reapplied, a banner paused by setVisiablePlaying(false) stays
            // paused after a touch.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setVisiablePlaying(isPlaying)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setVisiablePlaying(isPlaying)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // isPlaying is kept, so reattaching resumes autoplay if it was on.
        mHandler.removeCallbacks(playTask)
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount() = beans.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            val logo: String? = beans[position].logoFile
            // A null or empty logo shows the placeholder; otherwise the hostPre result is loaded.
            imageView.loadCenterCrop(if (logo.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else logo.hostPre())
            // The click reports the position this page was built for.
            imageView.setOnClickListener { listener?.onItemClick(position) }
            container.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
