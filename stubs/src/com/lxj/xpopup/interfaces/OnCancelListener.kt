/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): a confirm popup's cancel button.
 */
package com.lxj.xpopup.interfaces

fun interface OnCancelListener {
    fun onCancel()
}
