/*
 * Loads paged viewing history and liked articles, and deletes history entries, through
 * ArticleRepository. Each request's state goes into its own LiveData. Each call launches in
 * viewModelScope and sets the loading state. It then runs the repository call inside runCatching,
 * so a thrown exception becomes a failed Result. That Result and the target LiveData are passed to
 * launchWork or launchSpecialWork.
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

class HistoryVModel : ZViewModel() {
    /**
     * Created on first use and shared by all three requests.
     */
    private val repository by lazy { ArticleRepository() }
    val mHitoryList = MutableLiveData<ViewState<NewsListBean>>()
    val mCancelResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mLikeListResult = MutableLiveData<ViewState<NewsListBean>>()

    fun viewHistoryList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            val result = runCatching {
                // Assigning value directly relies on viewModelScope running on the main thread.
                mHitoryList.value = (ViewState.onNetLoading())
                repository.viewHistoryList(pageIndex, pageSize)
            }
            launchWork<NewsListBean>(result, mHitoryList)
        }
    }

    fun delViewHistory(type: String, id: String, isClear: String = "false") {
        viewModelScope.launch {
            val result = runCatching {
                mCancelResult.value = (ViewState.onNetLoading())
                repository.delViewHistory(type, id, isClear)
            }
            // The delete result is typed BaseResponse<Any>, not NewsListBean, so it goes to
            // launchSpecialWork instead of launchWork.
            launchSpecialWork(result, mCancelResult)
        }
    }

    fun getLikeList(pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            val result = runCatching {
                mLikeListResult.value = (ViewState.onNetLoading())
                repository.getLikeList(pageIndex, pageSize)
            }
            launchWork<NewsListBean>(result, mLikeListResult)
        }
    }
}
