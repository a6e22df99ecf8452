/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): a list popup's choice.
 */
package com.lxj.xpopup.interfaces

fun interface OnSelectListener {
    fun onSelect(position: Int, text: String)
}
