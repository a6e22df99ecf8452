/*
 * Base dialog fragment that creates a ViewModel of its generic type in onViewCreated. It then
 * calls createObserver, initView and onClick in that order, so observers are in place before views
 * and click handlers are set up.
 */
package com.fenvoza.znewsclient.page

import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.ext.getVmClazz

 abstract class BaseVMDialogFragment<VM : ZViewModel>: DialogFragment() {

    lateinit var mViewModel: VM


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        createObserver()
        initView()
        onClick()
        super.onViewCreated(view, savedInstanceState)
    }


    //创建viewModel
    private fun createViewModel(): VM {
        // getVmClazz resolves the class from the generic argument, and the provider is scoped to
        // this dialog fragment.
        val vmClass: Class<VM> = getVmClazz(this)
        val provider = ViewModelProviders.of(this)
        return provider.get(vmClass)
    }

    //创建LiveData数据观察者
    protected abstract fun createObserver()

     protected abstract fun onClick()

    protected abstract fun initView()

}
