/*
 * EditText whose setOnXTextChangeListener hands a TextWatchListener builder straight to zvmodule's
 * addWatch extension, so callers can set their text-change callbacks in a block.
 */
package com.fenvoza.znewsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

import com.fenvoza.zvmodule.ext.addWatch
import com.fenvoza.zvmodule.listener.TextWatchListener

/**
 * 以DSL方式监听文字变化的输入框
 */
class XEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    fun setOnXTextChangeListener(listenerBuilder: TextWatchListener.() -> Unit) {
        addWatch(listenerBuilder)
    }
}
