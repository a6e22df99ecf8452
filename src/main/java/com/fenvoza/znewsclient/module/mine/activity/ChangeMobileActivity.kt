/*
 * Lets a user replace the phone number or email on the account, with the mode picked once from the
 * "type" intent extra in initView. Tapping the code button checks the input, locks that button and
 * asks LoginVModel for a code; the mMessageResult observer then either starts the TimeCount
 * countdown or unlocks the button. Submit checks the address and the code and calls bindPhone or
 * bindEmail, and the mBindPhoneResult observer closes the screen on status "1". The clickable flag
 * of tvGetCode is state shared by the click handler, the observer and the countdown.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.os.CountDownTimer
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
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
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_mine_change_mobile.*
import org.greenrobot.eventbus.EventBus

class ChangeMobileActivity : BaseVMActivity<LoginVModel>() {

    override fun getLayoutId() = R.layout.activity_mine_change_mobile

    /**
     * Only the exact value "mobile" selects the phone mode; a missing extra becomes "" and, like
     * any other value, selects the email mode.
     */
    private var loginType = ""
    /**
     * Created in initView and cancelled in onDestroy.
     */
    private lateinit var timeCount: TimeCount

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        ivRightSearch.invisible()
        timeCount = TimeCount(60000, 1000)    //倒计时，总时长1分钟，每秒执行一次
        loginType = intent.getStringExtra("type") ?: ""
        if (loginType == "mobile") {
            setMobileLogin()
        } else {
            setEmailLogin()
        }
    }

    /**
     * Shows the stored email as the current value and hides the two phone-only hint views, which
     * setMobileLogin shows again.
     */
    private fun setEmailLogin() {
        tvTypeTitle.text = "更换邮箱"
        tvTip.text = "更换邮箱后，下次可使用新邮箱登录。"
        tvCurrentTip.text = "当前邮箱为："
        tvCurrentContent.text = SPUtils.email
        etMobile.hint = "请输入新邮箱"
        tvMobileTip.gone()
        tvMobileTipImg.gone()
    }

    private fun setMobileLogin() {
        tvTypeTitle.text = "更换手机号"
        tvTip.text = "更换手机号后，下次可使用新手机号登录。"
        tvCurrentTip.text = "当前手机号为：+86"
        tvCurrentContent.text = SPUtils.mobile
        etMobile.hint = "请输入手机号码"
        tvMobileTip.visible()
        tvMobileTipImg.visible()
    }

    override fun createObserver() {
        // Both bindPhone and bindEmail report here. On status "1", other screens are told through
        // an EventBus USERINFO_UPDATE event before this one closes. On any other status only the
        // message is shown.
        mViewModel.mBindPhoneResult.observe(this, Observer { state -> onResult(state) {
            toast(it.message)
            if (it.status.equals("1")){
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                finish()
            }
        } })
        mViewModel.mMessageResult.observe(this, Observer { state ->
            // A failed request (no network or a server error) sent no code either, so the button
            // is given back at once.
            if (state is ViewState.Error) tvGetCode.isClickable = true
            onResult(state) {
            toast(it.message)
            // Status "1" means the code was sent, so the countdown starts. The field is enabled
            // and focused so the user can carry on. tvGetCode is still unclickable from the tap,
            // so onTick shows the seconds. Any other status gives the button back at once.
            if (it.status.equals("1")) {
                timeCount.start()
                etMobile.isEnabled = true
                etMobile.isFocusable = true
                etMobile.isFocusableInTouchMode = true
                etMobile.requestFocus()
            } else {
                tvGetCode.isClickable = true
            }
        } })
    }

    override fun addListener() {
        // the click callback receives the id of the clicked view
        onClick(llLeftBack, tvGetCode, tvSubmit) {
            when(it){
                R.id.llLeftBack -> finish()
                R.id.tvGetCode -> {
                    val mobile = etMobile.content()
                    if (loginType == "mobile") {
                        if (!mobile.isPhone()) {
                            toast(resources.getString(R.string.input_right_phone_txt))
                        } else {
                            UIUtils.hideInput(window.decorView)
                            // Locking the button before the request stops repeated taps from
                            // asking for several codes while the first is pending. The
                            // mMessageResult observer or the countdown unlocks it again.
                            tvGetCode.isClickable = false
                            mViewModel.sendMessage(mobile, "bindMobile")
                        }
                    } else {
                        if (!mobile.isEmail()) {
                            toast("请输入正确邮箱")
                        } else {
                            tvGetCode.isClickable = false
                            mViewModel.sendEmail(mobile, "bindEmail")
                        }
                    }
                }
                R.id.tvSubmit -> {
                    val mobile = etMobile.content()
                    val code = etCode.content()
                    if (loginType == "mobile") {
                        // The checks run in order and only the first failure is shown, so a wrong
                        // number is reported even when the code is also empty.
                        when {
                            !mobile.isPhone() -> {
                                toast(resources.getString(R.string.input_right_phone_txt))
                            }
                            code.isNullOrEmpty() -> {
                                toast(resources.getString(R.string.input_code_txt))
                            }
                            else -> {
                                UIUtils.hideInput(window.decorView)
                                mViewModel.bindPhone(mobile, code)
                            }
                        }
                    } else {
                        when {
                            !mobile.isEmail() -> {
                                toast("请输入正确邮箱")
                            }
                            code.isNullOrEmpty() -> {
                                toast(resources.getString(R.string.input_code_txt))
                            }
                            else -> {
                                UIUtils.hideInput(window.decorView)
                                mViewModel.bindEmail(mobile, code)
                            }
                        }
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

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // If tvGetCode has become clickable again, for instance after an error response, the
            // tick resets the button to its idle look through onFinish instead of showing a count.
            if (!tvGetCode.isClickable) {
                tvGetCode?.let {
                    // Shows the whole seconds left, rounded down. For example, 42500 ms left gives
                    // 42500 / 1000 = 42 and the label "42s".
                    it.text = (millisUntilFinished / 1000).toString() + "s"
                    it.isClickable = false
                    it.setTextColor(resources.getColor(R.color.color_BFBFBF))
                }
            } else {
                onFinish()
            }
        }

        /**
         * Restores the get-code label, makes the button clickable and turns it back to the active
         * color. It runs when the minute ends and is also reached from onTick.
         */
        override fun onFinish() {
            tvGetCode?.let {
                it.text = resources.getString(R.string.get_code_txt)
                it.isClickable = true
                it.setTextColor(resources.getColor(R.color.color_1890FF))
            }
        }
    }

}
