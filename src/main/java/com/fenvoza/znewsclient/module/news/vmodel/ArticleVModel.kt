/*
 * Exposes one LiveData of ViewState per article request so the UI can observe loading and results
 * for detail, image group, comments, status, publishing, collecting, history and likes. Each
 * public method launches a coroutine in viewModelScope, posts a loading state, and calls the
 * matching repository function inside runCatching. The finished Result goes, together with the
 * target LiveData, to launchSpecialWork or launchWork inherited from ZViewModel. Calls are
 * independent; repeated calls on the same LiveData overwrite its value in completion order.
 */
package com.fenvoza.znewsclient.module.news.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvoza.znewsclient.api.repository.ArticleRepository
import com.fenvoza.znewsclient.entity.CommentListBean
import com.fenvoza.znewsclient.entity.ImageGroupBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.entity.StatusInfoBean
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

@Suppress("PrivatePropertyName")
class ArticleVModel : ZViewModel() {

    /**
     * Created on the first request and then shared by every method of this ViewModel.
     */
    private val repository: ArticleRepository by lazy {
        ArticleRepository()
    }

    /**
     * Observers see onNetLoading first, then whatever the launch helper posts for the finished
     * call.
     */
    val mArticleResult = MutableLiveData<ViewState<NewsDetailBean>>()
    val mImageResult = MutableLiveData<ViewState<ImageGroupBean>>()
    val mCommentsResult = MutableLiveData<ViewState<CommentListBean>>()
    val mPublishCommentResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mCollectResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mViewHistoryResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    val mLikeResult = MutableLiveData<ViewState<BaseResponse<Any>>>()
    /**
     * Holds the state for getStatusInfo.
     */
    val mContentResult = MutableLiveData<ViewState<StatusInfoBean>>()//状态信息


    /**
     * 获取图集数据
     */
    fun getImageJson(url: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    // viewModelScope runs on the main dispatcher by default, so setValue here
                    // satisfies LiveData's main-thread rule. Loading is posted before the suspend
                    // call starts.
                    mImageResult.setValue(ViewState.onNetLoading())
                    // An exception thrown here is captured into the Result instead of cancelling
                    // the coroutine, and the Result only reaches launchSpecialWork after the
                    // request has finished.
                    repository.getImageJson(url)
                }, responseResult = mImageResult
            )
        }
    }


    /**
     * 获取 NewsDetailBean 数据
     **/
    fun getArticleJson(url: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    mArticleResult.setValue(ViewState.onNetLoading())
                    repository.getArticleJson(url)
                }, responseResult = mArticleResult
            )
        }
    }

    /**
     * 获取评论
     */
    fun getComment(id: String, pageIndex: Int, pageSize: Int) {
        viewModelScope.launch {
            // Comments go through launchWork, as does getStatusInfo, while the other requests use
            // launchSpecialWork.
            launchWork(
                runCatching {
                    mCommentsResult.setValue(ViewState.onNetLoading())
                    // pageIndex and pageSize are passed through unchanged, so paging is decided by
                    // the caller.
                    repository.getComments(id, pageIndex, pageSize)
                }, responseResult = mCommentsResult
            )
        }
    }

    /*
    * 发布评论
    */
    fun publishComment(id: String, content: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    mPublishCommentResult.setValue(ViewState.onNetLoading())
                    repository.publishComment(id, content)
                }, responseResult = mPublishCommentResult
            )
        }
    }

    /*
    * 添加收藏
    */
    fun getAddCollect(type: String, id: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    // Adding and cancelling a collect both write mCollectResult, so an observer
                    // gets whichever finishes last. It must track for itself which action it
                    // started.
                    mCollectResult.setValue(ViewState.onNetLoading())
                    repository.getAddCollect(type, id)
                }, responseResult = mCollectResult
            )
        }
    }

    /*
    * 取消收藏
    */
    fun getCancelCollect(type: String, id: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    mCollectResult.setValue(ViewState.onNetLoading())
                    repository.getCancelCollect(type, id)
                }, responseResult = mCollectResult
            )
        }
    }


    /**
     * 添加浏览历史
     */
    fun addViewHistory(type: String, id: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    // Uses its own LiveData, so recording history never overwrites the article or
                    // collect states.
                    mViewHistoryResult.setValue(ViewState.onNetLoading())
                    repository.addViewHistory(type, id)
                }, responseResult = mViewHistoryResult
            )
        }
    }

    /**
     * 点赞
     */
    fun like(id: String) {
        viewModelScope.launch {
            launchSpecialWork(
                runCatching {
                    mLikeResult.setValue(ViewState.onNetLoading())
                    repository.like(id)
                }, responseResult = mLikeResult
            )
        }
    }

    /**
     * 状态信息
     */
    fun getStatusInfo(id: String) {
        viewModelScope.launch {
            // The status result lands in mContentResult, not in a LiveData named after status.
            launchWork(
                runCatching {
                    mContentResult.setValue(ViewState.onNetLoading())
                    repository.getStatusInfo(id)
                }, responseResult = mContentResult
            )
        }
    }

}
