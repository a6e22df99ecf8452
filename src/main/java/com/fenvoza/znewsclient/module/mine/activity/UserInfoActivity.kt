/*
 * Shows a member's profile (avatar, nick, sex, mobile, email), lets the user edit it and saves the
 * edits. initView asks the view model for member info, and the observer on mUserInfoResult fills
 * the views. Taps open pop-ups or EditUserInfoActivity for a result, and onActivityResult writes
 * the returned text back into the views or uploads a cropped avatar. The views act as the working
 * copy of the profile: the save tap reads them back and sends them. A save with status "1" or an
 * avatar upload posts a USERINFO_UPDATE event, and the save also closes the screen.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lxj.xpopup.XPopup
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.module.mine.vmodel.UserInfoVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.ext.hostImagePre
import com.fenvoza.znewsclient.util.ext.hostPre
import com.fenvoza.znewsclient.util.ext.loadCircleWithHolder
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.widget.pop.ChoosePhotoPop
import com.fenvoza.znewsclient.widget.pop.ChooseSexPop
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_mine_user_info.*
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Profile screen whose view model runs the member info fetch, the info update and the avatar
 * upload, and publishes each result as observable state.
 */
class UserInfoActivity : BaseVMActivity<UserInfoVModel>() {
    override fun getLayoutId() = R.layout.activity_mine_user_info

    /**
     * These three request codes share one when in onActivityResult with
     * PictureConfig.CHOOSE_REQUEST, which is checked first, so they must stay distinct from it and
     * from each other or the wrong branch handles the reply.
     */
    val REQUEST_UPDATE_NICK = 1001
    val REQUEST_UPDATE_EMAIL = 1002
    val REQUEST_UPDATE_MOBILE = 1003

