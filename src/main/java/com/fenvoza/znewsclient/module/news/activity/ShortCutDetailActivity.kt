/*
 * Plays one short video article and lets the user like, collect, comment on and share it. initView
 * loads the article JSON named by the "jsonLink" extra, and the article observer sets up a looping
 * player and records the content id. It then asks for the comment total and the like/collect
 * status. Each result observer keeps the local state in step with the server: the "Y"/"N" flags,
 * the like count, the comment count and the matching icons and badges. Clicks pass through a login
 * gate before acting, and the lifecycle callbacks hand playback, back presses and share results to
 * the video player and the share SDK.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd

import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.news.fragment.CommentDialogFragment
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.page.Constant
import com.fenvoza.znewsclient.util.DialogUtils
import com.fenvoza.znewsclient.util.PackageUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.widget.ShapeTextView
import com.fenvoza.znewsclient.widget.ShortCutJzvd
import com.fenvoza.znewsclient.widget.pop.CommentBottomPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import org.greenrobot.eventbus.EventBus

/**视频详情
 */
class ShortCutDetailActivity : BaseVMActivity<ArticleVModel>() {
    /**
     * Written only in the article success handler, so it must not be read before the article has
     * loaded; it holds the single "URL_DEFAULT" entry that becomes the player's data source.
     */
    lateinit var settingMap: LinkedHashMap<String, String?>
    /**
     * Stays null until the article loads, and share does nothing while it is null.
     */
    private var detailBean: NewsDetailBean? = null

    /**
     * Set from the status result and then moved by ±1 on each confirmed like toggle, so it is a
     * local count between status requests.
     */
    private var likeNum: Int = 0 //点赞数
    /**
     * Set from the comment total, and it decides whether tapping the comment area opens the input
     * popup (0) or the comment list.
     */
    private var commentNum: Int = 0

    /**
     * Empty until the article loads; getBottomInfo, showCommentPop and the comment-list branch
     * check for empty before using it.
     */
    private var id = ""
    /**
     * Kept as the strings "Y"/"N" and compared with literals everywhere, so any other value counts
     * as "not N" and is treated as liked or collected.
     */
    private var isLike = "N" //用户是否点赞
    private var isCollect = "N" //用户是否收藏
    override fun getLayoutId() = R.layout.activity_shortcut_detail

    override fun initView() {

        ImmersionBar.with(this)
            .statusBarDarkFont(false, 0.2f)
            .fitsSystemWindows(true, R.color.black)
            .init()
        // Switches the detail parent and the top comment box to their dark variants for the video
        // page.
        findViewById<LinearLayout>(R.id.llDetailParent).setBackgroundResource(R.color.color_262626)
        findViewById<TextView>(R.id.tvComment).setBackgroundResource(R.drawable.bg_image_comment_shape)


        // Without the extra no request is made, the player is never set up and settingMap stays
        // unassigned.
        intent.getStringExtra("jsonLink")?.let { mViewModel.getArticleJson(it) }

    }

