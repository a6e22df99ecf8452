/*
 * Gives a ViewPager a fixed list of fragments and titles, both looked up by position, so titles
 * needs at least as many entries as fragments. Every page reports POSITION_NONE, so each data
 * change makes the pager treat all pages as changed.
 */
package com.fenvoza.znewsclient.module.main

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class ViewPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val titles: ArrayList<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * FragmentPagerAdapter stores fragments under their item id, so an id taken from the
     * instance's hash code keeps a new fragment from being swapped for an old one stored at the
     * same position.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Pages are kept; nothing is removed here.
    }
}
