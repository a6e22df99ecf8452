/*
 * Runs a password-recovery screen that resets a password after a code is sent to a phone number or
 * email address. The "type" extra picks the mode, and the mode decides which validator and which
 * view-model calls are used. Tapping tvGetCode validates the input, disables the button and asks
 * for a code. A successful reply starts TimeCount, which shows the seconds left and later
 * re-enables the button. Submit validates all fields: phone mode calls verifyPwd and then
 * resetPwdPhone with the returned requestId, while email mode calls resetPwdEmail directly. The
 * click handlers, the observers and the timer share type and tvGetCode.isClickable as flags.
 */
package com.fenvoza.znewsclient.module.stat.activity

import android.os.CountDownTimer
import android.text.InputType
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.SMSMessageBean
import com.fenvoza.znewsclient.module.stat.vmodel.LoginVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.android.synthetic.main.activity_retrieve_password.*

class RetrievePasswordActivity : BaseVMActivity<LoginVModel>() {

    private var smsMessageBean: SMSMessageBean? = null
    // False means the password is hidden; each tap on ivShowPassword flips it, and the icon and
    // input type follow.
    private var passwordVisibility = false
    // Holds only "mobile" or "email" once initView has run, because the email setup rewrites any
    // other value to "email".
    private var type = "mobile"
    // Created in initView, and onDestroy cancels it, so initView must have run before the screen
    // is destroyed.
    lateinit var timeCount: TimeCount

    override fun getLayoutId(): Int {
        return R.layout.activity_retrieve_password
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarView(statusBar).statusBarDarkFont(true, 0.2f).init()

        // Counts 60 s in 1 s ticks, and each tick shows whole seconds left, so 45500 ms left shows
        // "45s".
        timeCount = TimeCount(60000, 1000)
        etMobile.isEnabled = true
        etMobile.isFocusable = true
        etMobile.isFocusableInTouchMode = true
        etMobile.requestFocus()        //获取焦点
        // Sets phone mode first so the views are in a known state before the extra is read.
        setMobileRetrievePassword()
        // A missing extra falls back to "mobile", and any other value, such as "email" or "phone",
        // leads to email mode.
        intent.getStringExtra("type").let {
            type = it ?: "mobile"
        }
        if (type == "mobile")
            setMobileRetrievePassword()
        else
            setEMailRetrievePassword()
    }

    // Besides the hint, this changes type, which makes the click handler validate with isEmail and
    // call the email endpoints.
    private fun setEMailRetrievePassword() {
        ivMobileIcon.gone()
        tvMobileTip.gone()
        etMobile.hint = "请输入注册邮箱"
        type = "email"
    }

    private fun setMobileRetrievePassword() {
        ivMobileIcon.visible()
        tvMobileTip.visible()
        etMobile.hint = "请输入注册手机号"
        type = "mobile"
    }

    override fun createObserver() {
        //验证密码
        mViewModel.mVerifyPwdResult.observe(this, Observer { resultState ->
            onResult(resultState, {
                // Status "1" means the code was accepted, and its requestId links the reset to
                // that check; the password is read from the field again at this point.
                if (it.status == "1") {
                    it.data?.let { smsBean ->
                        mViewModel.resetPwdPhone(
                            etMobile.content(),
                            etPassword.content(),
                            smsBean.requestId
                        )
                    }
                } else {
                    dismissLoading()
                }
            }, {
                // The failure path must close the loading dialog opened before verifyPwd, or it
                // would stay on screen.
                dismissLoading()
            })
        })

        //忘记密码 手机号
        mViewModel.mResetPwdResult.observe(this, Observer { resultState ->
            dismissLoading()
            // Every reply's message is shown, but only status "1" closes the screen.
            onResult(resultState, {
                toast(it.message)
                if (it.status == "1") {
                    finish()
                }
            })
        })

        //获取手机验证码
        mViewModel.mMessageResult.observe(this, Observer { resultState ->
            // A failed request (no network or a server error) sent no code either, so the button
            // is given back at once.
            if (resultState is ViewState.Error) tvGetCode.isClickable = true
            // On status "1" the countdown starts while the button is still disabled; any other
            // status gives the button back so the user can retry.
            onResult(resultState, {
                toast(it.message)
                if (it.status == "1") {
                    timeCount.start()
                    etMobile.isEnabled = true
                    etMobile.isFocusable  = true
                    etMobile.isFocusableInTouchMode  = true
                    etMobile.requestFocus()        //获取焦点
                } else {
                    tvGetCode.isClickable = true
                }
            })
        })

    }

