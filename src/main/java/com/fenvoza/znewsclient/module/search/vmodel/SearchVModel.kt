/*
 * Fetches hot words and keyword search results for observers. Each call starts a coroutine in
 * viewModelScope and marks its LiveData as loading, then hands the repository call's caught Result
 * and that same LiveData to launchWork.
 */
package com.fenvoza.znewsclient.module.search.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenvoza.znewsclient.api.repository.SearchRepository
import com.fenvoza.znewsclient.entity.HotWordListBean
import com.fenvoza.znewsclient.entity.NewsListBean
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

import kotlinx.coroutines.launch

class SearchVModel : ZViewModel() {
    /**
     * Built on first use, so a ViewModel that never searches creates no repository.
     */
    private val repository: SearchRepository by lazy { SearchRepository() }


    val mHotWordResult = MutableLiveData<ViewState<HotWordListBean>>()

    val mWordListResult = MutableLiveData<ViewState<NewsListBean>>()

    /**
     * 热词
     */
    fun hotWord() {
        viewModelScope.launch {
            // runCatching runs to the end as an argument, so launchWork gets a finished Result,
            // and a thrown exception becomes a failure instead of ending the coroutine.
            launchWork(runCatching {
                mHotWordResult.value = ViewState.onNetLoading()
                repository.hotWord()
            }, mHotWordResult)
        }
    }

    /**
     * 关键词搜索
     * @param word String
     * @param pageIndex Int
     * @param pageSize Int
     */
    fun wordSearch(word: String, pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            launchWork(runCatching {
                mWordListResult.value = ViewState.onNetLoading()
                repository.wordSearch(word, pageIndex, pageSize)
            }, mWordListResult)
        }
    }

}
