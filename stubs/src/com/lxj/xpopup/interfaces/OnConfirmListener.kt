/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): a confirm popup's OK button.
 */
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
