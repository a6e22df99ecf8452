/*
 * Base for activities, whose onCreate sets the subclass layout and logs the class name. It then
 * calls initView and then addListener. Finally it applies grayscale from the stored flag.
 */
package com.fenvoza.znewsclient.page

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.zvmodule.util.LogUtils

abstract class BaseActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        LogUtils.e(this.javaClass.simpleName)
        initView()
        addListener()
        graySwitch(SPUtils.isGrey)
    }

    /**
     * Draws the whole window through a hardware layer whose paint desaturates colors: saturation 0
     * gives grayscale and 1 leaves colors unchanged. It can be called again later to switch modes.
     */
    fun graySwitch(isGrey: Boolean) {
        val paint = Paint()
        val cm = ColorMatrix()
        cm.setSaturation(if (isGrey) 0f else 1f)
        val grayColorFilter = ColorMatrixColorFilter(cm)
        paint.setColorFilter(grayColorFilter)
        window.getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }


    /**获取布局**/
    abstract fun getLayoutId(): Int

    /**初始化View**/
    abstract fun initView()

    /**添加事件监听**/
    abstract fun addListener()


}