    // One listener serves all four views and branches on the clicked view's id.
    override fun addListener() {
        onClick(llLeftBack, tvSubmit, tvGetCode, ivShowPassword) {
            when (it) {
                R.id.tvGetCode -> {
                    val mobile = etMobile.content()
                    if (type == "mobile") {
                        if (!mobile.isPhone()) {
                            toast("请输入正确手机号")
                            return@onClick
                        }
                        // Disabling before the request blocks repeat taps, and TimeCount.onTick
                        // reads this flag to know the countdown should keep running.
                        tvGetCode.isClickable = false
                        mViewModel.sendMessage(mobile, "findPwd")
                    } else {
                        if (!mobile.isEmail()) {
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        tvGetCode.isClickable = false
                        mViewModel.sendEmail(mobile, "findPwd")
                    }
                }
                R.id.tvSubmit -> {
                    val userName = etMobile.content()
                    val mCode = etCode.content()
                    val password = etPassword.content()

                    // matches needs the whole string to fit, so 8 to 16 ASCII letters or digits:
                    // "abc12345" passes, while "abc1234" (7 chars) and "abcd_1234" fail.
                    val reg = Regex("[a-zA-Z0-9]{8,16}")
                    if (type == "mobile") {
                        if (!userName.isPhone()) {
                            toast("请输入正确手机号")
                            return@onClick
                        }

                        when {
                            // Checks run in order (code, then empty password, then pattern), and
                            // only the first failure is toasted.
                            mCode.isEmpty() -> {
                                toast(resources.getString(R.string.input_code_txt))
                                return@onClick
                            }
                            password.isEmpty() -> {
                                toast(resources.getString(R.string.input_pwd_txt))
                                return@onClick
                            }
                            !reg.matches(password) -> {
                                toast(resources.getString(R.string.input_right_pwd_txt))
                                return@onClick
                            }
                        }

                        // Only the phone path shows loading; the verify and reset observers
                        // dismiss it.
                        showLoading()

                        // The phone path needs two steps: this call checks the code, and its
                        // observer then asks for the reset.
                        mViewModel.verifyPwd(userName, mCode)
                    } else {
                        if (!userName.isEmail()) {
                            toast("请输入正确邮箱")
                            return@onClick
                        }

                        when {
                            mCode.isEmpty() -> {
                                toast(resources.getString(R.string.input_code_txt))
                                return@onClick
                            }
                            password.isEmpty() -> {
                                toast(resources.getString(R.string.input_pwd_txt))
                                return@onClick
                            }
                            !reg.matches(password) -> {
                                toast(resources.getString(R.string.input_right_pwd_txt))
                                return@onClick
                            }    //输入的密码满足条件
                        }
                        // The email path sends the code with the new password in a single call,
                        // with no separate verify step.
                        mViewModel.resetPwdEmail(userName, password, mCode)
                    }

                }
                R.id.ivShowPassword -> {
                    passwordVisibility = !passwordVisibility
                    if (passwordVisibility) {
                        ivShowPassword.setImageResource(R.mipmap.ic_login_show_password)
                        // Setting inputType replaces the whole value, so both states must give
                        // both the class and the password variation again.
                        etPassword.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {    //隐藏密码
                        ivShowPassword.setImageResource(R.mipmap.ic_login_close_password)
                        etPassword.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

                    }
                }
                // Closes the screen without sending anything.
                R.id.llLeftBack -> finish()
            }
        }
    }


    // The countdown holds this screen and updates its views, so it stops with it.
    override fun onDestroy() {
        // Cancelling stops pending ticks from touching the views after the screen is gone.
        timeCount.cancel()
        super.onDestroy()
    }

    //倒计时类
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * A clickable button means something has given it back, such as an error reply, so the
         * countdown display ends early through onFinish.
         */
        override fun onTick(millisUntilFinished: Long) {
            //获取验证码按钮不可点击时显示倒计时
            if (!tvGetCode.isClickable) {
                //倒计时期间采用禁止点击的文字颜色
                tvGetCode?.apply {
                    //更改tvGetCode里面的内容
                    text = StringBuilder()
                        .append(millisUntilFinished / 1000)
                        .append("s")
                        .toString()
                    // Keeps the button disabled for every tick, so the countdown text cannot be
                    // tapped to ask for another code.
                    isClickable = false //倒计时时，获取验证码时不可点击
                    setTextColor(resources.getColor(R.color.color_BFBFBF))
                }
            } else {
                //按钮已可点击时，结束倒计时
                onFinish()
            }
        }

        /**
         * Runs when the 60 s are up or when onTick calls it, and puts back the normal label, the
         * click and the active color.
         */
        override fun onFinish() {
            tvGetCode?.apply {
                text = resources.getString(R.string.get_code_txt)
                isClickable = true //恢复可点击
                setTextColor(resources.getColor(R.color.color_1890FF))
            }
        }
    }

}
