/*
 * Shows one audio article and plays its audio. It binds to MusicService and, once the binder
 * arrives, asks the view model for the article at the jsonLink intent extra. The article result
 * fills the header, starts playback, pages in comments and reads the like and collect state, with
 * each view-model result handled by an observer in createObserver. audioStatus holds the playback
 * state that the header button, the auto-start, onPause, onResume and the player events all read
 * and change. MusicOperationBean events arriving through EventBus set the seek bar's maximum,
 * reset it when playback finishes and move it with progress.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.SeekBar

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.fenvoza.znewsclient.entity.MusicOperationBean
import com.fenvoza.znewsclient.entity.NewsDetailBean
import com.fenvoza.znewsclient.module.audio.MusicService
import com.fenvoza.znewsclient.module.comment.CommentAdapter
import com.fenvoza.znewsclient.module.news.view.AudioHeaderView
import com.fenvoza.znewsclient.module.news.view.MyLoadMoreView
import com.fenvoza.znewsclient.module.news.view.TopSmoothScroller
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.page.Constant
import com.fenvoza.znewsclient.util.CommonUtil
import com.fenvoza.znewsclient.util.DialogUtils
import com.fenvoza.znewsclient.util.PackageUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.util.ext.registerEBus
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.util.ext.unRegisterEBus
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
import kotlinx.android.synthetic.main.head_audio_detail.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioDetailActivity : BaseVMActivity<ArticleVModel>() {

    /**
     * Kept so the comment button can start a smooth scroll on the same manager the RecyclerView
     * uses.
     */
    lateinit var lManager: LinearLayoutManager
    /**
     * Null until MyConn.onServiceConnected runs; every player call goes through ?. so taps before
     * the bind do nothing.
     */
    var myBinder: MusicService.MyBinder? = null
    /**
     * Total from the last comment page; when it is 0 the comment button opens the input popup
     * instead of scrolling to the list.
     */
    var commentNum: Int = 0
    /**
     * Shown count, set from the status result and then changed by ±1 on each successful like
     * toggle rather than fetched again.
     */
    var likeNum = 0
    /**
     * Last loaded article; share, and onResume through its null check, do nothing until it is set.
     */
    private var detailBean: NewsDetailBean? = null
    private lateinit var commentAdapter: CommentAdapter
    /**
     * Number of comments held so far, compared with the server total to stop load-more.
     */
    var currentCount: Int = 0
    var audioStatus = 0// 播放状态 0-从未播放   1-暂停中  2-播放中  3-播放完成
    lateinit var loadService: LoadService<*>
    private lateinit var myConn: MyConn
    private var mHeaderView: AudioHeaderView? = null
    /**
     * Handed to CommentAdapter; the comments observer clears or appends to this list and then
     * calls notifyDataSetChanged.
     */
    private var mComments = ArrayList<CommentBean>()
    private var jsonLink: String? = null
    /**
     * Empty until the article result sets it to the content id; comment loading, the comment popup
     * and the status request all skip while it is empty.
     */
    var id: String = ""
    /**
     * Zero-based page of comments: 0 replaces the list, higher pages append.
     */
    var pageIndex = 0
    val pageSize = 10
    /**
     * Kept as the strings "N" or "Y"; any value other than "N" counts as liked by the checks
     * below.
     */
    var isLike = "N"
    var isCollect = "N"

    override fun getLayoutId() = R.layout.activity_news_detail

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .statusBarView(statusBar).init()

        ivBack.setImageDrawable(tint(R.mipmap.ico_back, R.color.color_666666))
        // Binding first means the article request, made from onServiceConnected, comes after the
        // binder exists, so the auto-start in the article observer finds myBinder set.
        initService()
        // Subscribes this activity to the player events; onDestroy unregisters it.
        registerEBus(this)
        initRecycle()
        jsonLink = intent.getStringExtra("jsonLink")
        // The lambda is the LoadSir reload callback: it requests the same article again for the
        // comment list's load state view.
        loadService = LoadSir.getDefault().register(rvComment) {
            // Nothing is requested if the intent carried no jsonLink.
            jsonLink?.let { mViewModel.getArticleJson(it) }
        }
    }

    private fun initService(){
        var intent = Intent(this@AudioDetailActivity, MusicService::class.java)
        myConn = MyConn()
        bindService(intent, myConn, Context.BIND_AUTO_CREATE)
    }

    private var firstVisibleItem = 0
    private fun initRecycle(){
        //评论列表初始化
        lManager = LinearLayoutManager(this)
        rvComment.setHasFixedSize(true)
        rvComment.isNestedScrollingEnabled = false
        rvComment.layoutManager = lManager
        rvComment.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisibleItem = lManager.findFirstCompletelyVisibleItemPosition()
            }
        })

        commentAdapter = CommentAdapter(mComments)
        // The header holds the audio controls and article details and sits at adapter position 0,
        // above the comments.
        mHeaderView = AudioHeaderView(this)

        commentAdapter.setHeaderView(mHeaderView)
        // Each load-more moves to the next page before asking; the comments observer moves it back
        // if that request fails.
        commentAdapter.setOnLoadMoreListener({
            pageIndex++
            getCommentList()
        }, rvComment)
        commentAdapter.setEmptyView(R.layout.pager_no_comment)
        val loadMoreView = MyLoadMoreView()
        commentAdapter.setLoadMoreView(loadMoreView)
        commentAdapter.setHeaderAndEmpty(true)
        rvComment.adapter = commentAdapter

    }

    /**
     * 评论列表
     */
    fun getCommentList() {
        // Comments are keyed by the article's content id, so nothing is requested before the
        // article result arrives.
        if(id.isEmpty()) return
        mViewModel.getComment(id, pageIndex, pageSize)
    }

    /**
     * 收藏
     */
    fun requestCollect() {
        // The current state picks the call: "N" adds a collect, anything else cancels it; the
        // local flag flips only when the result reports status "1".
        if(isCollect.equals("N")) {
            mViewModel.getAddCollect("Content", id)
        } else {
            mViewModel.getCancelCollect("Content", id)
        }
    }
    /**
     * 评论弹框
     */
    fun showCommentPop(){
        // Without a content id there is nothing to comment on, so the popup is not shown.
        if(id.isNotEmpty()){
            val commentBottomPopup = CommentBottomPopup(this@AudioDetailActivity)
            commentBottomPopup.setOnConfirmListener {
                // Blank input is dropped here, so publishComment is only called with some text.
                onConfirm { content ->
                    if(content.isNotEmpty()){
                        mViewModel.publishComment(id, content)
                    }
                }
            }
            XPopup.Builder(this@AudioDetailActivity).autoOpenSoftInput(true).asCustom(commentBottomPopup).show()
        }
    }

    /**
     * 点赞
     */
    fun getLikeData() {
        // Whether this likes or unlikes is not chosen here; the like observer flips the local
        // state by whatever isLike held.
        mViewModel.like(id)
    }
    /**
     * 云端状态
     */
    fun getBottomInfo() {
        // Requests the like, collect and like-count state that the content-status observer applies
        // to the bottom bar.
        if(id.isNotEmpty()){
            mViewModel.getStatusInfo(id)
        }

    }

    /**
     * 点赞数显示隐藏
     */
    fun setLikeNumShowOrHide(){
        // Counts above 99 are capped, e.g. 150 shows "99+"; zero or negative hides the label.
        if (likeNum > 0) {
            tvBottomLikeNum.visible()
            if (likeNum > 99) {
                tvBottomLikeNum.text = "99+"
            } else {
                tvBottomLikeNum.text = likeNum.toString()
            }
        } else {
            tvBottomLikeNum.gone()
        }
    }

    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA?) {}

        override fun onResult(platform: SHARE_MEDIA?) {}

        // Only WeChat and WeChat Moments errors whose message contains the text 2008 get the
        // not-installed toast; other failures are only logged.
        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
            LogUtils.e("分享失败")
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                if (throwable != null) {
                    if (throwable.message?.contains("2008") == true) {
                        toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                    }
                }
            }

        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }
    }

    /**
     * 接口结果监听
     */
    override fun createObserver() {
        // Article result: stores the bean and id, then starts every request that needs the id.
        mViewModel.mArticleResult.observe(this, Observer {
            parseState(it, loadService)
            onSResult(it, {

                detailBean = it
                id = it.content.contentId
                getCommentList()
                getBottomInfo()
                // View history is recorded only when a user token is stored.
                if(SPUtils.userToken.isNullOrEmpty().not()){
                    mViewModel.addViewHistory("Content", id)
                }

                // Passes the header a seek listener and a play-button callback; both steer the
                // player through myBinder.
                mHeaderView?.setDetail(it, object : SeekBar.OnSeekBarChangeListener {
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        // While the thumb is held, progress events from the player are ignored so
                        // the bar stays under the finger.
                        isPressThumb = true
                        seekBar?.thumbOffset = 15
                        seekBar?.thumb = resources.getDrawable(R.drawable.shape_seekbar_thumb_press)
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        seekBar?.thumbOffset = 0
                        seekBar?.thumb = resources.getDrawable(R.drawable.shape_seekbar_thumb_normal)
                        isPressThumb = false
                        // The seek is sent only on release, using the bar's own units; the bar's
                        // max is the duration from the player, and dividing by 1000 gives seconds
                        // for getTime, e.g. 65000 becomes getTime(65).
                        myBinder?.seekToPosition(seekBar!!.progress.toLong())
                        txtStart.text = CommonUtil.getTime(seekBar!!.progress / 1000)
                    }

                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                    }

                }, {
                    if (it.content != null) {
                        // The button moves audioStatus: 0 starts the audio path, 1 resumes, 2
                        // pauses and 3 replays from the start; each of 1, 2 and 3 also swaps the
                        // header icon through updateNotification.
                        when (audioStatus) {
                            0 -> {
                                if (!it.content.audioPath.isNullOrEmpty()) {
                                    myBinder?.play(it.content.audioPath)
                                    audioStatus = 2
                                } else toast("获取播放地址出错!")

                            }
                            1 -> {// 点击播放
                                myBinder?.moveon()
                                audioStatus = 2
                                updateNotification(1)
                            }
                            2 -> {// 点击暂停
                                myBinder?.pause()
                                audioStatus = 1
                                updateNotification(2)
                            }
                            3 -> {// 播放完成之后的再次播放
                                myBinder?.rePlay()
                                audioStatus = 2
                                updateNotification(1)

                            }
                        }
                    }
                })
                // Playback starts automatically as soon as the article arrives, independent of the
                // header's play button; updateNotification(1) sets audioStatus to 2 and shows the
                // playing button, so the next button press pauses.
                if (!it.content.audioPath.isNullOrEmpty()) {
                    myBinder?.play(it.content.audioPath)
                    updateNotification(1)
                } else toast("获取播放地址出错!")
            }, {
            })
        })
        // Comment page result: updates the shown total, merges the page into mComments and ends
        // load-more once all are held.
        mViewModel.mCommentsResult.observe(this, Observer {
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (pageIndex > 0 && (it is ViewState.Fail || it is ViewState.Error)) {
                pageIndex--
                commentAdapter.loadMoreFail()
            }
            onResult(it, {
                mHeaderView?.setCommentNum(it.total)
                commentNum = it.total
                if (commentNum > 0) {
                    tvBottomCommentNum.visible()
                    tvBottomCommentNum.text = commentNum.toString()
                } else {
                    tvBottomCommentNum.gone()
                }
                // Page 0 replaces what was shown, so a reload starts clean; later pages append.
                // For a total of 23, pages 0, 1 and 2 leave 10, 20 and 23 items, and the third
                // reaches the total and calls loadMoreEnd.
                if (pageIndex == 0) {
                    mComments.clear()
                    mComments.addAll(it?.data ?: ArrayList())
                } else {
                    mComments.addAll(it?.data ?: ArrayList())
                }
                commentAdapter.notifyDataSetChanged()
                commentAdapter.loadMoreComplete()
                currentCount = mComments.size
                if(currentCount >= it.total) {
                    commentAdapter.loadMoreEnd()
                }
            })
        })
        mViewModel.mPublishCommentResult.observe(this, Observer {
            onSResult(it, {
                toast(it.message)
            })
        })

        // Status result: sets both flags from the booleans, redraws the two icons, applies
        // likeCount and posts the update event for the collect page.
        mViewModel.mContentResult.observe(this, Observer {
            onSResult(it, {
                //同步收藏页面
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                this.isLike = if(it.isLike) "Y" else "N"
                this.isCollect = if(it.isFavorite) "Y" else "N"
                if (isCollect.equals("N")) {
                    ivCollect.setImageResource(R.mipmap.ic_collect_unselect)
                } else {
                    ivCollect.setImageResource(R.mipmap.ic_collect_select)
                }
                if (isLike.equals("N")) {
                    ivLike.setImageResource(R.mipmap.ic_like_unselect)
                } else {
                    ivLike.setImageResource(R.mipmap.ic_like_select)
                }
                this.likeNum = it.likeCount
                setLikeNumShowOrHide()
            })
        })

        // A status of "1" means the toggle went through, so the local flag, icon and count flip
        // from what isLike held; e.g. 99 likes plus one gives 100, which shows as "99+". Any other
        // status keeps the state and only shows the message.
        mViewModel.mLikeResult.observe(this, Observer {
            onResult(it, {
                toast(it.message)
                if("1".equals(it.status)) {
                    if (isLike.equals("N")) {
                        isLike = "Y"
                        ivLike.setImageResource(R.mipmap.ic_like_select)
                        this.likeNum = this.likeNum + 1
                        setLikeNumShowOrHide()
                    } else {
                        isLike = "N"
                        ivLike.setImageResource(R.mipmap.ic_like_unselect)
                        this.likeNum = this.likeNum - 1
                        setLikeNumShowOrHide()
                    }
                }
            })
        })
        // Same pattern as the like result: a status of "1" posts the update event and flips the
        // collect flag and icon.
        mViewModel.mCollectResult.observe(this, Observer {
            onResult(it, {
                toast(it.message)
                if("1".equals(it.status)) {
                    //同步收藏页面
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    if (isCollect.equals("N")) {
                        isCollect = "Y"
                        ivCollect.setImageResource(R.mipmap.ic_collect_select)
                    } else {
                        isCollect = "N"
                        ivCollect.setImageResource(R.mipmap.ic_collect_unselect)
                    }
                }
            })
        })
    }

    /**
     * 点击事件
     */
    override fun addListener() {
        // One click handler for all listed views; comment, like, collect and the comment text
        // field run their action through toNextPageNeedLogin.
        onClick(this@AudioDetailActivity, rlComment, tvComment, ivCollect, ivLike, ivBack, ivRight, ivShare) {
            when (it) {
                R.id.ivBack -> {
                    this@AudioDetailActivity.finish()
                }
                R.id.rlComment -> {
                    this@AudioDetailActivity.toNextPageNeedLogin(nextPage = {
                        if (commentNum == 0) {
                            showCommentPop()
                        } else {
                            // The header view takes position 0, so target 1 is the first comment.
                            val smoothScroller = TopSmoothScroller(this@AudioDetailActivity)
                            smoothScroller.targetPosition = 1
                            lManager.startSmoothScroll(smoothScroller)
                        }
                    })
                }
                R.id.ivLike -> {
                    this@AudioDetailActivity.toNextPageNeedLogin(nextPage = {
                        getLikeData()
                    })
                }
                R.id.ivCollect -> {
                    this@AudioDetailActivity.toNextPageNeedLogin(nextPage = {
                        requestCollect()
                    })
                }
                R.id.ivShare -> {
                    DialogUtils.sharePop(this@AudioDetailActivity, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(view: View) {
                            when (view.id) {
                                R.id.txtWX -> {
                                    // The WeChat client is checked before sharing; without it only
                                    // a toast is shown.
                                    val api = WXAPIFactory.createWXAPI(this@AudioDetailActivity, Constant.WX_APPID)
                                    if (api.isWXAppInstalled()) {
                                        //分享到微信好友
                                        share(SHARE_MEDIA.WEIXIN)
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                    }
                                }
                                R.id.txtWment -> {
                                    val api = WXAPIFactory.createWXAPI(this@AudioDetailActivity, Constant.WX_APPID)
                                    if (api.isWXAppInstalled()) {
                                        //分享到朋友圈
                                        share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                    }
                                }
                                // QQ, Qzone and Sina only show a toast, whether or not their
                                // client is installed.
                                R.id.txtQQ -> {
                                    if (PackageUtil.isQQClientAvailable(this@AudioDetailActivity)) {
                                        toast("功能建设中...")
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                    }
                                }
                                R.id.txtQzone -> {
                                    if (PackageUtil.isQQClientAvailable(this@AudioDetailActivity)) {
                                        toast("功能建设中...")
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                    }
                                }
                                R.id.txtSina -> {
                                    if (PackageUtil.isSinaInstalled(this@AudioDetailActivity)) {
                                        toast("功能建设中...")
                                    } else {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))
                                    }
                                }
                            }
                        }

                    })
                }
                R.id.tvComment -> {
                    this@AudioDetailActivity.toNextPageNeedLogin(nextPage = {
                        showCommentPop()
                    })
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also handed to UMShareAPI for the share SDK's own handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    /**
     * 分享
     */
    fun share(platformType: SHARE_MEDIA){
        // Without a loaded article there is nothing to share, so the call does nothing.
        detailBean?.let {
            val web = UMWeb(it.content.link)
            web.title = it.content.title
            // Falls back to the launcher icon when the article has no logo file.
            web.thumb = if (it.content.logoFile.isNullOrEmpty()) UMImage(this, R.mipmap.ic_launcher) else UMImage(this, it.content.logoFile)
            web.description = it.content.summary
            ShareAction(this)
                .withText(it.content.title)
                .withMedia(web)
                .setPlatform(platformType)
                .setCallback(shareListener).share()
        }
    }

    /**
     * Player events on the main thread: flag 1 carries the total duration, 2 means playback
     * finished, 3 carries the current position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(musicOperationBean: MusicOperationBean) {
        when (musicOperationBean.flag) {
            1 -> {// 准备播放  更新总时长
                // The bar's max is the raw duration, and the labels show it divided by 1000.
                duration = musicOperationBean.data.toInt()//总的歌曲时长
                seekBar?.max = duration//使得进度条的最大值=歌曲总时长
                txtEnd.text = CommonUtil.getTime(duration / 1000)
            }
            2 -> {// 播放完毕
                LogUtils.e("播放完成～")
                // State 3 makes the next button press replay, and stops later progress events from
                // moving the bar.
                audioStatus = 3
                seekBar?.progress = 0
                txtStart.text = "00:00"
                ivPause.setImageResource(R.mipmap.ico_music_play)
                // Type 3 only swaps the icon and leaves audioStatus alone, so it is set to 3 just
                // above.
                updateNotification(3)
            }
            3 -> {// 播放进度更新
                // Progress events are ignored after completion so a late update cannot move the
                // bar away from the reset to zero done on flag 2, and while the thumb is held so
                // the bar stays under the finger.
                if (audioStatus != 3 && !isPressThumb) {
                    currentPosition = musicOperationBean.data.toInt()
                    LogUtils.e("当前进度${currentPosition}")
                    txtStart.text = CommonUtil.getTime(currentPosition / 1000)
                    seekBar?.progress = currentPosition
                }
            }
        }
    }

    private var currentPosition = 0
    private var duration = 0
    private var isPressThumb = false
    /** Set when onPause paused playback, so only that pause is undone on return. */
    private var isPauseByLeave = false

    override fun onPause() {
        super.onPause()
        // Only audio that is playing is paused, and only then is the pause marked as caused by
        // leaving.
        if (audioStatus == 2) {
            myBinder?.pause()
            audioStatus = 1
            updateNotification(2)
            isPauseByLeave = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Before the article has loaded there is nothing to resume or start.
        if(detailBean == null) return
        // Only a pause made by onPause is undone here; a pause by the user or a finished track
        // stays as it is.
        if (audioStatus != 0 && !isPauseByLeave) return
        isPauseByLeave = false
        // onPause moved state 2 to 1, so coming back resumes here through branch 1.
        when (audioStatus) {
            // State 0 means an article is loaded but nothing has started, so playback is tried
            // again from its audio path.
            0 -> {
                if (!detailBean!!.content.audioPath.isNullOrEmpty()) {
                    myBinder?.play(detailBean!!.content.audioPath)
                    audioStatus = 2
                } else toast("获取播放地址出错!")

            }
            1 -> {// 点击播放
                myBinder?.moveon()
                audioStatus = 2
                updateNotification(1)
            }
            2 -> {// 点击暂停
                myBinder?.pause()
                audioStatus = 1
                updateNotification(2)
            }
            3 -> {// 播放完成之后的再次播放
                myBinder?.rePlay()
                audioStatus = 2
                updateNotification(1)

            }
        }
    }


    /**
     * Keeps audioStatus and the header button in step: type 1 means playing and shows the pause
     * icon, type 2 means paused and shows the play icon, any other type only shows the play icon.
     */
    fun updateNotification(type:Int) {
        if(type == 1){ // 播放新闻
            audioStatus = 2
            mHeaderView?.ivPause?.setImageResource(R.mipmap.ico_music_pause)//显示正在暂停时候的界面
        } else if(type == 2){ // 暂停新闻
            audioStatus = 1
            mHeaderView?.ivPause?.setImageResource(R.mipmap.ico_music_play)//显示正在播放时候的界面
        } else { // 播放完成
            mHeaderView?.ivPause?.setImageResource(R.mipmap.ico_music_play)//显示正在播放时候的界面
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the bind made in initService and the EventBus registration made in initView.
        unbindService(myConn)
        unRegisterEBus(this)
    }

    /**
     * Starts the article load only once the service binder is held, so the auto-start has a
     * player.
     */
    inner class MyConn : ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            myBinder = service as MusicService.MyBinder
            if(myBinder != null){
                // Requests the article each time the service connects; nothing is requested if
                // jsonLink is null.
                jsonLink?.let { mViewModel.getArticleJson(it) }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }

    }

}
