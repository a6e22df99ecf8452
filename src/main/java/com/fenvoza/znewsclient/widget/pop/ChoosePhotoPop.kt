/*
 * A bottom popup offering capture, album or cancel. Callers set handlers through listener's
 * builder lambda. onCreate wires the three text views so capture and album run their handler and
 * then dismiss, while cancel only dismisses.
 */
package com.fenvoza.znewsclient.widget.pop

import android.content.Context

import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.znewsclient.R
import com.fenvoza.zvmodule.ext.click
import kotlinx.android.synthetic.main.pop_photo_choose.view.*

/**
 * 底部弹窗：拍照或从相册选择
 */
class ChoosePhotoPop(context: Context) : BottomPopupView(context) {
    private var mListener: ListenerBuilder? = null

    override fun getImplLayoutId(): Int {
        return R.layout.pop_photo_choose
    }
    override fun onCreate() {
        super.onCreate()
        // If listener was never called, mListener is null and capture and album taps do nothing,
        // not even dismiss.
        txtCapture.click {
            mListener?.apply {
                this.captureClick?.invoke()
                dismiss()
            }
        }
        txtAblum.click {
            mListener?.apply {
                this.ablumClick?.invoke()
                dismiss()
            }
        }
        txtCancel.click {
            dismiss()
        }
    }

    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        // Each call replaces the whole builder, so handlers set in an earlier call are lost.
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    inner class ListenerBuilder {
        internal var captureClick: (() -> Unit)? = null
        internal var ablumClick: (() -> Unit)? = null

        fun capture(action: () -> Unit) {
            captureClick = action
        }
        fun ablum(action: () -> Unit) {
            ablumClick = action
        }
    }
}
