/*
 * Fetches channel lists, news lists, video channels, hot words and grey data from
 * HomeInfoRepository, each into its own MutableLiveData of ViewState. Every fetch method launches
 * a coroutine in viewModelScope, sets a loading state, then passes the runCatching Result and its
 * LiveData to a ZViewModel helper. Each call starts a new coroutine, so repeated calls can write
 * the same LiveData more than once.
 */
package com.fenvoza.znewsclient.module.news.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvoza.znewsclient.api.repository.HomeInfoRepository
import com.fenvoza.znewsclient.entity.ChannelListBean
import com.fenvoza.znewsclient.entity.GreyBean
import com.fenvoza.znewsclient.entity.HotWordListBean
import com.fenvoza.znewsclient.entity.NewsListBean
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class HomeInfoVModel : ZViewModel() {

    /**
     * Created on first use, so no repository exists until a fetch method runs.
     */
    private val repository: HomeInfoRepository by lazy {
        HomeInfoRepository()
    }

    val mChannelsResult = MutableLiveData<ViewState<ChannelListBean>>()
    fun getChannel() {
        viewModelScope.launch {
            // runCatching turns any exception from the loading update or the repository call into
            // a failed Result instead of ending the coroutine with it.
            launchSpecialWork(kotlin.runCatching {
                // Setting value directly needs the main thread, which viewModelScope uses;
                // observers see loading before the request suspends.
                mChannelsResult.value = ViewState.onNetLoading()
                // The !! turns a null channel response into a NullPointerException, which
                // runCatching records as a failure.
                repository.getChannel()!!
            }, mChannelsResult)
        }
    }

    val mNewsListResult = MutableLiveData<ViewState<NewsListBean>>()
    fun getNewsList(url: String) {
        viewModelScope.launch {
            launchSpecialWork(kotlin.runCatching {
                mNewsListResult.value = ViewState.onNetLoading()
                repository.getNewsList(url)
            }, mNewsListResult)
        }
    }

    val mVideoChannelsResult = MutableLiveData<ViewState<ChannelListBean>>()
    fun getVideoChannel(json: String) {
        viewModelScope.launch {
            launchSpecialWork(kotlin.runCatching {
                mVideoChannelsResult.value = ViewState.onNetLoading()
                repository.getVideoChannel(json)
            }, mVideoChannelsResult)
        }
    }

    val mHotWordResult = MutableLiveData<ViewState<HotWordListBean>>()
    fun hotWord() {
        viewModelScope.launch {
            // Hot words and grey data use launchWork instead of launchSpecialWork, with the same
            // arguments.
            launchWork(kotlin.runCatching {
                mHotWordResult.value = ViewState.onNetLoading()
                repository.hotWord()
            }, mHotWordResult)
        }
    }
    val mGreyResult = MutableLiveData<ViewState<GreyBean>>()
    fun isGrey() {
        viewModelScope.launch {
            launchWork(kotlin.runCatching {
                mGreyResult.value = ViewState.onNetLoading()
                repository.isGrey()
            }, mGreyResult)
        }
    }
}
