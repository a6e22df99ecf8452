/*
 * Fetches data for a caller-supplied url through CommonRepository and exposes it as a ViewState in
 * columnInInfo. getColumnIn posts a loading state, awaits the repository inside runCatching so
 * failures become a Result, and passes that Result with the LiveData to launchSpecialWork.
 */
package com.fenvoza.znewsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenvoza.znewsclient.api.repository.CommonRepository
import com.fenvoza.znewsclient.entity.PrivteBean
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

import kotlinx.coroutines.launch

class CommonVModel : ZViewModel() {

    private val repository by lazy {
        CommonRepository()
    }

    val columnInInfo = MutableLiveData<ViewState<PrivteBean>>()

    fun getColumnIn(url: String) {
        viewModelScope.launch {
            val result = runCatching {
                columnInInfo.value = ViewState.onNetLoading()
                repository.getColumnIn(url)
            }
            launchSpecialWork(result, columnInInfo)
        }
    }
}
