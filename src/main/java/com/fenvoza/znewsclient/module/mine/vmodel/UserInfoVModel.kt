/*
 * Requests a user's profile, sends profile edits and uploads an avatar, publishing each outcome to
 * its own LiveData. Every method launches a coroutine in viewModelScope, sets a loading state,
 * calls the matching repository function inside runCatching, then passes the Result and that
 * LiveData to a base-class helper.
 */
package com.fenvoza.znewsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenvoza.znewsclient.api.repository.UserInfoRepository
import com.fenvoza.znewsclient.entity.UploadAvatorResult
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

import java.io.File

import kotlinx.coroutines.launch

/*
 * 描述: 个人信息相关接口
 */
class UserInfoVModel : ZViewModel() {

    /**
     * Created on the first request, not when the view model is built.
     */
    private val repository: UserInfoRepository by lazy { UserInfoRepository() }
    val mUserInfoResult = MutableLiveData<ViewState<UserInfoBean>>()
    val mAvatarResult = MutableLiveData<ViewState<UploadAvatorResult>>()
    val mUpdateInfoResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    fun getMemberInfo() {
        viewModelScope.launch {
            val result = runCatching {
                // viewModelScope runs on the main thread, so the value can be set directly rather
                // than posted.
                mUserInfoResult.value = ViewState.onNetLoading()
                repository.getMemberInfo()
            }
            launchWork(result, mUserInfoResult)
        }
    }

    fun updateMemberInfo(nick: String,sex:String,mobile:String,email:String) {
        viewModelScope.launch {
            val result = runCatching {
                mUpdateInfoResult.value = ViewState.onNetLoading()
                repository.updateMemberInfo(nick, sex, mobile, email)
            }
            // Unlike the other two requests, this one goes through launchSpecialWork.
            launchSpecialWork(result, mUpdateInfoResult)
        }
    }

    fun uploadAvatar(imgFile: File?) {
        viewModelScope.launch {
            val result = runCatching {
                mAvatarResult.value = ViewState.onNetLoading()
                // A null file is passed on to the repository unchanged.
                repository.uploadAvatar(imgFile)
            }
            launchWork(result, mAvatarResult)
        }
    }

}
