/*
 * A LoadSir callback state whose view is inflated from the load-error layout.
 */
package com.fenvoza.znewsclient.widget.loading

import com.kingja.loadsir.callback.Callback
import com.fenvoza.znewsclient.R

class ErrorCallback:Callback() {
    override fun onCreateView(): Int {
        return R.layout.load_layout_error
    }
}
