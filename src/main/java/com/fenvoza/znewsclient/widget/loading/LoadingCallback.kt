package com.fenvoza.znewsclient.widget.loading

import com.kingja.loadsir.callback.Callback
import com.fenvoza.znewsclient.R

/**
 * Loading page for LoadSir, drawn from load_layout_loading.
 */
class LoadingCallback : Callback() {
    /**
     * Returns the layout resource that LoadSir inflates for the loading state.
     */
    override fun onCreateView(): Int {
        return R.layout.load_layout_loading
    }
}
