/*
 * Shows one video-group article: the link passed in the launching intent is requested through the
 * view model, and the article observer then sets contentId, autoplays the first group video, fills
 * the header and starts the comment and status requests. Every server reply comes back through a
 * LiveData observer registered in createObserver, which updates the shared fields (isLike,
 * isCollect, likeNum, commentNum, pageIndex, comments) and the bottom bar. Collect, like, comment
 * and status requests all take contentId, so they only make sense after the article reply has
 * arrived. The Jzvd player is tied to the activity lifecycle, and share results are passed on to
 * the Umeng share SDK.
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
import com.fenvoza.znewsclient.module.video.view.VideoGroupHeaderView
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

/**
 * The base activity supplies mViewModel as an ArticleVModel and calls getLayoutId, initView,
 * createObserver and addListener; parseState, used with loadService, also comes from it.
 */
class VideoGroupDetailActivity : BaseVMActivity<ArticleVModel>() {

    internal lateinit var commentAdapter: CommentAdapter
    lateinit var loadService: LoadService<*>
    lateinit var lManager: LinearLayoutManager
    private var firstVisibleItem: Int = 0//第一个完全可见的Item的位置

    internal var mHeaderView: VideoGroupHeaderView? = null

    internal var  detailBean: NewsDetailBean? = null //详情数据
    internal var commentNum = 0 //评论数量
    internal var likeNum = 0 //点赞数量
    /**
     * Comments are fetched in pages of pageSize, with pageIndex counting from zero; currentCount
     * is the number of comments already held, so with a total of 23 the list ends after page 2
     * brings it to 23.
     */
    private var pageSize = 10
    internal var pageIndex = 0
    internal var currentCount = 0
    /**
     * The adapter is built on this exact list object, so the comments observer edits it in place
     * and then notifies the adapter instead of assigning a new list.
     */
    internal var comments: MutableList<CommentBean> = arrayListOf()
    internal var contentId = ""
    /**
     * Both flags hold the strings "Y" or "N"; the status reply overwrites them, and a successful
     * like or collect reply flips them.
     */
    internal var isLike = "N" //点赞状态
    internal var isCollect = "N" //是否收藏状态

    override fun getLayoutId(): Int  = R.layout.activity_video_detail