    /**
     * Sets a light status bar with dark icons, shows txtRight (the save action in addListener) and
     * the title, then starts the profile fetch whose result is handled in createObserver.
     */
    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)
            .statusBarColor(R.color.white)
            .init()

        txtRight.visible()
        tvTitle.text = resources.getString(R.string.user_info_txt)

        mViewModel.getMemberInfo()
    }

    override fun addListener() {
        // The when below compares it against R.id values, so this handler receives the id of
        // whichever listed view was tapped.
        onClick(tvMobile, tvEmail, tvNick, ivAvatar, tvSex, llLeftBack, txtRight) {
            when (it) {
                // The chosen sex only changes the label in tvSex; nothing reaches the server until
                // txtRight is tapped.
                R.id.tvSex -> {//性别
                    XPopup.Builder(this)
                        .asCustom(
                            ChooseSexPop(this).apply {
                                listener {
                                    man {
                                        this@UserInfoActivity.findViewById<TextView>(R.id.tvSex).text = it
                                    }
                                    women {
                                        this@UserInfoActivity.findViewById<TextView>(R.id.tvSex).text = it
                                    }

                                }
                            }
                        )
                        .show()
                }
                // Sends the current nick with type "nick" so the edit screen can start from it;
                // the edited value comes back under REQUEST_UPDATE_NICK.
                R.id.tvNick -> {//昵称
                    val nick = tvNick.text.toString()
                    startActivityForResult(Intent(this, EditUserInfoActivity::class.java).apply {
                        putExtras(
                            arrayOf<Pair<String, Any?>>(
                                "type" to "nick",
                                "content" to nick
                            ).toBundle()
                        )
                    }, REQUEST_UPDATE_NICK)
                }
                R.id.tvMobile -> { //手机

                    // Mobile can only be set when it is still empty: once tvMobile has text, this
                    // tap does nothing. The edit screen then starts with an empty "content".
                    if (tvMobile.text.isNullOrEmpty()) {
                        startActivityForResult(Intent(this, EditUserInfoActivity::class.java).apply {
                            putExtras(
                                arrayOf<Pair<String, Any?>>(
                                    "type" to "mobile",
                                    "content" to ""
                                ).toBundle()
                            )
                        }, REQUEST_UPDATE_MOBILE)
                    }

                }

                R.id.tvEmail -> {//邮箱

                    // Same rule as mobile: email opens the edit screen only while tvEmail is
                    // empty, and starts it with an empty value.
                    if (tvEmail.text.isNullOrEmpty()) {
                        startActivityForResult(Intent(this, EditUserInfoActivity::class.java).apply {
                            putExtras(
                                arrayOf<Pair<String, Any?>>(
                                    "type" to "email",
                                    "content" to ""
                                ).toBundle()
                            )
                        }, REQUEST_UPDATE_EMAIL)
                    }

                }

                R.id.llLeftBack -> finish()

                // Saves whatever the four views currently show, after trimming each one; for
                // example " Tom " is sent as "Tom". Sex is sent as the shown label (such as "男"),
                // not the gender code read in createObserver. Mind the order of the arguments:
                // mobile goes before email.
                R.id.txtRight -> {
                    val nick = tvNick.text.toString()
                    val sex = tvSex.text.toString()
                    val email = tvEmail.text.toString()
                    val mobile = tvMobile.text.toString()

                    mViewModel.updateMemberInfo(
                        nick.trim(),
                        sex.trim(),
                        mobile.trim(),
                        email.trim()
                    )
                }

                // Both pop-up choices ask for permission first and then open PictureSelector for a
                // single image with a 1:1 circular crop and compression. The picked file comes
                // back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
                R.id.ivAvatar -> {//头像
                    XPopup.Builder(this)
                        .asCustom(
                            ChoosePhotoPop(this).apply {
                                listener {
                                    capture {
                                        XXPermissions.with(this@UserInfoActivity)
                                            .constantRequest()
                                            .permission(
                                                arrayOf(Manifest.permission.CAMERA)
                                            )
                                            .request(object : OnPermission {
                                                override fun hasPermission(
                                                    granted: MutableList<String>,
                                                    all: Boolean
                                                ) {
                                                    // all is true only when every requested permission
                                                    // was granted; here that means the camera.
                                                    if (all) {
                                                        PictureSelector.create(this@UserInfoActivity)
                                                            .openCamera(PictureMimeType.ofImage())
                                                            .maxSelectNum(1)
                                                            .minSelectNum(1)
                                                            .selectionMode(PictureConfig.SINGLE)
                                                            .isCamera(true)
                                                            .enableCrop(true)// 是否开启剪切
                                                            .compress(true)// 是否压缩
                                                            .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                                            .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                                            .circleDimmedLayer(true)// 是否圆形裁剪
                                                            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                                            .previewEggs(false)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                                            .minimumCompressSize(100)// 小于多大图片不压缩
                                                            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
                                                    } else {
                                                        toast(UIUtils.getString(R.string.permissions_abort_some))
                                                    }
                                                }

                                                override fun noPermission(
                                                    denied: MutableList<String>,
                                                    never: Boolean
                                                ) {
                                                    // 回调申请失败的权限
                                                    if (never) {
                                                        toast(UIUtils.getString(R.string.permissions_abort))
                                                        XXPermissions.gotoPermissionSettings(this@UserInfoActivity)
                                                    } else {
                                                        toast(UIUtils.getString(R.string.permissions_fail))
                                                    }
                                                }
                                            })
                                    }
                                    ablum {
                                        // The album path asks for both storage permissions. If
                                        // only one is granted, all is false below and the gallery
                                        // does not open.
                                        XXPermissions.with(this@UserInfoActivity)
                                            .constantRequest()
                                            .permission(
                                                arrayOf(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                                )
                                            )
                                            .request(object : OnPermission {
                                                override fun hasPermission(
                                                    granted: MutableList<String>,
                                                    all: Boolean
                                                ) {
                                                    if (all) {
                                                        PictureSelector.create(this@UserInfoActivity)
                                                            .openGallery(PictureMimeType.ofImage())
                                                            .maxSelectNum(1)
                                                            .minSelectNum(1)
                                                            .imageSpanCount(3)
                                                            .selectionMode(PictureConfig.SINGLE)// 单选/多选
                                                            .isCamera(false)// 是否显示拍照按钮
                                                            .enableCrop(true)// 是否开启剪切
                                                            .compress(true)// 是否压缩
                                                            .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                                            .withAspectRatio(
                                                                1,
                                                                1
                                                            )// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                                            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                                            .circleDimmedLayer(true)// 是否圆形裁剪
                                                            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                                            .previewEggs(false)//预览的时候是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                                            .minimumCompressSize(100)// 小于多大图片不压缩
                                                            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
                                                    } else {
                                                        toast(UIUtils.getString(R.string.permissions_abort_some))
                                                    }
                                                }

                                                override fun noPermission(
                                                    denied: MutableList<String>,
                                                    never: Boolean
                                                ) {
                                                    // 回调申请失败的权限
                                                    if (never) {
                                                        toast(UIUtils.getString(R.string.permissions_abort))
                                                        XXPermissions.gotoPermissionSettings(this@UserInfoActivity)
                                                    } else {
                                                        toast(UIUtils.getString(R.string.permissions_fail))
                                                    }
                                                }
                                            })
                                    }
                                }
                            }
                        )
                        .show()

                }
            }
        }
    }

    /**
     * Handles the replies from the edit screen and from the picture picker and writes them back
     * into this screen.
     */
    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK replies are used, so a cancelled edit or pick leaves the views as they
        // were.
        if (Activity.RESULT_OK == resultCode) {

            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Each returned item's cutPath is the cropped file, because cropping was
                    // enabled. Each item is uploaded, and with single selection that is normally
                    // one file.
                    val selectList = PictureSelector.obtainMultipleResult(intent)
                    for (media in selectList) {
                        LogUtils.e("裁剪---->${media.cutPath}")
                        mViewModel.uploadAvatar(File(media.cutPath))
                    }
                }
                REQUEST_UPDATE_NICK -> {
                    // The edit screen returns the new value in the "content" extra. If the intent
                    // is null, the text is set to null, which a TextView shows as empty.
                    tvNick.text = intent?.getStringExtra("content")
                }

                REQUEST_UPDATE_MOBILE -> {
                    tvMobile.text = intent?.getStringExtra("content")
                }
                REQUEST_UPDATE_EMAIL -> {
                    tvEmail.text = intent?.getStringExtra("content")
                }

            }
        }
    }

    /**
     * Binds the three view model results to the UI. onResult takes a success block and, for the
     * avatar, an error block as well.
     */
    @Suppress("NestedBlockDepth")
    override fun createObserver() {
        mViewModel.run {
            // The server message is shown for any status. Only status "1" notifies other listeners
            // and closes the screen, so a failed save keeps the user's edits on screen.
            mUpdateInfoResult.observe(this@UserInfoActivity, Observer { state ->
                this@UserInfoActivity.onResult(state, {
                    toast(it.message)
                    if ("1" == it.status) {
                        EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                        finish()
                    }
                })
            })


            // After a successful upload the avatar is reloaded from the returned logoFile using
            // the hostImagePre prefix; an empty logoFile falls back to default_avatar.
            mAvatarResult.observe(this@UserInfoActivity, Observer { state ->
                this@UserInfoActivity.onResult(state, {
                    toast("更换头像成功!")
                    ivAvatar.loadCircleWithHolder(
                        if (it.logoFile.isNullOrEmpty()) R.mipmap.default_avatar else it.logoFile.hostImagePre(),
                        R.mipmap.default_avatar
                    )
                    // Other screens listening on EventBus for USERINFO_UPDATE learn about the new
                    // avatar; this screen stays open.
                    EventBus.getDefault().post(BaseEvent(EventCode.USERINFO_UPDATE))
                }, {
                    // Upload errors only show their message; the avatar view keeps its current
                    // image.
                    toast(it.message)
                })
            })

            // Fills every profile view from the fetched member info. This is the data that
            // txtRight later sends back.
            mUserInfoResult.observe(this@UserInfoActivity, Observer { state ->
                this@UserInfoActivity.onResult(state, {
                    // Here logoFile gets the hostPre prefix, while the upload result above uses
                    // hostImagePre. An empty or null logoFile shows default_avatar.
                    ivAvatar.loadCircleWithHolder(
                        if (it.logoFile.isNullOrEmpty()) R.mipmap.default_avatar else it.logoFile.hostPre(),
                        R.mipmap.default_avatar
                    )
                    // A null nickName becomes an empty string. Mobile and email are assigned as
                    // they come, and null shows as empty. Empty values matter because they are
                    // what allow the mobile and email taps in addListener to open the edit screen.
                    tvNick.text = it.nickName ?: ""
                    // Only the code "F" shows 女; any other gender value, including null, shows 男.
                    tvSex.text = if (it.gender == "F") "女" else "男"
                    tvMobile.text = it.mobile
                    tvEmail.text = it.email
                })
            })

        }
    }


}
