/*
 * Shows a bottom sheet with a text field for writing a comment and passes the text to a confirm
 * callback once it passes a length check. Callers register the callback through
 * setOnConfirmListener's builder block. They can preset the hint, the text, the cursor position
 * and the submit label. onShow wires the submit and cancel buttons each time the sheet appears.
 */
package com.fenvoza.znewsclient.widget.pop

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.znewsclient.R
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast

class CommentBottomPopup(context: Context) : BottomPopupView(context) {
    inner class ListenerBuilder {
        internal var mOnConfirmAction: ((String) -> Unit)? = null
        fun onConfirm(action: ((String) -> Unit)) {
            mOnConfirmAction = action
        }
    }

    private lateinit var mListener: ListenerBuilder

    fun setOnConfirmListener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    fun getComment(): String {
        return findViewById<EditText>(R.id.et_comment).text.toString()
    }

    fun setHintText(str: String?) {
        findViewById<EditText>(R.id.et_comment).hint = str
    }

    fun setText(str: String?) {
        findViewById<EditText>(R.id.et_comment).setText(str)
    }

    fun setSubmitText(str: String?) {
        findViewById<TextView>(R.id.btn_finish).text = str
    }

    override fun getImplLayoutId() = R.layout.popup_artical_input_comment

    override fun onShow() {
        super.onShow()
        findViewById<View>(R.id.btn_finish).setOnClickListener {
            // Empty text shows a toast and keeps the sheet open, as does text longer than 126
            // characters, so 126 characters pass and 127 do not.
            when {
                getComment().isNullOrEmpty() -> {
                    toast("请输入评论内容")
                }
                getComment().length > 126 -> {
                    toast("最多只能输入126个字符")
                }
                else -> {
                    // The sheet closes before the callback runs, and the callback gets the text
                    // read again after dismiss. With no listener set, the sheet still closes and
                    // the text is dropped.
                    dismiss()
                    if (::mListener.isInitialized) {
                        mListener.mOnConfirmAction?.invoke(getComment())
                    }
                }
            }
        }

        findViewById<TextView>(R.id.btn_cancel).click {
            dismiss()
        }
    }

    fun setSelection(index: Int) {
        findViewById<EditText>(R.id.et_comment).setSelection(index)
    }

}
