/*
 * Shows one video article. initView requests the article JSON named by the launching intent. The
 * article observer then sets contentId, fills the header, starts the player and fires the comment
 * and status requests that need that id. Every view-model result reaches a LiveData observer
 * registered in createObserver, and those observers keep the like, collect and comment counters
 * and the "Y"/"N" flags in step with the bottom bar icons. Comments are paged through the
 * adapter's load-more callback, and the player follows the activity's resume, pause, back and
 * destroy callbacks.
 */
package com.fenvoza.znewsclient.module.video.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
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
import com.fenvoza.znewsclient.entity.CommentBean
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.comment.CommentAdapter
import com.fenvoza.znewsclient.module.news.view.MyLoadMoreView
import com.fenvoza.znewsclient.module.news.view.TopSmoothScroller
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.module.video.view.VideoHeaderView
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.page.Constant
import com.fenvoza.znewsclient.util.DialogUtils
import com.fenvoza.znewsclient.util.PackageUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.loadCenterCrop
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.widget.pop.CommentBottomPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils
import kotlinx.android.synthetic.main.activity_video_detail.*
import org.greenrobot.eventbus.EventBus

class VideoDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Registered over llContent in initView and passed to parseState with the article result; its
     * reload callback repeats the article request with the same jsonLink.
     */
    lateinit var loadService: LoadService<*>
    /**
     * Number of comments held after the last successful page, compared with the server total to
     * decide when load-more ends.
     */
    private var currentCount = 0
    private lateinit var commentAdapter: CommentAdapter

    /**
     * Stays null until the article arrives; share does nothing while it is null.
     */
    private var detailBean: NewsDetailBean? = null
    /**
     * The adapter is built on this same list, so the observer changes it in place and then
     * notifies the adapter rather than replacing it.
     */
    private var comments: MutableList<CommentBean> = ArrayList()
    /**
     * Empty until the article result sets it; getCommentList, getBottomInfo and showCommentPop all
     * check it before requesting anything.
     */
    private var contentId: String = ""
    private var commentNum = 0
    private var likeNum = 0
    private var mHeaderView: VideoHeaderView? = null
    /**
     * Zero-based comment page: page 0 replaces the list and later pages append to it.
     */
    private var pageIndex = 0
    private var pageSize = 10
    /**
     * Like and collect state are kept as the strings "Y" and "N", and the observers compare
     * against "N" to choose the icon and the next request.
     */
    private var isLike = "N"
    private var isCollect = "N"
    private var isAttention = "N"
    /**
     * Set by the scroll listener to the first fully visible adapter position, or -1 when no item
     * is fully visible.
     */
    private var firstVisibleItem: Int = 0
    lateinit var lManager: LinearLayoutManager

    override fun getLayoutId(): Int {
        return R.layout.activity_video_detail
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true, R.color.black)
            .init()
        // If this extra is missing, no article request is made, either here or from the retry
        // callback.
        val jsonLink = intent.getStringExtra("jsonLink")


        jsonLink?.let { mViewModel.getArticleJson(it) }
        initRecycle()
        loadService = LoadSir.getDefault().register(
            llContent
        ) { jsonLink?.let { mViewModel.getArticleJson(it) } }
    }

    private fun initRecycle() {
        lManager = LinearLayoutManager(this)
        rvComment.setHasFixedSize(true)
        rvComment.isNestedScrollingEnabled = false
        rvComment.layoutManager = lManager
        rvComment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisibleItem = lManager.findFirstCompletelyVisibleItemPosition()
            }
        })
        commentAdapter = CommentAdapter(comments)
        mHeaderView = VideoHeaderView(this)
        // The video header occupies adapter position 0, so comment rows start at position 1; the
        // rlComment scroll target relies on this.
        mHeaderView?.let { commentAdapter.setHeaderView(it) }

        // Load-more advances pageIndex before requesting, and the comment observer steps it back
        // if that request fails.
        commentAdapter.setOnLoadMoreListener({
            pageIndex++
            getCommentList()
        }, rvComment)
        commentAdapter.setEmptyView(R.layout.pager_no_comment)
        val loadMoreView = MyLoadMoreView()
        commentAdapter.setLoadMoreView(loadMoreView)
        // Keeps the video header visible together with the empty view when there are no comments.
        commentAdapter.setHeaderAndEmpty(true)

        rvComment.adapter = commentAdapter

    }


    override fun createObserver() {
        mViewModel.mArticleResult.observe(this, Observer { result ->
            parseState(result, loadService)
            onSResult(result, {
                detailBean = it
                contentId = it.content.contentId
                mHeaderView?.setDetail(it)
                // View history is recorded only when a user token is stored.
                if (!SPUtils.userToken.isNullOrEmpty()) mViewModel.addViewHistory(
                    "Content",
                    contentId
                )
                // Playback starts as soon as the article loads, with an empty title and the
                // article logo as thumbnail.
                video_player.setUp(it.content.videoPath, "")
                video_player.thumbImageView.loadCenterCrop(it.content.logoFile)
                video_player.startVideo()

                // Comments and like/collect status both need contentId, so they are loaded only after
                // the article arrives and contentId is set.
                getCommentList()
                getBottomInfo()
            }, {})
        })
        mViewModel.mCommentsResult.observe(this, Observer { result ->
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (pageIndex > 0 && (result is ViewState.Fail || result is ViewState.Error)) {
                pageIndex--
                commentAdapter.loadMoreFail()
            }
            onResult(result, {
                // The header count and bottom badge both come from the server total, not from the
                // list size, and a total of 0 hides the badge.
                mHeaderView?.setCommentNum(it.total)
                commentNum = it.total
                if (commentNum > 0) {
                    tvBottomCommentNum.visible()
                    tvBottomCommentNum.text = commentNum.toString()
                } else {
                    tvBottomCommentNum.gone()
                }
                // A null data list counts as empty in both branches.
                if (pageIndex == 0) {
                    comments.clear()
                    comments.addAll(it.data ?: mutableListOf())
                } else
                    comments.addAll(it.data ?: mutableListOf())

                commentAdapter.notifyDataSetChanged()
                commentAdapter.loadMoreComplete()
                currentCount = comments.size

                // Example: with total 23 and pageSize 10, pages 0, 1 and 2 bring the list to 23,
                // so load-more ends. With total 0, the first page already ends it.
                if (currentCount >= it.total) {
                    commentAdapter.loadMoreEnd()
                }
            })
        })
        mViewModel.mCollectResult.observe(this, Observer { result ->
            onResult(result, {
                toast(it.message)
                // The toast shows the server message either way, but the flag and icon flip only
                // when status is "1".
                if ("1" == it.status) {
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    if (isCollect == "N") {
                        isCollect = "Y"
                        ivCollect.setImageResource(R.mipmap.ic_collect_select)
                    } else {
                        isCollect = "N"
                        ivCollect.setImageResource(R.mipmap.ic_collect_unselect)
                    }
                }
            })
        })
        // Publishing only shows the server message; the comment list is not reloaded here.
        mViewModel.mPublishCommentResult.observe(this, Observer { result ->
            onSResult(result, {
                toast(it.message)

            })
        })
        // Sets both flags from the returned booleans and resets likeNum to the server count,
        // replacing any local toggles made before this result arrived.
        mViewModel.mContentResult.observe(this, Observer { result ->
            onSResult(result, {
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                isLike = if (it.isLike) "Y" else "N"
                isCollect = if (it.isFavorite) "Y" else "N"
                if (isCollect == "N") {
                    ivCollect.setImageResource(R.mipmap.ic_collect_unselect)
                } else {
                    ivCollect.setImageResource(R.mipmap.ic_collect_select)
                }
                if (isLike == "N") {
                    ivLike.setImageResource(R.mipmap.ic_like_unselect)
                } else {
                    ivLike.setImageResource(R.mipmap.ic_like_select)
                }
                likeNum = it.likeCount
                setLikeNumShowOrHide()

            })
        })

        mViewModel.mLikeResult.observe(this, Observer { result ->
            onResult(result, {
                toast(it.message)
                // The new state is the opposite of the local flag, not a value read from the
                // response. Example: likeNum 99 shows "99", and a successful like makes it 100,
                // shown as "99+".
                if ("1" == it.status) {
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
            })
        })
    }

    private fun getCommentList() {
        // Nothing is requested until the article result has set contentId, which is why this runs from
        // the article observer and not from initView.
        if (contentId.isEmpty()) return
        mViewModel.getComment(contentId, pageIndex, pageSize)
    }

    override fun addListener() {
        onClick(
            rlExit,
            rlComment,
            tvComment,
            ivCollect,
            ivShare,
            ivLike
        ) {
            // Collect, comment and like run only through toNextPageNeedLogin's login check, while
            // exit and share are not gated.
            when (it) {
                R.id.ivCollect -> {
                    this.toNextPageNeedLogin {
                        requestCollect()
                    }

                }
                R.id.tvComment ->
                    this.toNextPageNeedLogin {
                        showCommentPop()
                    }

                R.id.ivLike -> {
                    this.toNextPageNeedLogin {
                        getLikeData()
                    }
                }
                R.id.rlExit ->
                    finish()
                R.id.rlComment -> toNextPageNeedLogin {
                    // With no comments the tap opens the composer. Otherwise TopSmoothScroller
                    // scrolls to adapter position 1, the first comment under the header.
                    if (commentNum == 0) {
                        showCommentPop()
                    } else {
                        val smoothScroller = TopSmoothScroller(this)
                        smoothScroller.targetPosition = 1
                        lManager.startSmoothScroll(smoothScroller)
                    }
                }

                R.id.ivShare -> {
                    DialogUtils.sharePop(this, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(v: View) {
                            when (v.id) {
                                R.id.txtWX -> {
                                    // The WeChat client check runs before each WeChat or Moments
                                    // share, and the return leaves onClick without sharing.
                                    val api = WXAPIFactory.createWXAPI(this@VideoDetailActivity, Constant.WX_APPID)
                                    if (!api.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    } else
                                        share(SHARE_MEDIA.WEIXIN)
                                }
                                R.id.txtWment -> {
                                    val api = WXAPIFactory.createWXAPI(this@VideoDetailActivity, Constant.WX_APPID)
                                    if (!api.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    } else
                                        share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                }
                                R.id.txtQQ -> {
                                    if (!PackageUtil.isQQClientAvailable(this@VideoDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    } else {
                                        toast("功能建设中...")
                                    }

                                }
                                R.id.txtQzone -> {
                                    if (!PackageUtil.isQQClientAvailable(this@VideoDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    } else {
                                        toast("功能建设中...")
                                    }
                                }
                                R.id.txtSina -> {
                                    if (!PackageUtil.isSinaInstalled(this@VideoDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))
                                        return
                                    } else {
                                        toast("功能建设中...")
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * Chooses add or cancel from the current flag. The flag itself changes only in the collect
     * observer after a response with status "1".
     */
    private fun requestCollect() {
        if (isCollect == "N")
            mViewModel.getAddCollect("Content", contentId)
        else
            mViewModel.getCancelCollect("Content", contentId)

    }

    //显示评论对话框
    private fun showCommentPop() {
        // Without contentId the composer is not shown at all, and an empty string from the popup
        // is not sent.
        if (contentId.isNotEmpty()) {
            val commentPop = CommentBottomPopup(this)
            commentPop.setOnConfirmListener {
                onConfirm { content ->
                    if (content.isNotEmpty())
                        mViewModel.publishComment(contentId, content)
                }
            }
            XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .asCustom(commentPop)
                .show()
        }
    }

    private fun getLikeData() {
        // Sends the same call for like and unlike; the like observer decides the new state from
        // isLike.
        mViewModel.like(contentId)
    }

    private fun getBottomInfo() {
        if (contentId.isNotEmpty()) {
            mViewModel.getStatusInfo(contentId)
        }
    }

    /**
     * Example: 0 hides the badge, 42 shows "42", and 150 shows "99+".
     */
    private fun setLikeNumShowOrHide() {
        if (likeNum > 0) {
            if (likeNum > 99)
                tvBottomLikeNum.text = "99+"
            else
                tvBottomLikeNum.text = "$likeNum"
            tvBottomLikeNum.visible()
        } else {
            tvBottomLikeNum.gone()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the share SDK so that its platform callbacks can reach
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }


    private fun share(type: SHARE_MEDIA) {

        detailBean?.let {
            // Builds a web card from the article link, title and summary, and falls back to the
            // launcher icon when logoFile is null or empty.
            val web = UMWeb(it.content.link)
            web.title = it.content.title//标题
            web.setThumb(
                if (it.content.logoFile.isNullOrEmpty())
                    UMImage(this, R.mipmap.ic_launcher)
                else
                    UMImage(this, it.content.logoFile)
            ) //缩略图
            web.description = it.content.summary//描述
            ShareAction(this)
                .withText(it.content.title)
                .withMedia(web)
                .setPlatform(type)
                .setCallback(shareListener).share()
        }

    }

    /**
     * Start and result are ignored, and cancel and error are logged. A WeChat or Moments error
     * whose message contains "2008" also shows the WeChat-not-installed toast.
     */
    private val shareListener = object : UMShareListener {
        override
        fun onStart(share_media: SHARE_MEDIA?) {}
        override
        fun onResult(share_media: SHARE_MEDIA?) {}

        override
        fun onCancel(share_media: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override
        fun onError(
            share_media: SHARE_MEDIA?,
            throwable: Throwable?
        ) {
            LogUtils.e("分享失败")

            when (share_media) {
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> {
                    if (throwable != null)
                        if (throwable.message?.contains("2008") == true) {
                            toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                        }
                }
                else -> {
                }
            }


        }


    }


    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player handles the back press itself, for example
        // by leaving full screen; only otherwise does the activity close.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so that playback stops while the activity is in the background and
        // continues on return.
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every Jzvd player so that none keeps playing after the activity is destroyed.
        Jzvd.releaseAllVideos()
    }
}
