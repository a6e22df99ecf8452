/*
 * Shows one news article with its comment list below it, driven by ArticleVModel: initView asks
 * the view model for the article JSON named by the "jsonLink" extra, and createObserver reacts to
 * each LiveData result. When the article arrives, its contentId is stored, and that unlocks the
 * first comment page, the like/collect status request, the view history record, comment publishing
 * and sharing. The article itself is drawn by an ArticleHeaderView set as the comment adapter's
 * header, so comments sit at adapter positions 1 and up. Like and collect state is held as "Y"/"N"
 * strings and changes locally only when the server answers with status "1".
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.lxj.xpopup.XPopup
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.BaseEvent
import com.fenvoza.znewsclient.entity.CommentBean
import com.fenvoza.znewsclient.entity.EventCode
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.comment.CommentAdapter
import com.fenvoza.znewsclient.module.news.view.ArticleHeaderView
import com.fenvoza.znewsclient.module.news.view.MyLoadMoreView
import com.fenvoza.znewsclient.module.news.view.TopSmoothScroller
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.page.Constant
import com.fenvoza.znewsclient.util.DialogUtils
import com.fenvoza.znewsclient.util.PackageUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.widget.pop.CommentBottomPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import kotlinx.android.synthetic.main.activity_news_detail.*

import org.greenrobot.eventbus.EventBus

/**
 * Gets mViewModel and parseState from BaseVMActivity; the overrides below supply its layout, view
 * setup, click handling and observers.
 */
class ArticleDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Shared by the recycler setup, the scroll listener and the comment button's smooth scroll;
     * being lateinit, it exists only after initRecycle has run.
     */
    lateinit var lManager: LinearLayoutManager
    private var mHeaderView: ArticleHeaderView? = null
    /**
     * Size of mComments after the last successful page, compared with the server total to decide
     * when load-more ends.
     */
    var currentCount: Int = 0
    private var detailBean: NewsDetailBean? = null
    /**
     * Wraps rvComment to show load, error and content states; its retry lambda repeats the article
     * request.
     */
    lateinit var loadService: LoadService<*>
    /**
     * Server's total comment count; 0 makes the comment button open the input popup instead of
     * scrolling.
     */
    private var commentNum = 0
    /**
     * Handed to CommentAdapter at construction and afterwards only cleared or appended in place,
     * each time followed by notifyDataSetChanged.
     */
    private var mComments = ArrayList<CommentBean>()
    private lateinit var commentAdapter: CommentAdapter
    /**
     * Zero-based comment page; page 0 replaces the list, later pages append to it.
     */
    var pageIndex = 0;
    /**
     * Empty until the article loads; comment loading, the status request and the comment popup
     * skip their work while it is empty.
     */
    private var contentId = ""
    val pageSize = 10
    /**
     * Each collect click sends add or cancel depending on this value, and only a reply with status
     * "1" flips it.
     */
    private var isLike = "N"
    private var isCollect = "N"
    //点赞数
    private var likeNum = 0
    private var firstVisibleItem: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.color_666666))
        // If the extra is missing, no article request is sent, either here or on retry.
        val jsonLink = intent.getStringExtra("jsonLink")
        jsonLink?.let { mViewModel.getArticleJson(it) }

        initRecycle()
        // The lambda runs on retry and repeats the article request with the same link.
        loadService = LoadSir.getDefault().register(rvComment) {

            jsonLink?.let { mViewModel.getArticleJson(it) }

        }
    }


    /**
     * Builds the comment list: layout manager, scroll tracking, the article header with its
     * fullscreen video callbacks, load-more paging and a custom load-more footer.
     */
    private fun initRecycle() {

        lManager = LinearLayoutManager(this)
        rvComment.setHasFixedSize(true)
        rvComment.isNestedScrollingEnabled = false
        rvComment.layoutManager = lManager
        rvComment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Returns -1 (RecyclerView.NO_POSITION) when no item is completely visible, for
                // example while a tall header fills the screen.
                firstVisibleItem = lManager.findFirstCompletelyVisibleItemPosition()

            }
        })

        commentAdapter = CommentAdapter(mComments)
        mHeaderView = ArticleHeaderView(this)
        mHeaderView?.apply {

            // Fullscreen video: the view passed in is added to fl_video above the hidden page and
            // the screen turns landscape; setOrientationPortait reverses these steps.
            setOrientationHorizontal = {
                statusBar.gone()
                container.visibility = View.GONE
                fl_video.addView(it)
                fl_video.visibility = View.VISIBLE
                fl_video.bringToFront()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // Removes every child of fl_video, hides it, and restores the status bar spacer, the
            // page container and portrait orientation.
            setOrientationPortait = {
                statusBar.visible()
                container.visibility = View.VISIBLE
                fl_video.removeAllViews()
                fl_video.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            // Sets the given value under the FLAG_FULLSCREEN mask only: passing FLAG_FULLSCREEN
            // hides the system status bar, and passing 0 shows it again.
            setStatusBarVisibility = {
                window.setFlags(
                    it,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            initView()
        }

        // The header takes adapter position 0, which is why scrolling to the first comment targets
        // position 1.
        commentAdapter.setHeaderView(mHeaderView)
        // pageIndex is raised before the request; the comment observer lowers it again if the
        // request fails. Each load-more asks for the next page index.
        commentAdapter.setOnLoadMoreListener({
            pageIndex++
            getCommentList()
        }, rvComment)
        val moView = MyLoadMoreView()
        commentAdapter.setLoadMoreView(moView)
        rvComment.adapter = commentAdapter
    }

    /**
     * 获取评论列表
     */
    private fun getCommentList() {
        // Guards against load-more firing before the article has set contentId.
        if (contentId.isEmpty())
            return

        mViewModel.getComment(contentId, pageIndex, pageSize)
    }

    /**
     * Routes clicks for nine views through one handler keyed by view id; the comment, like and
     * collect actions are wrapped in toNextPageNeedLogin.
     */
    override fun addListener() {

        onClick(
            this,
            rlComment,
            tvComment,
            ivCollect,
            ivLike,
            ivBack,
            ivRight,
            ivShare,
            flVote
        ) {
            when (it) {
                R.id.ivBack -> finish()
                R.id.rlComment ->
                    toNextPageNeedLogin {
                        // With no comments there is nothing to scroll to, so the input popup
                        // opens; otherwise the list scrolls until position 1, the first comment
                        // after the header, reaches the top.
                        if (commentNum == 0) {
                            showCommentPop()
                        } else {
                            //平滑滚动到第一条评论
                            val topSmoothScroller = TopSmoothScroller(this)
                            topSmoothScroller.targetPosition = 1
                            lManager.startSmoothScroll(topSmoothScroller)
                        }
                    }

                R.id.tvComment ->
                    toNextPageNeedLogin { showCommentPop() }

                R.id.ivLike -> {    //点赞

                    toNextPageNeedLogin { getLikeData() }
                }
                R.id.ivCollect -> {
                    toNextPageNeedLogin {
                        requestCollect()
                    }
                }

                // Both share icons open the same platform picker.
                R.id.ivRight, R.id.ivShare -> {

                    DialogUtils.sharePop(this, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(view: View) {
                            when (view.id) {
                                R.id.txtWX -> {
                                    // A new IWXAPI is created on each click, only to check that
                                    // the WeChat client is installed before calling share().
                                    val wxapi: IWXAPI =
                                        WXAPIFactory.createWXAPI(this@ArticleDetailActivity, Constant.WX_APPID)
                                    if (wxapi.isWXAppInstalled) {
                                        share(SHARE_MEDIA.WEIXIN)
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                    }
                                }
                                R.id.txtWment -> {
                                    val wxapi: IWXAPI =
                                        WXAPIFactory.createWXAPI(this@ArticleDetailActivity, Constant.WX_APPID)
                                    if (wxapi.isWXAppInstalled) {
                                        share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                    }
                                }
                                R.id.txtQQ -> {
                                    if (PackageUtil.isQQClientAvailable(this@ArticleDetailActivity))
                                        toast("功能建设中...")
                                    else {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                    }

                                }
                                R.id.txtQzone -> {
                                    if (PackageUtil.isQQClientAvailable(this@ArticleDetailActivity))
                                        toast("功能建设中...")
                                    else {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                    }

                                }

                                R.id.txtSina -> {

                                    if (PackageUtil.isSinaInstalled(this@ArticleDetailActivity))
                                        toast("功能建设中...")
                                    else {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))

                                    }
                                }
                            }

                        }

                    })
                }

                // Opens a fixed web address with ACTION_VIEW, leaving the system to choose the app
                // that handles it.
                R.id.flVote -> {

                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val content_url = Uri.parse("https://12377.cn/")
                    intent.data = content_url
                    startActivity(intent)

                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to UMShareAPI, which uses them to report the outcome to
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private val shareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {

            LogUtils.e("分享失败")

            // For the two WeChat targets, an error whose message contains "2008" also shows the
            // not-installed toast; every other error is only logged.
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                val errorMsg = throwable?.message

                errorMsg?.let {
                    if (it.contains("2008")) {
                        toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the article has loaded. It shares the article link as a web card with
     * title and summary, and uses the launcher icon as the thumbnail when logoFile is null or
     * empty.
     */
    private fun share(type: SHARE_MEDIA) {
        detailBean?.let {
            val web = UMWeb(it.content.link)
            web.setTitle(it.content.title)
            web.setThumb(
                if (it.content.logoFile.isNullOrEmpty())
                    UMImage(this, R.mipmap.ic_launcher)
                else
                    UMImage(this, it.content.logoFile)
            )
            web.setDescription(it.content.summary)

            ShareAction(this).withText(it.content.title).withMedia(web).setPlatform(type)
                .setCallback(shareListener).share()

        }
    }


    /**
     * Forwards lifecycle to the header: pause and destroy run before the activity's own handling,
     * resume runs after it.
     */
    override fun onPause() {
        mHeaderView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mHeaderView?.onResume()
    }


    override fun onDestroy() {
        mHeaderView?.onDestroy()
        super.onDestroy()
    }

    /**
     * 收藏
     */
    private fun requestCollect() {
        //收藏
        if (isCollect == "N") {
            // Both branches send type "Content" with contentId, and either reply arrives in
            // mCollectResult, where isCollect is flipped.
            mViewModel.getAddCollect("Content", contentId)
        } else {
            //取消收藏
            mViewModel.getCancelCollect("Content", contentId)
        }
    }

    /**
     * 发布评论
     */
    private fun showCommentPop() {
        // No popup opens before the article has loaded, and empty confirmed text is dropped
        // without a request.
        if (contentId.isNotEmpty()) {
            val commentBottomPopup = CommentBottomPopup(this)
            commentBottomPopup.setOnConfirmListener {
                onConfirm {
                    if (it.isNotEmpty()) {
                        mViewModel.publishComment(contentId, it)
                    }
                }
            }
            // The soft keyboard opens together with the popup.
            XPopup.Builder(this)
                .autoOpenSoftInput(true)
                .asCustom(commentBottomPopup)
                .show()
        }
    }

    override fun createObserver() {

        // Every success shows the reply message, but like state and count change only for status
        // "1". Example: likeNum 99 and not liked; status "1" sets isLike to "Y" and likeNum to
        // 100, shown as "99+".
        mViewModel.mLikeResult.observe(this, Observer { resultState ->
            onResult(resultState, {
                toast(it.message)

                if ("1" == it.status) {
                    //点赞
                    if (isLike == "N") {
                        isLike = "Y"
                        ivLike.setImageResource(R.mipmap.ic_like_select)
                        likeNum++
                        setLikeNumShowOrHide()
                    } else {
                        isLike = "N"
                        ivLike.setImageResource(R.mipmap.ic_like_unselect)
                        likeNum--
                        setLikeNumShowOrHide()
                    }
                }
            })
        })

        mViewModel.mCollectResult.observe(this, Observer { resultState ->
            onResult(resultState, {
                toast(it.message)
                if ("1" == it.status) {
                    // Broadcasts LIKE_COLLECT_COUNT_UPDATE on EventBus for each successful collect
                    // change, before the local flag flips.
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

        mViewModel.mArticleResult.observe(this, Observer {
            // parseState receives every state and drives the LoadSir page, while the first
            // onSResult lambda handles the loaded article.
            parseState(it, loadService)

            onSResult(it, {


                detailBean = it
                // contentId must be set before the next two calls, because both check it.
                contentId = it.content.contentId
                getCommentList()
                getBottomInfo()

                // View history is recorded only when a user token is stored.
                if (!SPUtils.userToken.isNullOrEmpty()) {
                    mViewModel.addViewHistory("Content", contentId)
                }
                // Hands the article to the header for display.
                mHeaderView?.setDetail(it, object : ArticleHeaderView.LoadWebListener {
                    override fun onLoadFinished() {
                    }

                    override fun onOtherSelected(position: Int, type: String) {
                    }

                })

            }, {})
        })

        //评论列表
        mViewModel.mCommentsResult.observe(this, Observer {
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (pageIndex > 0 && (it is ViewState.Fail || it is ViewState.Error)) {
                pageIndex--
                commentAdapter.loadMoreFail()
            }
            onResult(it, {


                // The header and the bottom badge both show the server total, not the number of
                // comments loaded so far.
                mHeaderView?.setCommentNum(it.total)

                commentNum = it.total
                if (commentNum > 0) {
                    tvBottomCommentNum.visible()
                    tvBottomCommentNum.text = commentNum.toString()
                } else {
                    tvBottomCommentNum.gone()
                }
                // Page 0 replaces the list and later pages append; a null data list appends
                // nothing.
                if (pageIndex == 0) {
                    mComments.clear()
                }
                mComments.addAll(it.data ?: ArrayList())

                commentAdapter.notifyDataSetChanged()
                commentAdapter.loadMoreComplete()
                currentCount = mComments.size
                // Example: with a total of 23 and a page size of 10, pages 0, 1 and 2 load 10, 20
                // and then 23 items, so load-more ends after page 2.
                if (currentCount >= it.total) {
                    commentAdapter.loadMoreEnd()
                }
            })
        })

        //发布评论
        mViewModel.mPublishCommentResult.observe(this, Observer {
            // Only the reply message is shown; the comment list and counts are not reloaded here.
            onSResult(it, {
                toast(it.message)
            })
        })

        mViewModel.mContentResult.observe(this, Observer { resultState ->
            onSResult(resultState, {
                // The flags are set from the server's booleans instead of toggled, and the icons
                // and like badge are redrawn to match.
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

    }

    /**
     * 点赞
     */
    private fun getLikeData() {

        // The same call serves both like and unlike; the observer picks the direction from isLike.
        mViewModel.like(contentId)
    }

    /**
     * 获取页面底部相关信息
     */
    private fun getBottomInfo() {
        if (contentId.isNotEmpty()) {
            // The reply, with like and favorite flags and the like count, arrives in
            // mContentResult.
            mViewModel.getStatusInfo(contentId)
        }
    }

    /**
     * 设置点赞数显示状态
     */
    private fun setLikeNumShowOrHide() {
        // Drives the like badge from likeNum, both after a status load and after each successful
        // toggle.
        if (likeNum > 0) {
            // Counts above 99 are capped. So 150 shows as "99+" and 99 shows as "99". Zero or a
            // negative count hides the badge.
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
}
