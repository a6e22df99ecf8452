/*
 * Base fragment that wraps its layout in a LoadSir load service and creates a ViewModel of its
 * generic type. initView and addListener are deferred until the view exists and the fragment is
 * visible. Three flags, shared by the lifecycle and visibility callbacks, gate lazyLoad so that
 * setup runs once. parseState maps a ViewState to a LoadSir callback, switching the page among
 * loading, empty, content and error views, and reload is called when a LoadSir view asks to
 * reload.
 */
package com.fenvoza.znewsclient.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.znewsclient.widget.loading.ErrorCallback
import com.fenvoza.znewsclient.widget.loading.LoadingCallback
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.net.state.ViewState.Empty
import com.fenvoza.zvmodule.net.state.ViewState.Loading
import com.fenvoza.zvmodule.net.state.ViewState.Success
import com.fenvoza.zvmodule.util.LogUtils

abstract class BaseLoadingVMFragment<VM : ZViewModel> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var loadService: LoadService<*>

    private var rootView: View? = null

    //是否对用户可见
    private var isVisibleToUser = false

    //是否加载过
    private var hasLoaded = false

    //View是否创建
    private var isCreated = false

    /**
     * 懒加载
     */
    private fun lazyLoad() {
        // All three must hold: visible, view created, and not yet loaded. Once hasLoaded is set,
        // later visibility changes return here, so initView and addListener run once per fragment
        // instance.
        if (!isVisibleToUser || hasLoaded || !isCreated) {
            return
        }
        initView()
        addListener()
        hasLoaded = true

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // rootView is kept after the first inflate, so later calls reuse the same view; a new load
        // service is registered on every call.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
        }

        //loadSir
        loadService = LoadSir.getDefault().register(rootView, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                reload()
            }
        })

        // The LoadSir wrapper is returned instead of rootView so the service can swap state views;
        // the view passed to onViewCreated is this wrapper.
        return loadService.loadLayout
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // isCreated is set before lazyLoad so that a fragment that is already visible sets up
        // here. The ViewModel and observers exist before initView runs.
        isCreated = true
        mViewModel = createViewModel()
        LogUtils.e(this.javaClass.simpleName)
        createObserver()
        lazyLoad()
        super.onViewCreated(view, savedInstanceState)
    }

    /**获取布局**/
    abstract fun getLayoutId(): Int

    /**初始化View**/
    abstract fun initView()

    /**添加事件监听**/
    abstract fun addListener()

    //创建viewModel
    private fun createViewModel(): VM {
        val provider = ViewModelProviders.of(this)
        // getVmClazz takes the class from the generic argument. A provider scoped to this fragment
        // returns the same instance while the fragment's ViewModel store lives.
        return provider.get(getVmClazz(this) as Class<VM>)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // This can arrive before the view exists; then lazyLoad returns early, and onViewCreated
        // tries again.
        this.isVisibleToUser = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        lazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Hidden is inverted into visibility, so show and hide transactions can also trigger the
        // deferred setup.
        this.isVisibleToUser = !hidden
        super.onHiddenChanged(hidden)
        lazyLoad()
    }

    //创建LiveData数据观察者
    protected abstract fun createObserver()

    //重新加载
    abstract fun reload()


    /**界面状态管理者**/
    fun parseState(viewState: ViewState<*>) {
        // Any state other than Loading, Empty or Success falls through to the error view.
        when (viewState) {
            is Loading -> {
                loadService.showCallback(LoadingCallback::class.java)
            }
            is Empty -> {
                loadService.showCallback(EmptyCallback::class.java)
            }
            is Success -> {
                loadService.showCallback(SuccessCallback::class.java)
            }
            else -> {
                loadService.showCallback(ErrorCallback::class.java)

            }
        }
    }

}
