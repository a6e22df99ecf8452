/*
 * Base for fragments backed by a ZViewModel. It inflates the subclass layout without attaching it,
 * and once the view exists it obtains mViewModel, then calls createObserver, initView and
 * addListener in that order, so each step can use the ViewModel.
 */
package com.fenvoza.znewsclient.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz

/**
 * 带ViewModel的Fragment基类，视图创建后依次创建ViewModel、注册观察者、initView、addListener
 */
abstract class BaseVMFragment<VM : ZViewModel> : Fragment() {
    lateinit var mViewModel: VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The class comes from getVmClazz on this fragment, and the instance is scoped to it;
        // mViewModel is unset until this line runs, so any earlier read throws.
        mViewModel = ViewModelProviders.of(this).get(getVmClazz(this) as Class<VM>)
        createObserver()
        initView()
        addListener()
    }

    /**获取布局**/
    abstract fun getLayoutId(): Int

    /**初始化View**/
    abstract fun initView()

    /**添加事件监听**/
    abstract fun addListener()

    //创建LiveData数据观察者
    protected abstract fun createObserver()
}
