/*
 * Runs the collected-article list fetch and the cancel-collect request on viewModelScope, each
 * with its own LiveData. Each call posts a loading state, awaits ArticleRepository inside
 * runCatching, then passes the Result and that LiveData to a ZViewModel helper.
 */
package com.fenvoza.znewsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenvoza.znewsclient.api.repository.ArticleRepository
import com.fenvoza.znewsclient.entity.NewsListBean
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

import kotlinx.coroutines.launch

class CollectVModel : ZViewModel() {

    private val repository by lazy {
        ArticleRepository()
    }

    val mCollectList = MutableLiveData<ViewState<NewsListBean>>()

    fun collectList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            val result = runCatching {
                // This is set before the suspend call on viewModelScope's main dispatcher, so
                // observers see loading first. Any exception thrown here or by the repository
                // becomes a failed Result instead of escaping the coroutine.
                mCollectList.value = ViewState.onNetLoading()
                repository.collectList(pageIndex, pageSize)
            }
            launchWork(result, mCollectList)
        }
    }

    val mCancelResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    fun cancelCollect(type: String, id: String) {
        viewModelScope.launch {
            val result = runCatching {
                mCancelResult.value = ViewState.onNetLoading()
                repository.getCancelCollect(type, id)
            }
            launchSpecialWork(result, mCancelResult)
        }
    }
}
