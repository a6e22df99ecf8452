/*
 * Settings screen that shows the stored font size, push switch and cache size, and routes taps to
 * account changes, font choice, cache clearing and logout. When initView finds a stored token, it
 * shows the logout controls and calls mViewModel.safety(). createObserver then stores the password
 * flag from mSafetyResult. The push switch reads the system notification permission first. If that
 * permission is off, the switch opens the app's system settings page, and onActivityResult later
 * matches the stored flag and icon to the permission. SPUtils holds every persisted value read or
 * written here.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer

import com.afollestad.materialdialogs.MaterialDialog
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.module.stat.vmodel.LoginVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.CacheCleanManager
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.visible

import cn.jpush.android.api.JPushInterface

import kotlinx.android.synthetic.main.activity_mine_setting.*

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseVMActivity<LoginVModel>() {

    /**
     * Maps the stored index to a label: 0 gives the first label, 1 the second, and any other
     * value, including out-of-range ones, gives the third.
     */
    private fun getFont() = when (SPUtils.fontSize) {
        0 -> "小"
        1 -> "中"
        else -> "大"
    }

    /**
     * Last value read from areNotificationsEnabled, refreshed on each push tap and after returning
     * from system settings.
     */
    var isEnabled = false
    /**
     * Action for the system app-details screen, used by both branches of startSystemAppSetting.
     */
    val SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS"
    /**
     * Request code that onActivityResult checks to recognise the return from system settings.
     */
    private val REQUESTCODE: Int = 1;

    override fun getLayoutId() = R.layout.activity_mine_setting

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()

        rlRightSearch.invisible()

        tvFont.text = getFont()

        // The icon shows the app's own stored push flag, not the system notification permission.
        ivPushSwitch.setImageResource(if (SPUtils.isShowPushNotification) R.mipmap.ic_push_open else R.mipmap.ic_push_close)

        tvTitle.text = "设置"

        // The cache size is computed once when the screen opens and recomputed only after a clear.
        tvClearCache.text = CacheCleanManager.getTotalCacheSize(this)

        //如果已经登录，显示退出登录按钮
        if (SPUtils.userToken.isNullOrEmpty().not()) {
            llLoginLayout.visible()
            ivOutLog.visible()

            // The safety request is only sent when a token is stored, and its result arrives in
            // createObserver.
            mViewModel.safety()
        }
    }

    override fun addListener() {
        // One click handler serves all listed views, and the when block below picks the branch by
        // view id.
        onClick(
            this,
            ivPushSwitch,
            llLeftBack,
            llFontSize,
            llChangeMobile,
            llChangeEmail,
            llChangePassword,
            ivOutLog,
            llClearCache
        ) {
            when (it) {
                //退出登录
                R.id.ivOutLog -> {
                    showOutLogDialog()
                }
                //关闭
                R.id.llLeftBack -> finish()
                //推送开关
                R.id.ivPushSwitch -> {
                    val manager = NotificationManagerCompat.from(this);
                    isEnabled = manager.areNotificationsEnabled()
                    // While the system blocks notifications, the stored flag is left as it is; the
                    // user is sent to settings, and the state is reconciled on return.
                    if (!isEnabled) {
                        //跳转到APP设置详情界面
                        startSystemAppSetting();
                    } else {
                        //已打开系统通知
                        if (SPUtils.isShowPushNotification) {
                            ivPushSwitch.setImageResource(R.mipmap.ic_push_close)
                            SPUtils.isShowPushNotification = false
                            // stopPush and resumePush are paired with the flag change, so the push
                            // SDK follows the switch the user sees.
                            JPushInterface.stopPush(this)
                        } else {
                            ivPushSwitch.setImageResource(R.mipmap.ic_push_open)
                            SPUtils.isShowPushNotification = true
                            JPushInterface.resumePush(this)
                        }
                    }
                }
                //更改邮箱
                R.id.llChangeEmail -> {
                    val intent = Intent(this, ChangeMobileActivity::class.java)
                    // Email and mobile changes share one screen, and the "type" extra tells it
                    // which field to edit.
                    intent.putExtras(arrayOf("type" to "email").toBundle())
                    startActivity(intent)
                }
                //更改手机
                R.id.llChangeMobile -> {
                    val intent = Intent(this, ChangeMobileActivity::class.java)
                    intent.putExtras(arrayOf("type" to "mobile").toBundle())
                    startActivity(intent)
                }
                //修改密码
                R.id.llChangePassword -> {
                    val intent = Intent(this, ChangePasswordActivity::class.java)
                    startActivity(intent)
                }
                //切换字号
                R.id.llFontSize -> {
                    // The list preselects the current index, and its positions 0, 1 and 2 line up
                    // with getFont's mapping. Picking the third item stores 2, and getFont then
                    // returns the same third label on the next open.
                    XPopup.Builder(this).asCenterList("选择字号", arrayOf("小", "中", "大"), null,
                        SPUtils.fontSize,
                        OnSelectListener { position, text ->
                            run {
                                SPUtils.fontSize = position
                                tvFont.text = text
                            }
                        }).show()
                }
                //清除缓存
                R.id.llClearCache -> {
                    showCacheCleanDialog()
                }
            }
        }
    }

    //清除缓存
    private fun showCacheCleanDialog() {
        MaterialDialog(this).apply {
            cornerRadius(16f)
            title(R.string.cache_clean_txt)
            positiveButton(R.string.ok_txt) {
                // Clearing runs before the recount, so the label shows whatever cache remains.
                CacheCleanManager.clearAllCache(this@SettingActivity)
                this@SettingActivity.tvClearCache.text = CacheCleanManager.getTotalCacheSize(this@SettingActivity)
            }
            negativeButton(R.string.cancel_txt)
            show()
        }
    }

    //退出登录
    private fun showOutLogDialog() {
        MaterialDialog(this).apply {
            cornerRadius(16f)
            title(R.string.out_log_txt)
            positiveButton(R.string.ok_txt) {
                // Logging out clears the stored user info and then posts USERINFO_UPDATE and
                // ATTENTION_STATUS_COUNT_UPDATE before closing, so any screens listening for those
                // events can update before this one goes away.
                SPUtils.userInfo = ""
                EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
                finish()
            }
            negativeButton(R.string.cancel_txt)
            show()
        }
    }

    private fun startSystemAppSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) { //进入设置系统应用权限界面
            // Builds an app-details intent whose data is a package URI for this app, so settings
            // opens straight on its page.
            val intent = Intent().setAction(SETTINGS_ACTION)
            startActivityForResult(
                intent.setData(
                    Uri.fromParts(
                        "package",
                        getApplicationContext().getPackageName(),
                        null
                    )
                ), REQUESTCODE
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //运行系统在5.x环境使用
            // Same intent and request code as the branch above.
            val intent = Intent().setAction(SETTINGS_ACTION)
            startActivityForResult(
                intent.setData(
                    Uri.fromParts(
                        "package",
                        getApplicationContext().getPackageName(),
                        null
                    )
                ), REQUESTCODE
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled result carrying this request code triggers the resync. For example, if
        // the user enabled notifications in settings and pressed back, the stored flag becomes
        // true and the icon shows open.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUESTCODE) {
            val manager = NotificationManagerCompat.from(this);
            isEnabled = manager.areNotificationsEnabled()
            // The stored flag is overwritten with the system permission, so the in-app switch
            // cannot stay on while the system blocks notifications.
            SPUtils.isShowPushNotification = isEnabled
            if (SPUtils.isShowPushNotification) ivPushSwitch.setImageResource(R.mipmap.ic_push_open) else ivPushSwitch.setImageResource(
                R.mipmap.ic_push_close
            )
        }

    }

    override fun createObserver() {
        mViewModel.mSafetyResult.observe(this, Observer {
            onResult(it) {
                // The flag is stored only when hasPassword equals "Y"; any other value leaves the
                // previously stored flag unchanged.
                if ("Y" == it.hasPassword)
                    SPUtils.isSetPassword = it.hasPassword
            }
        })
    }
}
