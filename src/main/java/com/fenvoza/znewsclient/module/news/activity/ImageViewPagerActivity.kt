/*
 * Shows full-screen images from the URL list passed as IMG_URLS, starting at POSITION, with one
 * swipeable page per image. Each URL becomes a BigImageFragment that receives the URL as "imgUrl".
 * MyPagerAdapter serves those fragments to the ViewPager by index. A page change updates
 * mCurrentPosition and the "current/total" indicator.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.news.view.BigImageFragment
import com.fenvoza.znewsclient.page.BaseActivity
import com.fenvoza.zvmodule.ext.pageChange

/**
 * desc   :图片预览页面
 */
class ImageViewPagerActivity : BaseActivity() {
    companion object{
        const val IMG_URLS = "mImageUrls"
        const val POSITION = "position"
    }
    private var mImageUrls: MutableList<String> = ArrayList()
    private val mFragments = java.util.ArrayList<BigImageFragment>()
    var mCurrentPosition = 0

    override fun getLayoutId() = R.layout.activity_image_view_pager

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .statusBarColor(R.color.black)
            .init()

        mImageUrls = intent.getStringArrayListExtra(IMG_URLS)
        mCurrentPosition = intent.getIntExtra(POSITION, 0)
        // Fragments are built in URL order, so pager index i shows mImageUrls[i].
        mImageUrls.forEach {
            val imageFragment = BigImageFragment()
            val bundle = Bundle()
            bundle.putString("imgUrl", it)
            imageFragment.arguments = bundle
            mFragments.add(imageFragment)
        }

        findViewById<ViewPager>(R.id.vp_pics).apply {
            adapter = MyPagerAdapter(supportFragmentManager)
            pageChange {
                onPageSelected {
                    mCurrentPosition = it
                    setIndicator(mCurrentPosition)
                }
            }
            currentItem = mCurrentPosition
            // The indicator is also set directly for the starting page rather than relying on
            // onPageSelected, for example when starting at index 0.
            setIndicator(mCurrentPosition)
        }

    }
    override fun addListener() {
    }
    inner class MyPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm){
        override fun getItem(position: Int): Fragment {
            // Fragments are created up front and returned from the list, so the adapter never
            // makes new ones.
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

    }
    fun setIndicator(position: Int) {
        val tvIndicator = findViewById<TextView>(R.id.tv_indicator)
        // Turns the zero-based index into a one-based count: position 1 of 4 images shows "2/4".
        tvIndicator.text = (position + 1).toString() + "/" + mImageUrls.size
    }
}
