/*
 * Runs a sign-up screen that registers an account by phone number or by email, each confirmed with
 * a code sent to that address. The type field, set by setMobileRegister and setEMailRegister,
 * decides which format the shared etMobile field is checked against and which LoginVModel request
 * a click sends. Clicks in addListener check the input and call the view model. createObserver
 * reacts to the two result streams: it starts the TimeCount countdown after a code is sent and
 * closes the screen after a successful registration. The clickable flag of tvGetCode is the shared
 * state that links the click handler, the observer and the countdown.
 */
package com.fenvoza.znewsclient.module.stat.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.InputType
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.module.mine.activity.ContentActivity
import com.fenvoza.znewsclient.module.stat.vmodel.LoginVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState

import kotlinx.android.synthetic.main.activity_register.*

import org.greenrobot.eventbus.EventBus

class RegisterActivity : BaseVMActivity<LoginVModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }


    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById(R.id.statusBar)).statusBarDarkFont(true, 0.2f).init()
        // 60000 ms counted down in 1000 ms steps gives a 60 s wait before another code can be
        // requested. It must be assigned here because onDestroy cancels it without a check.
        timeCount = TimeCount(60000, 1000)
        etMobile.isEnabled = true
        etMobile.isFocusable = true
        etMobile.isFocusableInTouchMode = true
        etMobile.requestFocus()
        // Phone sign-up is the starting mode, so type begins as "mobile" and etMobile accepts
        // phone input of at most 11 characters.
        setMobileRegister()
    }



    private lateinit var timeCount: TimeCount

    // 是否显示密码
    private var passwordVisibility = false
    // 是否已勾选协议
    private var isSignProtocol = true
    /**
     * Holds "mobile" or "email". Every branch compares it against "mobile", so any other value is
     * handled as email.
     */
    private var type = "mobile"

    // 设置邮箱注册
    private fun setEMailRegister() {
        tvEmailRegister.setTextColor(resources.getColor(R.color.color_262626))
        tvMobileRegister.setTextColor(resources.getColor(R.color.color_8C8C8C))
        tvEmailRegister.setBackgroundColor(resources.getColor(R.color.white))
        tvMobileRegister.setBackgroundColor(resources.getColor(R.color.color_FAFAFA))
        etMobile.hint = "请输入邮箱注册"
        type = "email"
        ivMobileIcon.gone()
        tvMobileTip.gone()
        etMobile.inputType = InputType.TYPE_CLASS_TEXT
        // Only the tab colours, hint, keyboard type and length limit change here. The text is
        // checked against the email format only when a button is clicked.
        etMobile.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(100)
        )
    }

    // 设置手机注册
    private fun setMobileRegister() {
        tvEmailRegister.setTextColor(resources.getColor(R.color.color_8C8C8C))
        tvMobileRegister.setTextColor(resources.getColor(R.color.color_262626))
        tvEmailRegister.setBackgroundColor(resources.getColor(R.color.color_FAFAFA))
        tvMobileRegister.setBackgroundColor(resources.getColor(R.color.white))
        etMobile.hint = resources.getString(R.string.input_phone_txt)
        type = "mobile"
        ivMobileIcon.visible()
        tvMobileTip.visible()
        etMobile.inputType = InputType.TYPE_CLASS_PHONE
        etMobile.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(11)
        )
    }


    override fun createObserver() {
        // Observing with this activity as lifecycle owner delivers results only while the screen
        // is started, and the observer is removed when the screen is destroyed.
        mViewModel.mRegisterResult.observe(this){ state ->
            onResult(state) {
                toast(it.message)
                // Posts two events, USERINFO_UPDATE and ATTENTION_STATUS_COUNT_UPDATE, before
                // closing, so whoever subscribes to those codes is updated after registration.
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                finish()
            }
        }
        mViewModel.mMessageResult.observe(this){ state ->
            // A failed request (no network or a server error) sent no code either, so the button
            // is given back at once.
            if (state is ViewState.Error) tvGetCode.isClickable = true
            onResult(state) {
                toast(it.message)
                // Status "1" means a code was sent. The button then stays unclickable and the
                // countdown gives it back after 60 s, while any other status frees it at once so
                // the user can retry.
                if ("1" == it.status) {
                    timeCount.start()
                    etMobile.isEnabled = true
                    etMobile.isFocusable = true
                    etMobile.isFocusableInTouchMode = true
                    etMobile.requestFocus()
                } else {
                    tvGetCode.isClickable = true
                }
            }
        }
    }

    override fun addListener() {
        // One listener serves all eight views, and the id of the clicked view selects the branch
        // in the when below.
        onClick(
            this,
            llLeftBack,
            ivShowPassword,ivSignProtocol,tvMobileRegister,tvEmailRegister,tvRegisterProtocol,tvGetCode,tvRegister
        ) {
            when(it){
                R.id.llLeftBack -> finish()
                R.id.tvEmailRegister -> setEMailRegister()
                R.id.tvMobileRegister -> setMobileRegister()
                R.id.ivShowPassword-> {
                    passwordVisibility = !passwordVisibility
                    if (passwordVisibility) {
                        ivShowPassword.setImageResource(R.mipmap.ic_login_show_password)
                        // The variation needs TYPE_CLASS_TEXT beside it, as in the hide branch.
                        etPassword.inputType =  InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

                    } else {
                        ivShowPassword.setImageResource(R.mipmap.ic_login_close_password)
                        etPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    }
                }
                R.id.ivSignProtocol -> {
                    // The image is chosen from the value before the flip, so a ticked box shows
                    // the unselected image after this click.
                    if (isSignProtocol){
                        ivSignProtocol.setImageResource(R.mipmap.ic_login_unselect)
                    }else{
                        ivSignProtocol.setImageResource(R.mipmap.ic_login_select)
                    }
                    isSignProtocol = !isSignProtocol
                }
                R.id.tvGetCode ->{
                    val userName = etMobile.content()
                    // 如果是手机
                    if(type=="mobile"){
                        if (!userName.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                            return@onClick
                        }
                        // Cleared before the request so that repeated taps cannot send several
                        // codes. The observer or the countdown sets it back.
                        tvGetCode.isClickable = false
                        mViewModel.sendMessage(userName,"reg","Y")
                    }else{
                        if(!userName.isEmail()){
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        tvGetCode.isClickable = false
                        mViewModel.sendEmail(userName,"reg","Y")
                    }
                }
                R.id.tvRegisterProtocol -> {
                    val intent = Intent(this, ContentActivity::class.java).apply {
                        putExtras(arrayOf<Pair<String, Any?>>("url" to "zcxy/").toBundle())
                    }
                    startActivity(intent)
                }
                R.id.tvRegister ->{
                    val userName = etMobile.content()
                    val mCode = etCode.content()
                    val password = etPassword.content()
                    // matches requires the whole password to fit 8 to 16 ASCII letters or digits.
                    // For example, "abc12345" passes, while "abc1234" (7 chars) and "abc_12345"
                    // (underscore) fail.
                    val reg = Regex(
                        "[a-zA-Z0-9]{8,16}"
                    )
                    // The checks run in a fixed order: account format, code, empty password,
                    // password pattern, protocol. The first failure shows its toast and stops, and
                    // the request is sent only when all pass. The email branch differs only in the
                    // account check and the call it makes.
                    if(type=="mobile"){
                        if (!userName.isPhone()) {
                            toast("请输入正确手机号")
                            return@onClick
                        }
                        if(mCode.isNullOrEmpty()){
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        if(password.isNullOrEmpty()){
                            toast(resources.getString(R.string.input_pwd_txt))
                            return@onClick
                        }
                        if(!reg.matches(password)){
                            toast(resources.getString(R.string.input_right_pwd_txt))
                            return@onClick
                        }
                        if(!isSignProtocol){
                            toast(resources.getString(R.string.sign_protocol_tip))
                            return@onClick
                        }
                        mViewModel.phoneRegister(userName,password,mCode)
                    }else{
                        if(!userName.isEmail()){
                            toast("请输入正确邮箱")
                            return@onClick
                        }
                        if(mCode.isNullOrEmpty()){
                            toast(resources.getString(R.string.input_code_txt))
                            return@onClick
                        }
                        if(password.isNullOrEmpty()){
                            toast(resources.getString(R.string.input_pwd_txt))
                            return@onClick
                        }
                        if(!reg.matches(password)){
                            toast(resources.getString(R.string.input_right_pwd_txt))
                            return@onClick
                        }
                        if(!isSignProtocol){
                            toast(resources.getString(R.string.sign_protocol_tip))
                            return@onClick
                        }
                        mViewModel.emailRegister(userName,password,mCode)
                    }
                }
            }
        }
    }

    // The countdown holds this screen and updates its views, so it stops with it.
    override fun onDestroy() {
        timeCount.cancel()
        super.onDestroy()
    }

    /**
     * Declared inner so that its callbacks can reach the activity's views and resources.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // The button flag tells whether the countdown should still be shown. While the button
            // is unclickable, each tick writes the whole seconds left, so 42500 ms / 1000 = 42 is
            // shown as "42s". If the button has been made clickable again, the tick restores the
            // label through onFinish instead, and the timer keeps running until it ends.
            if (!tvGetCode.isClickable) {
                findViewById<TextView>(R.id.tvGetCode)?.let {
                    it.text = (millisUntilFinished / 1000).toString() + "s"
                    it.isClickable = false
                    it.setTextColor(resources.getColor(R.color.color_BFBFBF))
                }
            } else {
                onFinish()
            }
        }

        override fun onFinish() {
            // Called when the 60 s end and also from onTick. The lookup is null-checked, so if
            // tvGetCode is not found nothing is changed.
            findViewById<TextView>(R.id.tvGetCode)?.let {
                it.text = resources.getString(R.string.get_code_txt)
                it.isClickable = true
                it.setTextColor(resources.getColor(R.color.color_1890FF))
            }
        }
    }
}
