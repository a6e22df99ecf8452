/*
 * Stand-in for the page-state library com.kingja.loadsir (not served here): the state that shows
 * the registered view itself.
 */
package com.kingja.loadsir.callback

class SuccessCallback : Callback() {
    override fun onCreateView() = 0
}
