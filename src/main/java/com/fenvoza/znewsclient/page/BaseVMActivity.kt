/*
 * Extends BaseActivity with a ViewModel of the generic type, observer registration and a blocking
 * loading popup. onCreate creates the ViewModel first, then runs super (layout, initView,
 * addListener, gray filter), then createObserver, and finally builds the popup. parseState maps a
 * state onto whichever LoadService the caller passes.
 */
package com.fenvoza.znewsclient.page

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadService
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.fenvoza.znewsclient.widget.loading.EmptyCallback
import com.fenvoza.znewsclient.widget.loading.ErrorCallback
import com.fenvoza.znewsclient.widget.loading.LoadingCallback
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.net.state.ViewState.Empty
import com.fenvoza.zvmodule.net.state.ViewState.Loading
import com.fenvoza.zvmodule.net.state.ViewState.Success

abstract class BaseVMActivity<VM : ZViewModel> : BaseActivity() {

    lateinit var mViewModel: VM
    lateinit var loadingPopup : LoadingPopupView

    override fun onCreate(savedInstanceState: Bundle?) {
        //在super.onCreate之前创建viewModel, initView中可用
        mViewModel = createViewModel()
        super.onCreate(savedInstanceState)
        //页面注册observe监听, 在initView 之后执行
        createObserver()
        // The popup is built last, so showLoading and dismissLoading must not be called before
        // onCreate finishes; until then the lateinit field is unset and access throws.
        loadingPopup = XPopup.Builder(this).asLoading("正在处理中...")
    }

    //创建viewModel
    private fun createViewModel(): VM {
        val provider = ViewModelProviders.of(this)
        return provider.get(getVmClazz(this) as Class<VM>)
    }

    //创建LiveData数据观察者
    protected abstract fun createObserver()

    /**界面状态管理者**/
    fun parseState(viewState: ViewState<*>, loadService: LoadService<*>) {
        // Same mapping as the fragment version, but the LoadService is passed in, so one activity
        // can drive several load services.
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
    /*showLoading*/
    fun showLoading() {
      loadingPopup.show()
    }

    /*dismissLoading*/
    fun dismissLoading() {
        loadingPopup.dismiss()
    }

    override fun onDestroy() {
        // Closes the popup if it is still showing while the activity is destroyed.
        loadingPopup.dismiss()
        super.onDestroy()
    }
}
