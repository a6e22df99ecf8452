/*
 * Shows a bottom sheet offering two choices plus cancel and passes the chosen value to callbacks
 * the caller registers. The caller's block given to listener fills a ListenerBuilder with man and
 * women callbacks. onCreate wires the views so each choice invokes its callback with a fixed
 * string, then dismisses.
 */
package com.fenvoza.znewsclient.widget.pop

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.znewsclient.R
import com.fenvoza.zvmodule.ext.click

class ChooseSexPop(context: Context) : BottomPopupView(context) {

    private lateinit var mListener: ListenerBuilder

    inner class ListenerBuilder {
        internal var manClick: ((String) -> Unit)? = null
        internal var womenClick: ((String) -> Unit)? = null

        fun man(action: ((String) -> Unit)) {
            manClick = action
        }

        fun women(action: ((String) -> Unit)) {
            womenClick = action
        }
    }

    override fun getImplLayoutId() = R.layout.pop_sex_choose

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.txtMan).click {
            // If listener was never called, tapping a choice does nothing, not even dismiss, so
            // only cancel can close the sheet.
            if(::mListener.isInitialized) {
                mListener.manClick?.invoke("男")
                dismiss()
            }
        }

        findViewById<TextView>(R.id.txtWomen).click {
            if(::mListener.isInitialized) {
                mListener.womenClick?.invoke("女")
                dismiss()
            }
        }

        findViewById<TextView>(R.id.txtCancel).click {
            dismiss()
        }
    }

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }
}
