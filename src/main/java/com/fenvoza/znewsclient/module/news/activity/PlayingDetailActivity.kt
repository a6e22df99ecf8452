/*
 * Loads a video article from the "jsonLink" intent extra, plays it, and lets the user like,
 * comment on and share it. initView asks the view model for the article JSON. The article observer
 * then fills contentId, the title, the About and Comment tabs and the player, and asks for the
 * like status. Like, status and comment results come back through LiveData observers. These update
 * isLike, likeNum and the like icon, and setLikeNumShowOrHide keeps the count label in step.
 * Sharing reads detailBean, so it does nothing until the article has loaded.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import com.fenvoza.znewsclient.module.main.ViewPageAdapter
import com.fenvoza.znewsclient.module.news.fragment.PlayingCommentFragment
import com.fenvoza.znewsclient.module.news.fragment.PlayingDesFragment
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.page.Constant
import com.fenvoza.znewsclient.util.DialogUtils
import com.fenvoza.znewsclient.util.PackageUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.loadCenterCrop
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.widget.JZMediaIjk
import com.fenvoza.znewsclient.widget.pop.CommentBottomPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_playing_detail.*
import org.greenrobot.eventbus.EventBus

/**
 * 视频播放界面
 */
class PlayingDetailActivity : BaseVMActivity<ArticleVModel>() {
    /**
     * Assigned only in initViewPager, and replaced by a new adapter each time an article result
     * arrives.
     */
    private lateinit var mAdapter: ViewPageAdapter
    /**
     * Holds the tab pages, paired by index with titles: index 0 is the About page and index 1 is
     * the Comment page.
     */
    private val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
    private val titles: ArrayList<String> = ArrayList<String>()

    /**
     * Stays null until the article observer runs, so share() does nothing before then.
     */
    var detailBean: NewsDetailBean? = null
    /**
     * Stays empty until the article loads; getBottomInfo and showCommentPop make no request while
     * it is empty.
     */
    var contentId: String = ""
    /**
     * Set from the server count on each status result and moved by one locally on each successful
     * like toggle.
     */
    var likeNum = 0
    /**
     * A "Y"/"N" string flag rather than a Boolean; both the status observer and the like observer
     * write it.
     */
    var isLike: String = "N"

    override fun getLayoutId(): Int {
        return R.layout.activity_playing_detail
    }

