/*
 * Feeds ZViewModel.launchWork ready-made Result values and reads the ViewState it puts into a
 * LiveData. This tests the mapping from response envelope or exception to state without any
 * network. The value is read right after the call, so the tests rely on launchWork setting it
 * before returning.
 */
package com.fenvoza.zvmodule.net

import androidx.lifecycle.MutableLiveData
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZViewModelTest {
    private val vm = ZViewModel()

    private fun envelope(json: String): ViewState<String> {
        // The anonymous TypeToken subclass keeps the generic BaseResponse<String> type, which Gson
        // needs in order to parse data as a String.
        val type = object : TypeToken<BaseResponse<String>>() {}.type
        val live = MutableLiveData<ViewState<String>>()
        vm.launchWork(Result.success(Gson().fromJson<BaseResponse<String>>(json, type)), live)
        return live.value!!
    }

    private fun failure(e: Throwable): String {
        val live = MutableLiveData<ViewState<String>>()
        vm.launchWork(Result.failure<BaseResponse<String>>(e), live)
        // The cast fails the test if a failure maps to anything other than Error.
        return (live.value as ViewState.Error).error.errorMsg!!
    }

    @Test
    fun statusDecidesTheState() {
        assertEquals(ViewState.Success("x"), envelope("""{"status":"1","message":"ok","data":"x"}"""))
        // Status 1 with no data gives Empty, not Success(null).
        assertTrue(envelope("""{"status":"1","message":"空"}""") is ViewState.Empty)
        assertTrue(envelope("""{"status":"0","message":"错"}""") is ViewState.Fail)
        // Status 0 gives Fail unless loginExpired or otherDeviceLogin is 1, which turns it into
        // TokenError.
        assertTrue(envelope("""{"status":"0","message":"过期","loginExpired":1}""") is ViewState.TokenError)
        assertTrue(envelope("""{"status":"0","message":"异地","otherDeviceLogin":1}""") is ViewState.TokenError)
        // A body with code 401 and a capitalised Message key, and no status, is also a TokenError.
        assertTrue(envelope("""{"code":"401","Message":"未登录"}""") is ViewState.TokenError)
        // Any other status, here 500, becomes Error carrying the server's message.
        assertEquals("维护中", ((envelope("""{"status":"500","message":"维护中"}""") as ViewState.Error).error.errorMsg))
    }

    @Test
    fun exceptionsBecomeErrorMessages() {
        assertEquals("网络错误", failure(ConnectException()))
        assertEquals("无网络连接", failure(UnknownHostException()))
        assertEquals("解析错误", failure(JsonParseException("bad")))
        assertEquals("连接超时", failure(SocketTimeoutException()))
        // Any exception outside the four types above falls back to the generic message.
        assertEquals("其他错误", failure(IllegalStateException()))
    }

    @Test
    fun specialWorkPassesTheWholeValue() {
        val live = MutableLiveData<ViewState<String?>>()
        // Unlike launchWork, which reads an envelope, launchSpecialWork passes the Result's value
        // as it is, so even null becomes Success.
        vm.launchSpecialWork(Result.success<String?>(null), live)
        assertEquals(ViewState.Success(null), live.value)
    }
}
