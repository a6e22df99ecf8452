/*
 * A LoadSir callback state whose view is inflated from the empty-content layout.
 */
package com.fenvoza.znewsclient.widget.loading

import com.kingja.loadsir.callback.Callback
import com.fenvoza.znewsclient.R

class EmptyCallback:Callback() {
    override fun onCreateView(): Int {
        return R.layout.load_layout_empty
    }
}
