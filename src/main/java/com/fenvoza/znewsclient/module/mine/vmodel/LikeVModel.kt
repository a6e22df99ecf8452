/*
 * Fetches a page of liked articles and sends a like request for one id through ArticleRepository,
 * each with its own LiveData of ViewState. Both methods set the loading state and wrap the
 * repository call in runCatching. They then pass the Result with the LiveData to launchWork or
 * launchSpecialWork.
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

class LikeVModel : ZViewModel() {
    private val repository by lazy { ArticleRepository() }
    val mLikeList = MutableLiveData<ViewState<NewsListBean>>()
    val mLikeResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    fun getLikeList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            // Because the loading assignment is inside runCatching, an exception from it lands in
            // the same Result.
            val result = runCatching {
                mLikeList.value = (ViewState.onNetLoading())
                repository.getLikeList(pageIndex, pageSize)
            }
            launchWork<NewsListBean>(result, mLikeList)
        }
    }

    fun like(id: String) {
        viewModelScope.launch {
            val result = runCatching {
                mLikeResult.value = (ViewState.onNetLoading())
                repository.like(id)
            }
            launchSpecialWork(result, mLikeResult)
        }
    }

}