    override fun createObserver() {
        mViewModel.run {
            // Everything else on the page depends on this success: id, detailBean, the player, and
            // the follow-up comment and status requests, which can only be made once id is known.
            mArticleResult.observe(this@ShortCutDetailActivity) { resultState ->
                resultState.onSResult(this@ShortCutDetailActivity, success = {
                    detailBean = it
                    id = it.content.contentId
                    if (!SPUtils.userToken.isNullOrEmpty()) {
                        // View history is recorded only for a logged-in user, meaning one whose
                        // stored token is non-empty.
                        mViewModel.addViewHistory("Content", id)
                    }
                    val content = it.content
                    settingMap = java.util.LinkedHashMap<String, String?>()
                    settingMap["URL_DEFAULT"] = content.videoPath
                    val jzDataSource = JZDataSource(settingMap, "")
                    //设置循环
                    jzDataSource.looping = true
                    findViewById<ShortCutJzvd>(R.id.video_player).setUp(jzDataSource, Jzvd.SCREEN_NORMAL)
                    if (!JZUtils.isWifiConnected(UIUtils.context)) {
                        // Off Wi-Fi, the player's Wi-Fi dialog is shown and its confirm button
                        // starts the video.
                        findViewById<ShortCutJzvd>(R.id.video_player).showWifiDialog()
                    } else {
                        //播放视频
                        findViewById<ShortCutJzvd>(R.id.video_player).startVideo()
                    }
                    Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER)

                    //请求评论
                    getComment(id, 0, 1)
                    //bottom
                    getBottomInfo()

                }, failTask = {

                })
            }
            // The badge shows the raw total with no "99+" cap, unlike the like badge; a total of 0
            // hides it.
            mCommentsResult.observe(this@ShortCutDetailActivity) { resultState ->
                resultState.onResult(
                    this@ShortCutDetailActivity,
                    success = { data ->
                        commentNum = data.total
                        if (commentNum > 0) {
                            findViewById<ShapeTextView>(R.id.tvBottomCommentNum).visible()
                            (findViewById<ShapeTextView>(R.id.tvBottomCommentNum)).text = commentNum.toString()
                        } else {
                            findViewById<ShapeTextView>(R.id.tvBottomCommentNum).gone()
                        }
                    })
            }
            // The icon flips only when status is "1", and it flips from the current flag, so local
            // state assumes the server applied the opposite of what isCollect held when the
            // request was made.
            mCollectResult.observe(this@ShortCutDetailActivity) { resultState ->
                resultState.onResult(
                    this@ShortCutDetailActivity,
                    success = { data ->
                        toast(data.message)
                        if ("1" == data.status) {
                            // Tells other screens over EventBus that like/collect counts changed,
                            // so they can refresh.
                            EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                            if ("N" == isCollect) {
                                isCollect = "Y"
                                (findViewById<ImageView>(R.id.ivCollect)).setImageResource(R.mipmap.ic_collect_select)
                            } else {
                                isCollect = "N"
                                (findViewById<ImageView>(R.id.ivCollect)).setImageResource(R.mipmap.ic_collect_unselect)
                            }
                        }
                    })
            }
            // Only shows the server message; commentNum and its badge are not updated after a
            // comment is published.
            mPublishCommentResult.observe(this@ShortCutDetailActivity) { resultState ->
                resultState.onSResult(
                    this@ShortCutDetailActivity,
                    success = { data ->
                        toast(data.message)
                    })
            }
            // Like and unlike share one request, and this handler decides the direction from the
            // current isLike, then changes the count and badge to match.
            mLikeResult.observe(this@ShortCutDetailActivity) { resultState ->
                resultState.onResult(
                    this@ShortCutDetailActivity,
                    success = { data ->
                        toast(data.message)
                        if ("1" == data.status) {
                            if ("N" == isLike) {
                                isLike = "Y"
                                (findViewById<ImageView>(R.id.ivLike)).setImageResource(R.mipmap.ic_like_select)
                                // Example: 99 likes plus one gives 100, and the badge then reads
                                // "99+".
                                likeNum += 1
                                setLikeNumShowOrHide()
                            } else {
                                isLike = "N"
                                (findViewById<ImageView>(R.id.ivLike)).setImageResource(R.mipmap.ic_like_unselect)
                                likeNum -= 1
                                setLikeNumShowOrHide()
                            }
                        }
                    })
            }
            // Replaces both flags and the like count with the server's values, undoing any drift
            // left by the local ±1 changes, and posts the same count-update event.
            mContentResult.observe(this@ShortCutDetailActivity) { resultState ->
                resultState.onSResult(
                    this@ShortCutDetailActivity,
                    success = { data ->
                        EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))

                        // 赋值点赞 收藏
                        isLike = if (data.isLike) "Y" else "N"
                        isCollect = if (!data.isFavorite) "N" else "Y"

                        if ("N" == isCollect) {
                            (findViewById<ImageView>(R.id.ivCollect)).setImageResource(R.mipmap.ic_collect_unselect)
                        } else {
                            (findViewById<ImageView>(R.id.ivCollect)).setImageResource(R.mipmap.ic_collect_select)
                        }
                        if ("N" == isLike) {
                            (findViewById<ImageView>(R.id.ivLike)).setImageResource(R.mipmap.ic_like_unselect)
                        } else {
                            (findViewById<ImageView>(R.id.ivLike)).setImageResource(R.mipmap.ic_like_select)
                        }
                        likeNum = data.likeCount
                        setLikeNumShowOrHide()
                    })
            }
        }
    }

    /**
     * The same call serves liking and unliking, and mLikeResult flips the local state once it
     * succeeds.
     */
    private fun getLikeData() {
        mViewModel.like(id)

    }

    private fun getBottomInfo() {
        // Skipped until the article has supplied an id.
        if (id.isNotEmpty()) {
            mViewModel.getStatusInfo(id)
        }
    }


    /**
     * Examples: 0 or below hides the badge, 5 shows "5", and 120 shows "99+".
     */
    private fun setLikeNumShowOrHide() {
        if (likeNum > 0) {
            if (likeNum > 99) {
                (findViewById<ShapeTextView>(R.id.tvBottomLikeNum)).text = "99+"
            } else {
                (findViewById<ShapeTextView>(R.id.tvBottomLikeNum)).text = likeNum.toString()
            }
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).visible()
        } else {
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).gone()
        }
    }


    /**
     * The current flag picks the request: "N" adds a collect and anything else cancels one, both
     * for a "Content" item.
     */
    private fun requestCollect() {
        if ("N" == isCollect) {
            mViewModel.getAddCollect("Content", id)
        } else {
            mViewModel.getCancelCollect("Content", id)
        }
    }

    //评论
    private fun showCommentPop() {
        // No popup opens until the article has loaded and supplied an id.
        if (id.isNotEmpty()) {
            CommentBottomPopup(this).apply {
                // Blank or whitespace-only text is dropped without a message, and only non-blank
                // text is published against this article's id.
                setOnConfirmListener { onConfirm { commentText ->
                    if (commentText.isNotBlank()) {
                        mViewModel.publishComment(this@ShortCutDetailActivity.id, commentText)
                    }

                } }
                // Opens the popup with the soft keyboard already raised so the user can type at
                // once.
                XPopup.Builder(this@ShortCutDetailActivity)
                    .autoOpenSoftInput(true)
                    .asCustom(this)
                    .show()
            }
        }

    }


    /**
     * The helper passes the clicked view's id to the lambda, and the when below dispatches on it.
     */
    override fun addListener() {
        onClick(
            this,
            findViewById<LinearLayout>(R.id.llLeftBack),
            findViewById<TextView>(R.id.tvComment),
            findViewById<ImageView>(R.id.ivCollect),
            findViewById<ImageView>(R.id.ivShare),
            findViewById<RelativeLayout>(R.id.rlComment),
            findViewById<ImageView>(R.id.ivLike)
        ) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
                // With no comments there is no list to show, so the tap goes straight to the input
                // popup; otherwise the list dialog opens, but only once an id exists.
                R.id.rlComment -> {
                    //评论列表
                    toNextPageNeedLogin {
                        if (commentNum == 0) {
                            showCommentPop()
                        } else {
                            if (id.isNotEmpty()) {
                                CommentDialogFragment.newInstance(id)
                                    .show(supportFragmentManager, "COMMENT")
                            }
                        }
                    }
                }
                // The top comment box always opens the input popup, whatever the comment count.
                R.id.tvComment -> { //顶部评论框
                    toNextPageNeedLogin {
                        showCommentPop()
                    }
                }
                R.id.ivCollect -> {
                    toNextPageNeedLogin {
                        requestCollect()
                    }
                }

                R.id.ivLike -> {
                    //点赞
                    toNextPageNeedLogin {
                        getLikeData()
                    }
                }
                R.id.ivShare -> {
                    // Every option first checks that its client app is installed. Only the two
                    // WeChat targets actually share, and Sina, QQ and Qzone end with a "not ready"
                    // toast.
                    DialogUtils.sharePop(this, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(v: View) {
                            when (v.id) {
                                R.id.txtWX -> {
                                    var msgApi = WXAPIFactory.createWXAPI(
                                        this@ShortCutDetailActivity,
                                        Constant.WX_APPID
                                    );
                                    if (!msgApi.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        // This return leaves only the dialog listener's onClick,
                                        // not addListener.
                                        return
                                    }
                                    // Shares to a WeChat chat, while the next branch uses the same
                                    // check but shares to WeChat Moments.
                                    share(SHARE_MEDIA.WEIXIN)
                                }
                                R.id.txtWment -> {
                                    var msgApi = WXAPIFactory.createWXAPI(
                                        this@ShortCutDetailActivity,
                                        Constant.WX_APPID
                                    );
                                    if (!msgApi.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                }
                                R.id.txtSina -> {
                                    if (!PackageUtil.isSinaInstalled(this@ShortCutDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))
                                        return
                                    }

                                    toast("功能建设中...")
                                }
                                R.id.txtQQ -> {
                                    if (!PackageUtil.isQQClientAvailable(this@ShortCutDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtQzone -> {
                                    if (!PackageUtil.isQQClientAvailable(this@ShortCutDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                            }
                        }
                    })

                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the activity result to the share SDK so that it can finish the share and call
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Start and success are ignored. Cancel and error are only logged, apart from the WeChat case
     * below.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
            LogUtils.e("分享失败")
            // A null platform gives a null ordinal, which matches no branch, so only the log line
            // runs.
            when (platform?.ordinal) {
                SHARE_MEDIA.WEIXIN.ordinal, SHARE_MEDIA.WEIXIN_CIRCLE.ordinal -> {
                    // Only WeChat errors whose message contains this code show the "WeChat not
                    // installed" text; every other error is logged without telling the user.
                    if (throwable?.message?.contains("2008") == true) {
                        toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                    }
                }
            }
        }
    }

    /**
     * Builds a web card from the loaded article, with its link, title, summary and thumbnail, and
     * sends it to the chosen platform with shareListener as the callback.
     */
    fun share(shareMedia: SHARE_MEDIA) {
        detailBean?.let {
            val web = UMWeb(it.content.link)
            web.title = it.content.title
            // A null or empty logoFile falls back to the app launcher icon as the thumbnail.
            val thumb: UMImage = if (it.content.logoFile.isNullOrEmpty()) {
                UMImage(this, R.mipmap.ic_launcher)
            } else {
                UMImage(this, it.content.logoFile)
            }
            web.setThumb(thumb)
            web.description = it.content.summary
            var shareAction = ShareAction(this)
            shareAction.withText(it.content.title)
            shareAction.withMedia(web)
            shareAction.setPlatform(shareMedia)
            shareAction.setCallback(shareListener)
            shareAction.share()
        }
    }

    override fun onBackPressed() {
        // When the player consumes the back press, the activity stays open and the default
        // handling is skipped.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()

    }

    override fun onResume() {
        super.onResume()
        // Resumes playback with the activity, paired with the pause in onPause.
        Jzvd.goOnPlayOnResume()

    }

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player after the activity is destroyed, so playback does not outlive the
        // page.
        Jzvd.releaseAllVideos()
    }
}
