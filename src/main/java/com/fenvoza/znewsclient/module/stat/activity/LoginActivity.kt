/*
 * Runs a login screen with three modes: SMS code quick login, phone plus password, and email plus
 * password. The three layout setters change authType, isQuickLogin, isEmailLogin and the
 * visibility of tvLoginTip together. The tvLogin handler reads authType and tvLoginTip to choose
 * how to validate and which view-model call to make. Results come back through the LiveData
 * observers in createObserver. Code login also calls safety() before leaving, while password login
 * finishes at once. Sending a code disables tvGetCode, and a successful reply starts TimeCount,
 * which counts down on that button until it is clickable again.
 */
package com.fenvoza.znewsclient.module.stat.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.Gson
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.module.mine.activity.ChangePasswordActivity
import com.fenvoza.znewsclient.module.mine.activity.ContentActivity
import com.fenvoza.znewsclient.module.stat.vmodel.LoginVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseVMActivity<LoginVModel>() {
    /**
     * Starts false, so the first tap on ivShowPassword switches the password field to plain text.
     */
    private var passwordVisibility = false
    /**
     * "PhoneNum" in quick mode and empty in both password modes; tvLogin only checks whether it is
     * empty.
     */
    private var authType = ""
    private var isQuickLogin = true // 手机快捷登录
    /**
     * Built in initView and cancelled in onDestroy, so initView must have run before destruction
     * or the lateinit access throws.
     */
    private lateinit var timeCount: TimeCount

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true,0.2f)
            .init()

        // The screen opens in SMS code mode, which is the only mode where authType is non-empty.
        setQuickLogin()
        // 60000 ms in total with a tick every 1000 ms, so the button shows about 60 one-second
        // steps, e.g. 59000 ms left shows "59s".
        timeCount = TimeCount(60000, 1000)
        etMobile.isEnabled = true
        etMobile.isFocusable = true
        etMobile.isFocusableInTouchMode = true
        etMobile.requestFocus()
    }

    /**
     * Together with isQuickLogin this flag picks one of the three layouts; each layout setter sets
     * both.
     */
    private var isEmailLogin = false

    // 快捷登录显示隐藏相关布局
    private fun setQuickLogin() {
        // Does not touch tvLoginTip, ivLoginIcon or etUserName, so they keep the state set by the
        // earlier mode or the layout.
        mobileLoginLayout.visibility = View.VISIBLE
        accountLoginLayout.visibility = View.GONE

        authType = "PhoneNum"
        tvLogin.text = "快速登录"
        tvLoginChange.text = "密码登录"
        tvAccountLoginChange.invisible()
        isEmailLogin = false
        isQuickLogin = true
        tvQuickLoginTip.visible()
    }

    // 手机号密码登录显示隐藏相关布局
    private fun setMobileLogin() {
        // Keeps whatever is in etUserName, unlike setEmailLogin, and makes tvLoginTip visible,
        // which tvLogin reads as phone-number mode.
        mobileLoginLayout.visibility = View.GONE
        accountLoginLayout.visibility = View.VISIBLE

        authType = ""
        tvLogin.text = "立即登录"
        tvLoginChange.text = "验证码登录"
        tvAccountLoginChange.visible()
        tvAccountLoginChange.text = "邮箱登录"
        isEmailLogin = false
        isQuickLogin = false
        tvQuickLoginTip.invisible()
        etUserName.hint = "输入手机号登录"
        ivLoginIcon.visible()
        tvLoginTip.visible()
    }

    // 邮箱密码登录显示隐藏相关布局
    private fun setEmailLogin(){
        // Clears the account field so text typed in phone mode does not carry into email mode.
        etUserName.setText("")
        mobileLoginLayout.visibility = View.GONE
        accountLoginLayout.visibility = View.VISIBLE

        authType = ""
        tvLogin.text = "立即登录"
        tvLoginChange.text = "验证码登录"
        tvAccountLoginChange.visible()
        tvAccountLoginChange.text = "手机登录"
        isEmailLogin = true
        isQuickLogin = false
        tvQuickLoginTip.invisible()
        etUserName.hint = "输入邮箱登录"
        // With tvLoginTip gone, tvLogin validates the account as an email, and the login observers
        // do not store lastPhone.
        ivLoginIcon.gone()
        tvLoginTip.gone()
    }

    override fun createObserver() {
        // Code login result: stores the user data as a Gson JSON string plus mobile and email,
        // then calls safety(), so the screen stays open until mSafetyResult arrives.
        mViewModel.mPhoneLoginResult.observe(this, Observer {
            onResult(it){
                SPUtils.userInfo = Gson().toJson(it)
                SPUtils.mobile = it.mobile
                SPUtils.email = it.email
                // lastPhone is taken from etUserName, the password-layout field, and only while
                // tvLoginTip is visible.
                if (tvLoginTip.visibility == View.VISIBLE) {
                    SPUtils.lastPhone = etUserName.text.toString()
                }
                //请求安全设置接口查看是否需要修改密码
                mViewModel.safety()
            }
        })

        // Any hasPassword other than exactly "Y", null included, opens ChangePasswordActivity,
        // because "Y".equals(null) is false.
        mViewModel.mSafetyResult.observe(this, Observer {
            onResult(it){
                SPUtils.isSetPassword = it.hasPassword
                // The same event code USERINFO_UPDATE is posted after both login paths, so
                // listeners do not need to know which one was used.
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                if (!"Y".equals(it.hasPassword)) {
                    startActivity(Intent(this, ChangePasswordActivity::class.java))
                    // Both branches finish this screen, so going back later does not return to
                    // login.
                    finish()
                } else {
                    this.finish()
                }
            }
        })

        // Password login result: stores the same data as code login but skips the safety check and
        // closes at once.
        mViewModel.mLoginResult.observe(this, Observer {
            onResult(it){
                SPUtils.userInfo = Gson().toJson(it)
                SPUtils.mobile = it.mobile
                SPUtils.email = it.email
                if (tvLoginTip.visibility == View.VISIBLE) {
                    SPUtils.lastPhone = etUserName.text.toString()
                }
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                this.finish()
            }
        })
        // Result of sending a code: the server message is toasted whatever the status, and only
        // status "1" starts the countdown.
        mViewModel.mMessageResult.observe(this, Observer {
            // A failed request (no network or a server error) sent no code either, so the button
            // is given back at once.
            if (it is ViewState.Error) tvGetCode.isClickable = true
            onResult(it){
                toast(it.message)
                if ("1" == it.status) {
                    // tvGetCode is still not clickable here, which onTick needs in order to keep
                    // showing the seconds.
                    timeCount.start()
                    etMobile.isEnabled = true
                    etMobile.isFocusable = true
                    etMobile.isFocusableInTouchMode = true
                    etMobile.requestFocus()
                } else {
                    tvGetCode.isClickable = true
                }
            }
        })
    }

    override fun addListener() {
        // One handler serves every listed view; it receives the clicked view's id, which the when
        // below matches.
        onClick(
            tvRegister, llLeftBack, tvForgetPassword, tvAccountLoginChange, ivShowPassword, tvRegisterProtocol,
            tvPricacyProtocol, tvLoginChange, tvLogin, tvGetCode, ivQQ, ivWx
        ) {
            when (it) {
                R.id.tvPricacyProtocol -> {//隐私协议
                    var protocol = Intent(this, ContentActivity::class.java)
                    // Passes a relative path under the key "url" to ContentActivity.
                    protocol.putExtras(arrayOf<Pair<String, Any>>("url" to "jslm/ysxy/").toBundle())
                    startActivity(protocol)
                }
                R.id.tvRegisterProtocol -> {
                    var protocol = Intent(this, ContentActivity::class.java)
                    protocol.putExtras(arrayOf<Pair<String, Any>>("url" to "zcxy/").toBundle())
                    startActivity(protocol)
                }
                R.id.ivQQ -> {
                    toast("功能建设中...")
                }
                R.id.ivWx -> {
                    toast("功能建设中...")
                }
                R.id.tvLoginChange -> {//切换快捷登录和密码登录
                    // From email mode isQuickLogin is false, so this switches to phone-password
                    // mode, not to quick mode.
                    if (isQuickLogin) {
                        setMobileLogin()
                    } else {
                        setQuickLogin()
                    }
                }
                R.id.tvAccountLoginChange -> {// 切换手机号登录和邮箱登录
                    if (isEmailLogin) {// 邮箱登录修改为手机登录
                        setMobileLogin()
                    } else {
                        setEmailLogin()
                    }
                }
                R.id.tvGetCode -> { //获取短信验证码
                    // An invalid number returns before the button is disabled, so the user can try
                    // again at once.
                    var mobile = etMobile.content()
                    if (!mobile.isPhone()) {
                        toast(resources.getString(R.string.input_right_phone_txt))
                        return@onClick
                    }

                    //隐藏软盘
                    UIUtils.hideInput(window.decorView)

                    // Disabled before the request so repeat taps send nothing more. The
                    // mMessageResult observer or TimeCount.onFinish makes it clickable again.
                    tvGetCode.isClickable = false
                    mViewModel.sendMessage(mobile, "login")
                }
                R.id.ivShowPassword -> { //显示密码
                    passwordVisibility = !passwordVisibility
                    if (passwordVisibility) {
                        ivShowPassword.setImageResource(R.mipmap.ic_login_show_password)
                        // Visible-password variation with the text class, so the text is shown in
                        // plain characters while staying single-line text input.
                        etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        ivShowPassword.setImageResource(R.mipmap.ic_login_close_password)
                        // Text class with the password variation masks the characters again.
                        etPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    }
                }
                R.id.tvForgetPassword -> {// 忘记密码
                    if (isEmailLogin) {// 邮箱登录-忘记密码
                        // The "type" extra follows isEmailLogin, giving "email" or "mobile".
                        startActivity(Intent(this, RetrievePasswordActivity::class.java).putExtras(arrayOf<Pair<String, Any>>("type" to "email").toBundle()))
                    } else {// 手机号登录-忘记密码
                        startActivity(Intent(this, RetrievePasswordActivity::class.java).putExtras(arrayOf<Pair<String, Any>>("type" to "mobile").toBundle()))
                    }
                }
                R.id.llLeftBack -> {
                    finish()
                }
                R.id.tvRegister -> {//注册
                    startActivity(Intent(this, RegisterActivity::class.java))
                }
                R.id.tvLogin -> {//登录
                    // All three fields are read up front; the quick branch below reads userName
                    // and authCode again from the code layout.
                    var userName = etUserName.content()
                    var password = etPassword.content()
                    var authCode = etCode.content()

                    // Empty authType means a password mode, and tvLoginTip visibility then
                    // separates phone (visible) from email (gone).
                    if (authType.isEmpty()) {
                        if (tvLoginTip.visibility == View.VISIBLE) {
                            if (!userName.isPhone()) {
                                toast(resources.getString(R.string.input_right_phone_txt))
                                return@onClick
                            }

                            if (password.isNullOrEmpty()) {
                                toast(resources.getString(R.string.input_pwd_txt))
                                return@onClick
                            }
                        } else {
                            if (!userName.isEmail()) {
                                toast(resources.getString(R.string.input_email_txt))
                                return@onClick
                            }
                            if (password.isNullOrEmpty()) {
                                toast(resources.getString(R.string.input_pwd_txt))
                                return@onClick
                            }
                        }
                        //隐藏软盘
                        UIUtils.hideInput(window.decorView)
                        mViewModel.normalLogin(userName, password)

                    } else {
                        // Quick mode takes the number from etMobile, not from the account field.
                        userName = etMobile.content()
                        authCode = etCode.content()

                        if (!userName.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }

                        if (authCode.isNullOrEmpty()) {
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }

                        //隐藏软盘
                        UIUtils.hideInput(window.decorView)
                        // The reply arrives in mPhoneLoginResult, which then calls safety().
                        mViewModel.phoneLogin(userName, authCode)
                    }
                }
            }

        }
    }

    // The countdown holds this screen and updates its views, so it stops with it.
    override fun onDestroy() {
        // Cancelled first so no later tick touches this screen's views.
        timeCount.cancel()
        super.onDestroy()
    }

    /**
     * 倒计时,文本控件
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * While the button is not clickable it shows the seconds left. Once something has made it
         * clickable again, e.g. an error reply, each tick calls onFinish instead. The timer itself
         * keeps running until its 60 s end.
         */
        override fun onTick(millisUntilFinished: Long) {//参数为剩余时长
            if (!tvGetCode.isClickable) {
                // Looks the view up again under the same name, and the null check skips the update
                // if it is not found.
                var tvGetCode = findViewById<TextView>(R.id.tvGetCode)
                if (tvGetCode != null) {
                    // Integer division truncates, so 42999 ms left shows "42s".
                    tvGetCode.text = (millisUntilFinished / 1000).toString() + "s"
                    tvGetCode.isClickable = false
                    tvGetCode.setTextColor(resources.getColor(R.color.color_BFBFBF))
                }

            } else {
                onFinish()
            }
        }

        /**
         * Restores the label, the clickability and the blue color. It runs at the timer's end and
         * from onTick.
         */
        override fun onFinish() {//计时完毕时触发
            var tvGetCode = findViewById<TextView>(R.id.tvGetCode)
            if (tvGetCode != null) {
                tvGetCode.text = resources.getString(R.string.get_code_txt)
                tvGetCode.isClickable = true
                tvGetCode.setTextColor(resources.getColor(R.color.color_1890FF))
            }

        }

    }

}
