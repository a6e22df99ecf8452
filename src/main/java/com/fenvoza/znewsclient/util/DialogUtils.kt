/*
 * Shows a full-width share sheet pinned to the bottom of the screen, built from the
 * dialog_detail_share layout with five share options and a cancel entry. Every share option
 * dismisses the dialog and then hands the tapped view to the caller's DialogOnClickListener, which
 * tells the options apart by view id. Cancel only dismisses and never calls the listener. Window
 * width, gravity and animation are set after setContentView and before show.
 */
package com.fenvoza.znewsclient.util

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.fenvoza.znewsclient.R
import com.fenvoza.zvmodule.util.UIUtils

/**
 * 弹框信息提示工具类
 */
object DialogUtils {

    /**
     * 分享对话框
     */
    fun sharePop(activity: Activity?, dialogOnclick: DialogOnClickListener) {
        // With no activity nothing is shown and the listener is never called.
        if (activity == null) return
        val dialog = Dialog(activity, R.style.NobackDialog)
        //窗口布局
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_detail_share, null)
        val txtWx = view.findViewById<View>(R.id.txtWX) as TextView
        val txtMement = view.findViewById<View>(R.id.txtWment) as TextView
        val txtQQ = view.findViewById<View>(R.id.txtQQ) as TextView
        val txtQzone = view.findViewById<View>(R.id.txtQzone) as TextView
        val txtSina = view.findViewById<View>(R.id.txtSina) as TextView
        val txtCancel = view.findViewById<View>(R.id.txtCancel) as TextView

        //关闭提示框
        txtCancel.setOnClickListener {
            dialog.dismiss()
        }
        txtWx.setOnClickListener {
            // Dismissing first closes the sheet even when the callback opens another screen.
            dialog.dismiss()
            dialogOnclick.onClick(it)
        }
        txtMement.setOnClickListener {
            dialog.dismiss()
            dialogOnclick.onClick(it)
        }
        txtQQ.setOnClickListener {
            dialog.dismiss()
            dialogOnclick.onClick(it)
        }
        txtQzone.setOnClickListener {
            dialog.dismiss()
            dialogOnclick.onClick(it)
        }
        txtSina.setOnClickListener {
            dialog.dismiss()
            dialogOnclick.onClick(it)
        }

        dialog.setContentView(view)
        val window = dialog.window
        val p = window!!.attributes
        //设置宽度
        p.width = UIUtils.getScreenWidth()
        // Assigning the attributes back to the window is what applies the screen-wide width.
        dialog.window!!.attributes = p
        //设置显示位置
        dialog.window!!.setGravity(Gravity.BOTTOM)
        //设置动画
        dialog.window!!.setWindowAnimations(R.style.dialogWindowAnim)
        dialog.show()
    }

    /**
     * 对话框对应点击处理监听
     */
    interface DialogOnClickListener{
        /**
         * v is the tapped option's TextView, so its id identifies the chosen share target.
         */
        fun onClick(v: View)
    }
}
