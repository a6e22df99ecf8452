/*
 * Shows the signed-in user's avatar, name and favorite, history and like counts on the mine
 * screen, and routes taps on its rows to other pages. A stored token decides the state: with one,
 * the fragment asks UserInfoVModel for member info, and the observer in createObserver fills the
 * views when the result arrives. Three EventBus event types re-run the same refresh. Bus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.fenvoza.znewsclient.module.mine.fragment

import android.content.Intent
import androidx.lifecycle.Observer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.module.mine.activity.AboutUsActivity
import com.fenvoza.znewsclient.module.mine.activity.CollectActivity
import com.fenvoza.znewsclient.module.mine.activity.LikeActivity
import com.fenvoza.znewsclient.module.mine.activity.LookHistoryActivity
import com.fenvoza.znewsclient.module.mine.activity.SettingActivity
import com.fenvoza.znewsclient.module.mine.activity.UserInfoActivity
import com.fenvoza.znewsclient.module.mine.vmodel.UserInfoVModel
import com.fenvoza.znewsclient.page.BaseVMFragment
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.hostPre
import com.fenvoza.znewsclient.util.ext.loadCircleWithHolder
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.registerEBus
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.util.ext.unRegisterEBus
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Gets mViewModel as a UserInfoVModel through the BaseVMFragment type argument.
 */
class PersonFragment : BaseVMFragment<UserInfoVModel>() {
    override fun getLayoutId() = R.layout.fragment_mine
    override fun initView() {
        setShowInfo()
        registerEBus(this)
    }

    /**
     * A non-null, non-empty token counts as logged in, and only the intro text is set right away
     * because name, avatar and counts wait for the async member-info reply. Otherwise every view
     * is reset to defaults with zero counts, so values from an earlier login are cleared.
     */
    private fun setShowInfo() {
        val mToken = SPUtils.userToken

        if (!mToken.isNullOrEmpty()) {
            tvUserIntro.text = resources.getText(R.string.edit_userinfo)
            // The reply comes back through mUserInfoResult, which createObserver observes.
            mViewModel.getMemberInfo()
        } else {
            ivAvatar.setImageResource(R.mipmap.default_avatar)
            tvUserName.text = "立即登录"
            tvUserIntro.text = "登录访问更多内容"
            tvLikeCount.text = "0"
            tvHistoryCount.text = "0"
            tvCollectCount.text = "0"
        }
    }

    override fun addListener() {
        // All listed views share one handler that switches on the clicked view's id, so a view
        // added here without a matching branch does nothing.
        onClick(arrayOf(ivAvatar, tvUserName, llSetting, llAttention, llCollect, llHistory, tvUserIntro, llMessagePush, llAboutUs, llLike, llFeedBack)) {
                when (it) {
                    R.id.llAboutUs -> {
                        // With activity?. a tap while the fragment is detached is dropped
                        // silently.
                        activity?.startActivity(Intent(activity, AboutUsActivity::class.java))
                    }
                    R.id.llCollect -> {
                        // Collect, history, like and user-info pages go through
                        // toNextPageNeedLogin, while about-us and settings open without that
                        // wrapper.
                        toNextPageNeedLogin {
                            activity?.startActivity(Intent(activity, CollectActivity::class.java))
                        }
                    }
                    R.id.llSetting -> {
                        activity?.startActivity(Intent(activity, SettingActivity::class.java))
                    }
                    R.id.llHistory -> {
                        toNextPageNeedLogin {
                            activity?.startActivity(Intent(activity, LookHistoryActivity::class.java))
                        }
                    }

                    R.id.llLike -> {
                        toNextPageNeedLogin {
                            activity?.startActivity(Intent(activity, LikeActivity::class.java))
                        }
                    }
                    R.id.ivAvatar, R.id.tvUserName, R.id.tvUserIntro -> {
                        toNextPageNeedLogin {
                            activity?.startActivity(Intent(activity, UserInfoActivity::class.java))
                        }
                    }
                    // These rows only show a placeholder toast and open no page.
                    R.id.llAttention, R.id.llFeedBack -> {
                        toast("功能建设中...")
                    }
                    R.id.llMessagePush -> {
                        toast("功能建设中...")
                    }
                }
            }
    }

    /**
     * MAIN thread mode lets setShowInfo touch views even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        // Only these three event types refresh the header; every other BaseEvent is ignored.
        if (event.eventType == EventCode.ATTENTION_STATUS_COUNT_UPDATE
            || event.eventType == EventCode.LIKE_COLLECT_COUNT_UPDATE
            || event.eventType == EventCode.USERINFO_UPDATE
        ) {
            setShowInfo()
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy removes the bus's reference to this fragment, so no
        // event can reach it after destruction.
        unRegisterEBus(this)
        super.onDestroy()
    }


    /**
     * DataBind
     */
    override fun createObserver() {
        // The fragment is passed as lifecycle owner, so results only reach the views while it is
        // active.
        mViewModel.mUserInfoResult.observe(this, Observer { resultState ->
            onResult(resultState) {
                // Stores mobile and email in SPUtils next to the token.
                SPUtils.mobile = it.mobile
                SPUtils.email = it.email
                // The second argument is the holder image, and the first is the default avatar or
                // the logo path passed through hostPre.
                ivAvatar.loadCircleWithHolder(
                    if (it.logoFile.toString().isNullOrEmpty()) {
                        R.mipmap.default_avatar
                    } else {
                        it.logoFile.toString().hostPre()
                    }, R.mipmap.default_avatar
                )
                // A null or empty nickname falls back to realName.
                if (it.nickName.isNullOrEmpty()) tvUserName.text = it.realName
                else tvUserName.text = it.nickName

                val memberInfoCountBean = it.collectData

                // Counts are shown as plain numbers, so a favoriteCount of 3 displays "3".
                tvCollectCount.text = memberInfoCountBean.favoriteCount.toString()
                tvHistoryCount.text = memberInfoCountBean.browseCount.toString()
                tvLikeCount.text = memberInfoCountBean.likeCount.toString()

            }
        })

    }

}
