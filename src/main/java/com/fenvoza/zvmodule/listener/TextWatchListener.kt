/*
 * Stores optional callbacks for the before, after and change stages of a text edit. Each onX
 * method saves its lambda in its field, which stays null until set.
 */
package com.fenvoza.zvmodule.listener

class TextWatchListener {
    var mBeforeAction: ((s: CharSequence, start: Int, count: Int, after: Int) -> Unit)? =
        null
    /**
     * Takes a String, while the before and change callbacks take a CharSequence.
     */
    var mAfterAction: ((s: String) -> Unit)? = null
    var mChangeAction: ((s: CharSequence, start: Int, before: Int, count: Int) -> Unit)? =
        null

    fun onBefore(action: (s: CharSequence, start: Int, count: Int, after: Int) -> Unit) {
        mBeforeAction = action
    }

    fun onAfter(action: (s: String) -> Unit) {
        mAfterAction = action
    }

    fun onChange(action: (s: CharSequence, start: Int, before: Int, count: Int) -> Unit) {
        mChangeAction = action
    }
}
