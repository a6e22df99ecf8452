/*
 * Stores optional callbacks for page state, scroll and selection events. Each onX method saves its
 * lambda in the matching field and replaces any earlier one.
 */
package com.fenvoza.zvmodule.listener

class PageChangeListener {

    /**
     * Stays null until onStateChange sets it.
     */
    var mStateChangeAction: ((state: Int) -> Unit)? = null
    var mPageScrolledAction: ((position: Int, offset: Float, offsetPixels: Int) -> Unit)? =
        null
    var mPageSelectedAction: ((position: Int) -> Unit)? = null

    fun onStateChange(action: (state: Int) -> Unit) {
        mStateChangeAction = action
    }

    fun onPageScrolled(action: (position: Int, offset: Float, offsetPixels: Int) -> Unit) {
        mPageScrolledAction = action
    }

    fun onPageSelected(action: (position: Int) -> Unit) {
        mPageSelectedAction = action
    }

}