    override fun initView() {
        //初始化沉浸式
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar)).init()
        // Without this extra no article request is made, so nothing fills the tabs or the player.
        var jsonLink: String? = intent.getStringExtra("jsonLink")
        if (jsonLink != null) {
            mViewModel.getArticleJson(jsonLink)
        }
    }

    //初始化tabLayout 和 viewPager
    fun initViewPager(catalog: String, des: String, id: String) {
        //清除原来数据
        titles.clear()
        // Both lists are emptied before refilling, so a repeated article result still gives two
        // tabs rather than four.
        fragments.clear()
        titles.add("关于")
        titles.add("评论")
        // The About page receives the catalog name and the interview intro; the Comment page
        // receives only the content id.
        fragments.add(PlayingDesFragment.newInstance(catalog, des))
        fragments.add(PlayingCommentFragment.newInstance(id))
        mAdapter = ViewPageAdapter(supportFragmentManager, fragments, titles)
        viewPager.adapter = mAdapter
        // TabLayout takes its labels from the adapter, so the order in titles must match the order
        // in fragments.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.pageChange {
            onPageSelected {
            }
        }
    }

    override fun createObserver() {
        //点赞结果
        mViewModel.mLikeResult.observe(this, Observer { state ->
            onResult(state) {
                toast(it.message)
                // The message is shown whatever the status. Only status "1" flips the local state,
                // e.g. isLike "N" with likeNum 5 becomes "Y" with 6.
                if ("1" == it.status) {
                    // The toggle direction comes from the local flag, so it relies on
                    // mContentResult having set isLike from the server first.
                    if (isLike == "N") {
                        isLike = "Y"
                        ivLike.setImageResource(R.mipmap.ic_like_select)
                        likeNum += 1
                        setLikeNumShowOrHide()
                    } else {
                        isLike = "N"
                        ivLike.setImageResource(R.mipmap.ic_like_unselect)
                        likeNum -= 1
                        setLikeNumShowOrHide()
                    }
                }
            }
        })

        //观察返回的内容
        mViewModel.mArticleResult.observe(this, Observer { state ->
            onSResult(state, {
                detailBean = it
                // The content id is stored before anything that depends on it, because view
                // history, the comment tab, like status, liking and commenting all read contentId.
                contentId = it.content.contentId
                txtTitle.text = it.content.title
                // A null token makes the comparison false, so view history is recorded only when a
                // non-empty token is stored.
                if (SPUtils.userToken?.isNotEmpty() == true) {
                    mViewModel.addViewHistory("Content", contentId)
                }
                initViewPager(it.content.catalogName, it.content.interviewIntro, contentId)
                // The engine class is set before setUp so the player is prepared with it.
                video_player.setMediaInterface(JZMediaIjk::class.java)
                // The second argument is the player title, left empty here.
                video_player.setUp(it.content.videoPathMobile, "")
                video_player.thumbImageView.loadCenterCrop(it.content.logoFile)
                // Off Wi-Fi playback waits for the Wi-Fi dialog, whose confirm button starts it.
                if (!JZUtils.isWifiConnected(UIUtils.context)) {
                    video_player.showWifiDialog()
                } else {
                    video_player.startVideo()
                }
                //初始化底部点赞数据
                getBottomInfo()
            }, {
                //失败
            })
        })

        //评论成功
        mViewModel.mPublishCommentResult.observe(this, Observer { state ->
            onSResult(state) {
                toast(it.message)
            }
        })

        //点赞状态及点赞数
        mViewModel.mContentResult.observe(this, Observer { state ->
            onSResult(state) {
                // Posts the update event on every status result, so other subscribers can refresh
                // their like counts.
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                isLike = if (it.isLike) "Y" else "N"
                if (isLike == "N") {
                    ivLike.setImageResource(R.mipmap.ic_like_unselect)
                } else {
                    ivLike.setImageResource(R.mipmap.ic_like_select)
                }
                //点赞数
                likeNum = it.likeCount
                setLikeNumShowOrHide()
            }
        })
    }

    override fun addListener() {
        // One handler serves four views and branches on the clicked view's id.
        onClick(rlLike, tvComment, ivShare, ivBack) {
            when (it) {
                R.id.ivBack -> {
                    finish()
                }
                R.id.ivShare -> {
                    DialogUtils.sharePop(this, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(v: View) {
                            when (v.id) {
                                R.id.txtQzone -> {
                                    if (!PackageUtil.isQQClientAvailable(this@PlayingDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        // This return leaves only the dialog listener's onClick,
                                        // not addListener.
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtQQ -> {
                                    if (!PackageUtil.isQQClientAvailable(this@PlayingDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtSina -> {
                                    if (!PackageUtil.isSinaInstalled(this@PlayingDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtWX -> {
                                    // The WeChat API is created with the app id just to check that
                                    // the client is installed before sharing.
                                    val api = WXAPIFactory.createWXAPI(
                                        this@PlayingDetailActivity, Constant.WX_APPID
                                    )
                                    if (!api.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    // Only the two WeChat entries go on to call share(); each uses
                                    // its own SHARE_MEDIA target.
                                    share(SHARE_MEDIA.WEIXIN)
                                }
                                R.id.txtWment -> {
                                    val api = WXAPIFactory.createWXAPI(
                                        this@PlayingDetailActivity, Constant.WX_APPID
                                    )
                                    if (!api.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                }
                            }
                        }
                    })
                }
                R.id.rlLike -> {
                    // The like request runs inside toNextPageNeedLogin, as the comment popup does
                    // below.
                    toNextPageNeedLogin {
                        getLikeData()
                    }
                }
                R.id.tvComment -> {
                    toNextPageNeedLogin {
                        showCommentPop()
                    }
                }
            }
        }
    }

    //刷新点赞数显示隐藏
    fun setLikeNumShowOrHide() {
        // Hides the count at zero or below; above 99 it is capped, e.g. 150 shows as "99+".
        if (likeNum > 0) {
            if (likeNum > 99) {
                // Values from 100 upward all show the same capped label.
                tvBottomLikeNum.text = "99+"
            } else {
                tvBottomLikeNum.text = "$likeNum"
            }
            tvBottomLikeNum.visible()
        } else {
            tvBottomLikeNum.gone()
        }
    }

    //获取底部点赞信息
    fun getBottomInfo() {
        // A guard against requesting status before the article has supplied an id.
        if (contentId.isNotEmpty()) {
            mViewModel.getStatusInfo(contentId)
        }
    }

    fun getLikeData() {
        // Sends the current contentId as it is; success is handled by the mLikeResult observer.
        mViewModel.like(contentId)
    }

    fun showCommentPop() {
        if (contentId.isNotEmpty()) {
            // A new popup is built on every tap, each with its own confirm listener bound to the
            // current contentId.
            val commentPop: CommentBottomPopup = CommentBottomPopup(this@PlayingDetailActivity)
            commentPop.setOnConfirmListener {
                // Empty text is ignored, so no publish request is made for a blank comment.
                onConfirm { content ->
                    if (content.isNotEmpty()) {
                        //评论
                        mViewModel.publishComment(contentId, content)
                    }
                }
            }
            // autoOpenSoftInput makes the keyboard appear as soon as the popup shows.
            XPopup.Builder(this).autoOpenSoftInput(true).asCustom(commentPop).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on to UMShareAPI so it can finish share flows that return to this
        // activity and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * onStart and onResult are empty; only errors and cancellations are logged.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA?) {}
        override fun onResult(share_media: SHARE_MEDIA?) {}
        override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
            LogUtils.e("分享失败")
            //2008 wx client error
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                if (throwable != null) {
                    val message = throwable.message
                    if (message != null) {
                        // This is a substring match on the throwable's message, so a null
                        // throwable or a null message shows no toast.
                        if (message.contains("2008")) {
                            toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                        }
                    }
                }
            }
        }

        override fun onCancel(share_media: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }
    }

    fun share(type: SHARE_MEDIA) {
        // apply runs only when detailBean is non-null; otherwise the tap has no effect.
        detailBean?.apply {
            val web = UMWeb(this.content.link)
            web.title = this.content.title
            // Falls back to the launcher icon when logoFile is null or empty.
            web.setThumb(if (this.content.logoFile != null && this.content.logoFile.isNotEmpty()) UMImage(
                this@PlayingDetailActivity, this.content.logoFile
            ) else UMImage(this@PlayingDetailActivity, R.mipmap.ic_launcher))
            web.description = this.content.summary
            ShareAction(this@PlayingDetailActivity).run {
                // this@apply is needed here because inside run, this refers to the ShareAction.
                withText(this@apply.content.title)
                withMedia(web)
                setPlatform(type)
                setCallback(shareListener)
                share()
            }
        }
    }

    override fun onBackPressed() {
        // When Jzvd.backPress() returns true the player has used the back press, so the activity
        // stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Paired with goOnPlayOnPause below, so playback state follows the activity's foreground
        // state.
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player after the activity is destroyed, so no video keeps playing.
        Jzvd.releaseAllVideos()
    }

}
