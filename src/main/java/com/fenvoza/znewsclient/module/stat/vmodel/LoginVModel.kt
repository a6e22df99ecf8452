/*
 * Exposes the account operations (password and code login, phone or email registration, sending
 * codes, security info, setting, changing, verifying and resetting passwords, binding phone or
 * email) to the UI as LiveData of ViewState. Each public method launches a coroutine in
 * viewModelScope, sets a loading state on its LiveData, calls the matching LoginRepository method
 * inside runCatching, and passes the Result with that same LiveData to an inherited helper.
 * LiveData typed with the bare payload go through launchWork, and those typed with BaseResponse go
 * through launchSpecialWork. Several method pairs share one LiveData.
 */
package com.fenvoza.znewsclient.module.stat.vmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvoza.znewsclient.api.repository.LoginRepository
import com.fenvoza.znewsclient.entity.SMSMessageBean
import com.fenvoza.znewsclient.entity.SafetyBean
import com.fenvoza.znewsclient.entity.UserInfoBean
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.coroutines.launch

class LoginVModel : ZViewModel() {

    /**
     * Built on the first request, so a ViewModel that never calls a method never creates a
     * repository.
     */
    private val repository by lazy {
         LoginRepository()
    }

    val mLoginResult = MutableLiveData<ViewState<UserInfoBean>>()

    /**
     * Kept apart from mLoginResult, so a screen can observe both login kinds without seeing the
     * other's states.
     */
    val mPhoneLoginResult = MutableLiveData<ViewState<UserInfoBean>>()

    /**
     * Shared by phoneRegister and emailRegister, so an observer cannot tell which call produced a
     * given state.
     */
    val mRegisterResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * Written by both sendMessage and sendEmail, so overlapping requests interleave their loading
     * and result states here.
     */
    val mMessageResult = MutableLiveData<ViewState<BaseResponse<SMSMessageBean>>>()

    val mSafetyResult = MutableLiveData<ViewState<SafetyBean>>()


    val mInitPasswordResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    val mUpdatePasswordResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    val mVerifyPwdResult = MutableLiveData<ViewState<BaseResponse<SMSMessageBean>>>()

    val mResetPwdResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    /**
     * Also used by bindEmail, not only bindPhone.
     */
    val mBindPhoneResult = MutableLiveData<ViewState<BaseResponse<Any>>>()

    fun normalLogin(userName:String , password:String ) {
        viewModelScope.launch {
            // The loading state is set inside runCatching, so an exception from the assignment or
            // from the suspending repository call ends up in the Result rather than escaping the
            // coroutine.
            val result = runCatching {
                // viewModelScope runs on the main dispatcher, which is required for assigning
                // value directly instead of calling postValue.
                mLoginResult.value = ViewState.onNetLoading()
                repository.normalLogin(userName,password)
            }
            // The result LiveData is typed with the bare UserInfoBean, so this uses launchWork
            // rather than launchSpecialWork.
            launchWork(result,mLoginResult)
        }
    }


    fun phoneLogin(mobile:String , code:String ) {
        viewModelScope.launch {
            val result = runCatching {
                mPhoneLoginResult.value = ViewState.onNetLoading()
                repository.phoneLogin(mobile,code)
            }
            launchWork(result,mPhoneLoginResult)
        }
    }

    fun phoneRegister(userName:String , password : String,code:String) {
        viewModelScope.launch {
            val result = runCatching {
                mRegisterResult.value = ViewState.onNetLoading()
                repository.phoneRegister(userName,password,code)
            }
            launchSpecialWork(result,mRegisterResult)
        }
    }

    fun emailRegister(userName:String , password : String,code:String) {
        viewModelScope.launch {
            val result = runCatching {
                mRegisterResult.value = ViewState.onNetLoading()
                repository.emailRegister(userName,password,code)
            }
            launchSpecialWork(result,mRegisterResult)
        }
    }

    /**
     * check defaults to "N" when the caller omits it.
     */
    fun sendMessage(mobile:String , type:String,check: String="N") {
        viewModelScope.launch {
            val result = runCatching {
                mMessageResult.value = ViewState.onNetLoading()
                // The repository takes type before mobile, the reverse of this method's parameter
                // order, so keep the arguments in this order when editing.
                repository.sendMessage(type,mobile,check)
            }
            launchSpecialWork(result,mMessageResult)
        }
    }


    fun sendEmail(email:String , actionType:String,checkUsed: String="N") {
        viewModelScope.launch {
            val result = runCatching {
                mMessageResult.value = ViewState.onNetLoading()
                repository.sendEmail(email,actionType,checkUsed)
            }
            launchSpecialWork(result,mMessageResult)
        }
    }


    fun safety() {
        viewModelScope.launch {
            val result = runCatching {
                mSafetyResult.value = ViewState.onNetLoading()
                repository.safety()
            }
            // Like the two login methods, the payload is unwrapped (SafetyBean), so launchWork is
            // used.
            launchWork(result,mSafetyResult)
        }
    }

    fun initPassword(password: String) {
        viewModelScope.launch {
            val result = runCatching {
                mInitPasswordResult.value = ViewState.onNetLoading()
                repository.initPassword(password)
            }
            launchSpecialWork(result, mInitPasswordResult)
        }
    }

    fun updatePwd(password: String, newPassword: String) {
        viewModelScope.launch {
            val result = runCatching {
                mUpdatePasswordResult.value = ViewState.onNetLoading()
                repository.updatePwd(password, newPassword)
            }
            launchSpecialWork(result, mUpdatePasswordResult)
        }
    }

    fun verifyPwd(mobile: String, code: String) {
        viewModelScope.launch {
            val result = runCatching {
                mVerifyPwdResult.value = ViewState.onNetLoading()
                repository.verifyPwd(mobile, code)
            }
            launchSpecialWork(result, mVerifyPwdResult)
        }
    }

    /**
     * Unlike resetPwdEmail, the phone reset sends a requestId in place of a code, while both write
     * to mResetPwdResult.
     */
    fun resetPwdPhone(mobile: String, password: String, requestId: String) {
        viewModelScope.launch {
            val result = runCatching {
                mResetPwdResult.value = ViewState.onNetLoading()
                repository.resetPwdPhone(mobile, password, requestId)
            }
            launchSpecialWork(result, mResetPwdResult)
        }
    }

    fun resetPwdEmail(email: String, password: String, code: String) {
        viewModelScope.launch {
            val result = runCatching {
                mResetPwdResult.value = ViewState.onNetLoading()
                repository.resetPwdEmail(email, password, code)
            }
            launchSpecialWork(result, mResetPwdResult)
        }
    }

    fun bindPhone(mobile: String, code: String) {
        viewModelScope.launch {
            val result = runCatching {
                mBindPhoneResult.value = ViewState.onNetLoading()
                repository.bindPhone(mobile, code)
            }
            launchSpecialWork(result, mBindPhoneResult)
        }
    }

    /**
     * Writes to mBindPhoneResult, the same LiveData as bindPhone, so observers of phone binding
     * also receive email binding states.
     */
    fun bindEmail(email: String, code: String) {
        viewModelScope.launch {
            val result = runCatching {
                mBindPhoneResult.value = ViewState.onNetLoading()
                repository.bindEmail(email, code)
            }
            launchSpecialWork(result, mBindPhoneResult)
        }
    }
}
