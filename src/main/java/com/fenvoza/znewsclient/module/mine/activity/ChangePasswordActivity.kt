/*
 * Lets a user either set a first password or change an existing one, on a screen whose
 * old-password row is shown only when a stored flag reads "Y". initView reads that flag once into
 * isSetPassword and shows or hides the row to match. On submit, addListener reads the fields,
 * checks them, and calls updatePwd or initPassword on the view model, chosen by the same flag.
 * createObserver handles both results the same way. Because isSetPassword stays "" until initView
 * runs, a submit before then would take the set-password path.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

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
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible

import org.greenrobot.eventbus.EventBus

/**
 * Screen state lives in plain fields, so it is not kept across a configuration change unless the
 * base class restores it.
 */
class ChangePasswordActivity : BaseVMActivity<LoginVModel>() {

    override fun getLayoutId(): Int =
        R.layout.activity_mine_change_password
    /**
     * These hold the values read on the last submit and are written only in the tvSubmit branch.
     */
    private var oldPwd = ""
    private var newPwd = ""
    private var rePwd = ""
    /**
     * Each flag records whether its field is currently unmasked, and every eye-icon tap flips it
     * before the icon and input type are applied.
     */
    private var isShowOldPwd = false
    private var isShowNewPwd = false
    private var isShowRePwd = false
    /**
     * Only the exact string "Y" selects the change-password path. Any other stored value leads to
     * the set-password path without an old password.
     */
    private var isSetPassword = ""

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(findViewById(R.id.statusBar))
            .init()
        findViewById<ImageView>(R.id.ivRightSearch).invisible()
        findViewById<TextView>(R.id.tvTitle).text = "修改密码"
        // The stored value is converted with toString, so only a value whose string form is
        // exactly "Y" counts as a password already being set.
        isSetPassword = SPUtils.isSetPassword.toString()
        // The old password is only asked for when a password has already been set
        if (isSetPassword == "Y") {
            findViewById<LinearLayout>(R.id.llOldPassword).visible()
            findViewById<TextView>(R.id.tvOldPasswordLine).visible()
        } else {
            findViewById<LinearLayout>(R.id.llOldPassword).gone()
            findViewById<TextView>(R.id.tvOldPasswordLine).gone()
        }
    }

    override fun createObserver() {
        // A status of "1" counts as success. The server message is shown first in every case, then
        // USERINFO_UPDATE is posted so subscribers can refresh user data, then the screen closes.
        // Any other status keeps the screen open so the user can retry.
        mViewModel.mInitPasswordResult.observe(this, Observer { state ->
            onResult(state) {
                toast(it.message)
                if ("1" == it.status) {
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                    finish()
                }
            }
        })
        mViewModel.mUpdatePasswordResult.observe(this, Observer { state ->
            onResult(state) {
                toast(it.message)
                if ("1" == it.status) {
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                    finish()
                }
            }
        })
    }

    override fun addListener() {
        // The listed views share one handler, and it receives the clicked view's id to dispatch
        // on.
        onClick(
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvSubmit),
            findViewById<ImageView>(R.id.ivShowOldPassword),
            findViewById<ImageView>(R.id.ivShowNewPassword),
            findViewById<ImageView>(R.id.ivShowRePassword)
        ) {
            when (it) {
               R.id.llLeftBack -> {
                    finish()
                }
                R.id.ivShowOldPassword -> {
                    isShowOldPwd = !isShowOldPwd
                    if (isShowOldPwd) {
                        findViewById<ImageView>(R.id.ivShowOldPassword).setImageResource(R.mipmap.ic_login_show_password)
                        // The text class with the visible-password variation makes the typed
                        // characters readable, and the else branch restores the masked
                        // class-plus-variation pair.
                        findViewById<EditText>(R.id.etOldPassword).inputType =
                            EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        findViewById<ImageView>(R.id.ivShowOldPassword).setImageResource(R.mipmap.ic_login_close_password)
                        findViewById<EditText>(R.id.etOldPassword).inputType =
                            EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
                R.id.ivShowNewPassword -> {
                    isShowNewPwd = !isShowNewPwd
                    if (isShowNewPwd) {
                        findViewById<ImageView>(R.id.ivShowNewPassword).setImageResource(R.mipmap.ic_login_show_password)
                        findViewById<EditText>(R.id.etNewPassword).inputType =
                            EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        findViewById<ImageView>(R.id.ivShowNewPassword).setImageResource(R.mipmap.ic_login_close_password)
                        findViewById<EditText>(R.id.etNewPassword).inputType =
                            EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
                R.id.ivShowRePassword -> {
                    isShowRePwd = !isShowRePwd
                    if (isShowRePwd) {
                        findViewById<ImageView>(R.id.ivShowRePassword).setImageResource(R.mipmap.ic_login_show_password)
                        findViewById<EditText>(R.id.etRePassword).inputType =
                            EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        findViewById<ImageView>(R.id.ivShowRePassword).setImageResource(R.mipmap.ic_login_close_password)
                        findViewById<EditText>(R.id.etRePassword).inputType =
                            EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
                R.id.tvSubmit -> {
                    // New and confirm values come through the content() extension, while the old
                    // password below is read from text and trimmed directly.
                    newPwd = findViewById<EditText>(R.id.etNewPassword).content()
                    rePwd = findViewById<EditText>(R.id.etRePassword).content()
                    // matches() requires the whole string to fit: 8 to 16 ASCII letters or digits.
                    // For example, "abc12345" (8 chars) passes, "abc1234" (7) fails, and
                    // "abc_12345" fails on the underscore.
                    var pattern = Regex("[a-zA-Z0-9]{8,16}")
                    // The old password is required only on the change path. When no password is
                    // set, its row is hidden and it is never read.
                    if (isSetPassword == "Y") {
                        oldPwd = findViewById<EditText>(R.id.etOldPassword).text.toString().trim()
                        if (oldPwd.isEmpty()) {
                            toast("请输入旧密码")
                            return@onClick
                        }
                    }
                    // The checks run in a fixed order: empty new, format, empty confirm, mismatch.
                    // The first failure shows its toast and returns, so the user sees one message
                    // at a time. Checking for empty before the pattern gives a specific prompt,
                    // even though an empty string would also fail the regex.
                    if (newPwd.isEmpty()) {
                        toast("请输入新密码")
                        return@onClick
                    }
                    if (!pattern.matches(newPwd)){
                        toast(resources.getString(R.string.input_right_pwd_txt))
                        return@onClick
                    }

                    if (rePwd.isEmpty()) {
                        toast("请再次输入新密码")
                        return@onClick
                    }
                    // The confirm value is not matched against the pattern itself. Requiring it to
                    // equal newPwd makes it pass the format check too.
                    if (newPwd != rePwd) {
                        toast("两次输入密码不一致，请重新输入")
                        return@onClick
                    }
                    // The call's result arrives through the matching LiveData observed in
                    // createObserver, which closes the screen only on success.
                    if (isSetPassword == "Y") {
                        mViewModel.updatePwd(oldPwd, newPwd)
                    } else {
                        mViewModel.initPassword(newPwd)
                    }
                }
            }
        }
    }
}