    /**
     * If the intent carries no jsonLink, nothing is requested, and the retry callback below also
     * does nothing.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).fitsSystemWindows(true, R.color.black).init()
        val jsonLink = intent.getStringExtra("jsonLink")
        jsonLink?.let { mViewModel.getArticleJson(it) }

        initRecycle()

        // Tapping the LoadSir error or retry page repeats the same article request; the article
        // observer switches these pages through parseState.
        loadService = LoadSir.getDefault().register(llContent) {
            jsonLink?.let { mViewModel.getArticleJson(jsonLink) }
        }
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
        // The header takes adapter position 0, so the first comment sits at position 1, which is
        // the scroll target used for rlComment.
        mHeaderView = VideoGroupHeaderView(this)
        commentAdapter.setHeaderView(mHeaderView)

        // The listener is bound to rvComment, and the adapter calls it when the list is scrolled
        // to the load-more footer.
        commentAdapter.setOnLoadMoreListener({
            // pageIndex is incremented before the request; a failed load takes it back (see the
            // comments observer), so the footer, once tapped, asks for that page again.
            pageIndex++
            getCommentList()
        }, rvComment)
        commentAdapter.setEmptyView(R.layout.pager_no_comment)
        val loadMoreView = MyLoadMoreView()
        commentAdapter.setLoadMoreView(loadMoreView)
        // With this set, the header stays visible above the empty view when there are no comments.
        commentAdapter.setHeaderAndEmpty(true)
        rvComment.adapter = commentAdapter
    }

    override fun createObserver() {
        mViewModel.mArticleResult.observe(this, Observer { state ->
            parseState(state, loadService)
            onSResult(state, {
                detailBean = it
                // contentId must be set here, before getCommentList and getBottomInfo run below,
                // because both read it and do nothing while it is empty.
                contentId = it.content.contentId
                // The header's item click passes a position into videoGroups and switches the
                // player to that entry's video and thumbnail.
                mHeaderView?.setDetail(it) {
                    onItemClick { position ->
                        if (!it.videoGroups.isNullOrEmpty()) {
                            video_player.setUp(it.videoGroups[position].videoPath, "")
                            video_player.thumbImageView.loadCenterCrop(it.videoGroups[position].logoFile)
                            video_player.startVideo()
                        }
                    }
                }
                // The view is recorded in history only for a signed-in user, that is, when a user
                // token is stored.
                if (!SPUtils.userToken.isNullOrEmpty()) {
                    mViewModel.addViewHistory("Content", contentId)
                }
                // Autoplay always uses the first group entry. The header click handler swaps in
                // entry position with the same three steps.
                if (!it.videoGroups.isNullOrEmpty()) {
                    video_player.setUp(it.videoGroups[0].videoPath, "")
                    video_player.thumbImageView.loadCenterCrop(it.videoGroups[0].logoFile)
                    video_player.startVideo()
                }
                //获取评论
                getCommentList()
                //获取底部信息
                getBottomInfo()
            }, {

            })
        })
        // Page 0 replaces the list and later pages append to it, so a new first-page request, such
        // as the one made after every article reply, resets the comment list.
        mViewModel.mCommentsResult.observe(this, Observer { state ->
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (pageIndex > 0 && (state is ViewState.Fail || state is ViewState.Error)) {
                pageIndex--
                commentAdapter.loadMoreFail()
            }
            onResult(state, {
                // The total from each reply refreshes both the header's comment count and the
                // bottom badge, and the badge is hidden at zero.
                mHeaderView?.setCommentNum(it.total)
                commentNum = it.total
                if (commentNum > 0) {
                    tvBottomCommentNum.visible()
                    tvBottomCommentNum.text = commentNum.toString()
                } else {
                    tvBottomCommentNum.gone()
                }
                if (pageIndex == 0) {
                    comments.clear()
                    comments.addAll(it.data ?: arrayListOf())
                } else {
                    comments.addAll(it.data ?: arrayListOf())
                }
                commentAdapter.notifyDataSetChanged()
                commentAdapter.loadMoreComplete()
                currentCount = comments.size
                // Example: a total of 23 with pages of 10 gives 10, 20 and then 23 held items;
                // only after the third page does currentCount reach the total and close the
                // load-more footer.
                if (currentCount >= it.total) {
                    commentAdapter.loadMoreEnd()
                }
            })
        })
        // The collect and uncollect replies share this observer, and the direction is taken from
        // the current isCollect. A status "1" flips the flag and icon and posts
        // LIKE_COLLECT_COUNT_UPDATE, while any other status only shows the message.
        mViewModel.mCollectResult.observe(this, Observer { state ->
            onResult(state, {
                toast(it.message)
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
        mViewModel.mPublishCommentResult.observe(this, Observer { state ->
            onSResult(state, {
                toast(it.message)
            })
        })
        // The status reply is the source of truth for like and collect. It overwrites both flags
        // and the like count from the server, so it corrects any earlier local toggling.
        mViewModel.mContentResult.observe(this, Observer { state ->
            onSResult(state, {
                //更新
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
        // A successful like reply changes likeNum locally by one in the direction given by isLike,
        // so liking a count of 99 shows "99+" without a new status request.
        mViewModel.mLikeResult.observe(this, Observer { state ->
            onResult(state, {
                toast(it.message)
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

    //获取评论
    internal fun getCommentList() {
        // Comments are keyed by the content id. Before the article loads contentId is empty, so no
        // request is sent.
        if (contentId.isEmpty()) return
        mViewModel.getComment(contentId, pageIndex, pageSize)
    }

    override fun addListener() {
        // The shared onClick helper sends each of the listed views to this handler and switches on
        // the view id.
        onClick(this, rlExit, rlComment, tvComment, ivCollect, ivShare, ivLike) {
            when(it) {
                R.id.rlExit -> {
                    finish()
                }
                R.id.tvComment -> {
                    toNextPageNeedLogin { showCommentPop() }
                }
                // With no comments there is nothing to scroll to, so the composer opens; otherwise
                // the list scrolls smoothly so the first comment, below the header, comes to the
                // top.
                R.id.rlComment -> {
                    toNextPageNeedLogin {
                        if (commentNum == 0) {
                            showCommentPop()
                        } else {
                            // 滚动到评论列表第一项
                            val scroller = TopSmoothScroller(this@VideoGroupDetailActivity)
                            scroller.targetPosition = 1
                            lManager.startSmoothScroll(scroller)
                        }
                    }
                }
                R.id.ivCollect -> {//收藏 取消收藏
                    toNextPageNeedLogin { requestCollect() }
                }
                R.id.ivShare -> {
                    // WeChat and Moments shares first check through the WeChat SDK that the client
                    // is installed and stop with a toast if it is missing; the other targets only
                    // check for their own clients.
                    DialogUtils.sharePop(this@VideoGroupDetailActivity, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(v: View) {
                            when(v.id) {
                                R.id.txtWment -> {//分享到朋友圈
                                    val api = WXAPIFactory.createWXAPI(this@VideoGroupDetailActivity, Constant.WX_APPID)
                                    if (!api.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                }
                                R.id.txtWX -> {//分享到微信
                                    val api = WXAPIFactory.createWXAPI(this@VideoGroupDetailActivity, Constant.WX_APPID)
                                    if (!api.isWXAppInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    share(SHARE_MEDIA.WEIXIN)
                                }
                                R.id.txtSina -> {
                                    if (!PackageUtil.isSinaInstalled(this@VideoGroupDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtQQ -> {
                                    if (!PackageUtil.isQQClientAvailable(this@VideoGroupDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtQzone -> {
                                    if (!PackageUtil.isQQClientAvailable(this@VideoGroupDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                            }
                        }
                    })
                }
                R.id.ivLike -> {//点赞 取消赞
                    toNextPageNeedLogin { getLikeData() }
                }
            }
        }
    }

    //收藏 和 取消收藏
    internal fun requestCollect() {
        // The request is chosen from the current isCollect, which changes only when the collect
        // observer gets a status "1" reply, so quick repeated taps send the same request.
        if (isCollect == "N") {//请求收藏
            mViewModel.getAddCollect("Content", contentId)
        } else {//取消收藏
            mViewModel.getCancelCollect("Content", contentId)
        }
    }

    //点击评论出现评论框
    internal fun showCommentPop() {
        // No popup is shown until the article has loaded and contentId is known. Blank text is never
        // published.
        if (contentId.isNotEmpty()) {
            val commentBottomPopup= CommentBottomPopup(this)
            commentBottomPopup.setOnConfirmListener {
                // The popup returns its text through onConfirm, and the comment is published under
                // the current contentId; the reply is only shown as a toast and does not reload
                // the comment list.
                onConfirm { content ->
                    if(!content.isNullOrEmpty()){
                        mViewModel.publishComment(contentId, content)
                    }
                }
            }
            XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .asCustom(commentBottomPopup)
                .show()
        }
    }

    //点赞
    internal fun getLikeData() {
        // The same call serves both like and unlike, and the like observer decides from isLike
        // which way to move the icon and count.
        mViewModel.like(contentId)
    }

    //获取底部信息
    internal fun getBottomInfo() {
        // The status request fills in isLike, isCollect and likeNum through the mContentResult
        // observer.
        if (contentId.isNotEmpty()) {
            mViewModel.getStatusInfo(contentId)
        }
    }

    //设置点赞数量
    internal fun setLikeNumShowOrHide() {
        // Zero or negative counts hide the label. Counts above 99 are capped, so 150 displays as
        // "99+".
        if (likeNum > 0) {
            if (likeNum > 99) {
                tvBottomLikeNum.text = "99+"
            } else {
                tvBottomLikeNum.text = likeNum.toString()
            }
            tvBottomLikeNum.visible()
        } else {
            tvBottomLikeNum.gone()
        }
    }

    /**
     * Only cancel and error are acted on. For WeChat targets, an error whose message contains
     * "2008" shows the WeChat-not-installed toast, and other errors are only logged.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(media: SHARE_MEDIA?) {

        }

        override fun onResult(media: SHARE_MEDIA?) {
        }

        override fun onCancel(media: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onError(media: SHARE_MEDIA?, t: Throwable?) {
            LogUtils.e("分享失败")
            if (media != null) {
                when (media) {
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> {
                        if (t?.message?.contains("2008") == true) {
                            toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Umeng share SDK gets its results through the activity, so without this line the
        // share flow would not receive the client's result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    internal fun share(type: SHARE_MEDIA) {
        // Sharing does nothing until the article has loaded, and when the article has no logo file
        // the app launcher icon is used as the thumbnail.
        detailBean?.let {
            val web = UMWeb(it.content.link)
            web.title = it.content.title
            web.setThumb(if (it.content.logoFile.isNullOrEmpty()) UMImage(this, R.mipmap.ic_launcher) else UMImage(this, it.content.logoFile))
            web.description = it.content.summary
            ShareAction(this).withText(it.content.title).withMedia(web).setPlatform(type).setCallback(shareListener).share()
        }
    }


    override fun onBackPressed() {
        // When the player handles back itself, for example by leaving full screen, the activity
        // stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The player pauses and resumes with the activity, and onDestroy releases all videos so
        // playback stops once the screen is gone.
        Jzvd.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }
}
