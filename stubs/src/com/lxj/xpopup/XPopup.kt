/*
 * Stand-in for the popup library com.lxj.xpopup (not served here): the builder for custom,
 * loading, confirm and centred list popups; the confirm and list views are built in code.
 */
package com.lxj.xpopup

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener

object XPopup {
    private const val TEXT = 0xFF333333.toInt()
    private const val ACCENT = 0xFF1E88E5.toInt()

    class Builder(private val context: Context) {
        private var autoOpenSoftInput = false

        fun autoOpenSoftInput(autoOpen: Boolean) = apply { autoOpenSoftInput = autoOpen }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.autoOpenSoftInput = autoOpenSoftInput }

        fun asLoading(title: CharSequence?) = LoadingPopupView(context, title)

        // In the library this returns a ConfirmPopupView inflated from its own layout. This stub
        // returns a plain BasePopupView with the card built in code, so none of that class's views
        // can be reached.
        fun asConfirm(
            title: CharSequence?, content: CharSequence?, cancelText: CharSequence?, confirmText: CharSequence?,
            confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean
        ): BasePopupView {
            val popup = BasePopupView(context)
            val box = card(popup, title)
            box.addView(label(content, 15f, TEXT).apply { setPadding(0, dp(12), 0, dp(16)) })
            box.addView(LinearLayout(context).apply {
                gravity = Gravity.END
                if (!isHideCancel) addView(button(cancelText ?: "取消", Color.GRAY) {
                    popup.dismiss()
                    cancelListener?.onCancel()
                })
                addView(button(confirmText ?: "确定", ACCENT) {
                    popup.dismiss()
                    confirmListener?.onConfirm()
                })
            })
            return popup
        }

        // The library returns a CenterListPopupView here; this stub gives a BasePopupView holding
        // one TextView per item.
        fun asCenterList(
            title: CharSequence?, data: Array<String>, iconIds: IntArray?, checkedPosition: Int,
            selectListener: OnSelectListener?
        ): BasePopupView {
            val popup = BasePopupView(context)
            val box = card(popup, title)
            data.forEachIndexed { position, text ->
                val checked = position == checkedPosition
                box.addView(label(if (checked) "$text  ✓" else text, 16f, if (checked) ACCENT else TEXT).apply {
                    setPadding(0, dp(12), 0, dp(12))
                    iconIds?.getOrNull(position)?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
                    compoundDrawablePadding = dp(8)
                    setOnClickListener {
                        popup.dismiss()
                        selectListener?.onSelect(position, text)
                    }
                })
            }
            return popup
        }

        /** A white rounded column inside [popup], headed by [title] when there is one. */
        private fun card(popup: BasePopupView, title: CharSequence?) = LinearLayout(context).also { box ->
            box.orientation = LinearLayout.VERTICAL
            box.setPadding(dp(20), dp(16), dp(20), dp(12))
            box.background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = dp(8).toFloat() }
            if (!title.isNullOrEmpty()) box.addView(label(title, 17f, Color.BLACK).apply { setTypeface(typeface, Typeface.BOLD) })
            popup.addView(box)
        }

        private fun label(text: CharSequence?, size: Float, color: Int) = TextView(context).apply {
            this.text = text
            textSize = size
            setTextColor(color)
        }

        private fun button(text: CharSequence, color: Int, onClick: (View) -> Unit) = label(text, 15f, color).apply {
            setPadding(dp(16), dp(8), dp(16), dp(8))
            setOnClickListener(onClick)
        }

        private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()
    }
}
