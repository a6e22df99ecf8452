/*
 * Base for fragments without a ViewModel. onCreateView inflates the subclass layout without
 * attaching it, then onViewCreated calls initView before addListener, so listeners can rely on
 * views that are already set up.
 */
package com.fenvoza.znewsclient.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * 不带ViewModel的Fragment基类
 */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        addListener()
    }

    /**获取布局**/
    abstract fun getLayoutId(): Int

    /**初始化View**/
    abstract fun initView()

    /**添加事件监听**/
    abstract fun addListener()
}
