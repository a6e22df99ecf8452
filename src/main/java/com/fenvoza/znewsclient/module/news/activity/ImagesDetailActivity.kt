/*
 * Displays a gallery-style article: a swipeable image viewer with a numbered caption, plus a
 * title, time, tag chips and a bottom bar for like, collect, comment and share. initView sets up
 * the viewer and asks the view model for the gallery JSON named by the "jsonLink" extra. The
 * mImageResult observer fills the page and stores contentId, and only then starts the
 * comment-count and like/collect-status requests. Later observers keep the shared "Y"/"N" flags
 * and counters in step with the icons and badges. Click handlers read those flags to decide which
 * request to send.
 */
package com.fenvoza.znewsclient.module.news.activity

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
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
import com.fenvoza.znewsclient.entity.ImageGroupBean
import com.fenvoza.znewsclient.module.news.fragment.CommentDialogFragment
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.page.Constant
import com.fenvoza.znewsclient.util.DialogUtils
import com.fenvoza.znewsclient.util.PackageUtil
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.TimeUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.znewsclient.util.ext.toNextPageNeedLogin
import com.fenvoza.znewsclient.widget.ShapeTextView
import com.fenvoza.znewsclient.widget.glide.PhotoLoader
import com.fenvoza.znewsclient.widget.imageviewer.ImageDrawee
import com.fenvoza.znewsclient.widget.imageviewer.ImageViewer
import com.fenvoza.znewsclient.widget.imageviewer.listener.OnItemChangedListener
import com.fenvoza.znewsclient.widget.imageviewer.listener.OnItemClickListener
import com.fenvoza.znewsclient.widget.pop.CommentBottomPopup
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import com.fenvoza.zvmodule.util.UIUtils

import org.greenrobot.eventbus.EventBus

/**
 * Fields are shared state: observers in createObserver write them and the click handlers and
 * helper methods read them, so their values depend on which results have arrived.
 */
class ImagesDetailActivity: BaseVMActivity<ArticleVModel>() {
    override fun getLayoutId()=R.layout.activity_images_detail

    /**
     * Set once the gallery loads and read only by share, which does nothing while it is still
     * null.
     */
    var detailBean: ImageGroupBean?=null
    /**
     * Same object as detailBean, but the page-change listener dereferences it with !!, so it must
     * be assigned before the viewer receives image data.
     */
    var imageBean: ImageGroupBean?=null
    /**
     * Caption of the image currently shown; a null or empty info becomes an empty string so the
     * label still renders.
     */
    var imgInfo=""
    /**
     * Empty until the gallery result arrives; getBottomInfo, showCommentPop and the comment-list
     * branch skip their work while it is empty, but requestCollect and getLikeData send it as is.
     */
    var contentId=""
    /**
     * Like and collect state are kept as the strings "Y" and "N" rather than booleans; every
     * comparison in this class tests against "N".
     */
    var isLike = "N"
    var isCollect = "N"
    /**
     * Comes from the comment result's total; zero makes a tap on the comment area open the input
     * popup instead of the comment list.
     */
    var commentNum=0
    /**
     * Changed locally by ±1 on each successful like toggle, and replaced by the server's likeCount
     * when the status result arrives.
     */
    var likeNum=0
    var catalogJsonLink=""
    /**
     * The viewer and its listeners are configured before the gallery request is sent, so they
     * exist by the time the data is delivered.
     */
    override fun initView() {
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.statusBar))
                .init()
        findViewById<LinearLayout>(R.id.llDetailParent).setBackgroundResource(R.color.color_262626)
        findViewById<TextView>(R.id.tvComment).setBackgroundResource(R.drawable.bg_image_comment_shape)
        imgViewer()
        // With no "jsonLink" extra no request is made, and the page stays empty.
        intent.getStringExtra("jsonLink")?.let { mViewModel.getImageJson(it) }
    }

    private fun imgViewer(){
        findViewById<ImageViewer>(R.id.imageViewer).setBackgroundColor(resources.getColor(R.color.transparent))
        // The item-changed listener rebuilds the caption each time the user swipes to another
        // image.
        findViewById<ImageViewer>(R.id.imageViewer).apply {
            overlayStatusBar(true)
                    .imageLoader(PhotoLoader())
                    .setOnItemClickListener(object : OnItemClickListener{
                        override fun onItemClick(position: Int, imageView: ImageView?): Boolean {
                            this@ImagesDetailActivity.findViewById<ImageViewer>(R.id.imageViewer).viewStatus
                            return true
                        }
                    })
                    .setOnItemChangedListener(object : OnItemChangedListener{
                        override fun onItemChanged(position: Int, drawee: ImageDrawee?) {
                            imgInfo = if (imageBean!!.content.list[position].info.isNullOrEmpty()) ""  else imageBean!!.content.list[position].info
                            // The counter is one-based and tinted through an HTML font tag; for
                            // example, position 2 of a five-image list shows "[3/5]" in blue,
                            // followed by that image's caption.
                            this@ImagesDetailActivity.findViewById<TextView>(R.id.txtImageDes).text = Html.fromHtml("<font color='#1890FF'>[" + (position + 1) + "/" + imageBean!!.content.list.size + "]  </font>   " + imgInfo)
                        }
                    })

        }
    }
    override fun createObserver() {
        // onSResult runs the block only on a successful result; everything that depends on
        // contentId is started from inside it.
        mViewModel.mImageResult.observe(this){ ui->
            onSResult(ui){
                detailBean=it
                contentId=it.content.contentId
                catalogJsonLink=it.content.catalogJsonLink
                // Starts the comment request whose total reaches commentNum through
                // mCommentsResult below.
                mViewModel.getComment(contentId,0,1)
                // The view-history call is made only when a user token is stored.
                if(!SPUtils.userToken.isNullOrEmpty()){
                    mViewModel.addViewHistory("Content", contentId)
                }
                findViewById<TextView>(R.id.tvTitle).text=it.content.title
                findViewById<TextView>(R.id.txtTime).text=it.content.time
                // Overwrites the raw time set on the line before. The formatted text is used when
                // StrDateToDate parses the string to a non-null date; otherwise the original
                // string stays.
                findViewById<TextView>(R.id.txtTime).text=if(TimeUtils.StrDateToDate(it.content.time)!=null){
                    TimeUtils.formartDate(it.content.time)
                }else {
                    it.content.time
                }
                // Image paths are collected in list order, so a viewer position maps straight back
                // to imageBean.content.list.
                val datas = ArrayList<String>()
                for ( index in 0 until it.content.list.size) {
                    datas.add(it.content.list[index].imagepath)
                }
                // Guards the index-0 read so an empty list leaves imgInfo unchanged.
                if(!it.content.list.isNullOrEmpty()){
                   imgInfo = if  (it.content.list[0].info.isNullOrEmpty()) "" else it.content.list[0].info
                }
                // Assigned before imageData/watch so the change listener's !! has a value once the
                // viewer starts reporting positions.
                imageBean=it
                findViewById<ImageViewer>(R.id.imageViewer)
                        .imageData(datas)
                        .watch(0) // 当前位置
                // The initial label is built here because the change listener is not relied on to
                // fire for the first item.
                findViewById<TextView>(R.id.txtImageDes).text = Html.fromHtml("<font color='#1890FF'>[1/" + it.content.list.size + "]  </font>   " + imgInfo)

                it.content.tag?.apply {
                    if (this.isNullOrEmpty()) {
                    } else {
                        // The loop skips the first and last split parts. For example, ",a,b,"
                        // splits into ["", "a", "b", ""], and indices 1..2 add chips "a" and "b".
                        // With fewer than three parts the range is empty and no chip is added.
                        val result = this.split(",")
                        for (index in 1..result.size-2) {
                            val itemView =
                                View.inflate(this@ImagesDetailActivity, R.layout.item_article_tag, null)
                            itemView.findViewById<TextView>(R.id.tvName).setBackgroundResource(R.drawable.bg_image_tag_shape)
                            itemView.findViewById<TextView>(R.id.tvName).textColor(R.color.white)
                            itemView.findViewById<TextView>(R.id.tvName).text=result[index]
                            findViewById<FlexboxLayout>(R.id.fbArticle).addView(itemView)
                        }
                    }
                }

                // Called last, after contentId has been set, so the status request is not skipped.
                getBottomInfo()
            }
        }

        mViewModel.mCommentsResult.observe(this){ ui->
            onResult(ui){
                commentNum=it.total

                // A zero total hides the comment badge; there is no cap here, unlike the like
                // badge.
                if (commentNum>0){
                    findViewById<ShapeTextView>(R.id.tvBottomCommentNum).visible()
                    findViewById<ShapeTextView>(R.id.tvBottomCommentNum).text=commentNum.toString()
                }else{
                    findViewById<ShapeTextView>(R.id.tvBottomCommentNum).gone()
                }
            }
        }


        mViewModel.mCollectResult.observe(this){ ui->
            onResult(ui) {
                toast(it.message)
                // Only a status of "1" flips the flag and icon; any other status just shows the
                // message. The flag chosen here decides whether the next tap adds or cancels.
                if (it.status == "1") {
                    EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                    if (isCollect=="N") {
                        isCollect = "Y"
                        findViewById<ImageView>(R.id.ivCollect) .setImageResource(R.mipmap.ic_collect_select)
                    } else {
                        isCollect = "N"
                        findViewById<ImageView>(R.id.ivCollect) .setImageResource(R.mipmap.ic_collect_unselect)
                    }
                }
            }
        }

        mViewModel.mPublishCommentResult.observe(this){ ui->
            onSResult(ui){
                // A published comment only shows the message; commentNum and the badge are not
                // refreshed here.
                toast(it.message)
            }
        }

        mViewModel.mLikeResult.observe(this){ ui->
            onResult(ui) {
                toast(it.message)
                // The same like call serves both directions, so the current isLike value decides
                // whether the count goes up or down.
                if (it.status == "1") {
                    if (isLike=="N") {
                        isLike="Y"
                        findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                        likeNum+=1
                        setLikeNumShowOrHide()
                    } else {
                        isLike="N"
                        findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                        likeNum-=1
                        setLikeNumShowOrHide()
                    }
                }
            }
        }

        mViewModel.mContentResult.observe(this){ ui->
            onSResult(ui) {
                // The server's isLike, isFavorite and likeCount replace whatever the local flags
                // and counter held.
                EventBus.getDefault().post(BaseEvent(EventCode.LIKE_COLLECT_COUNT_UPDATE))
                isLike=if(it.isLike) "Y" else "N"
                isCollect=if (it.isFavorite) "Y" else "N"

                if (isCollect=="N"){
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_unselect)
                }else{
                    findViewById<ImageView>(R.id.ivCollect).setImageResource(R.mipmap.ic_collect_select)
                }

                if (isLike=="N"){
                    findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                }else{
                    findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)

                }
                likeNum=it.likeCount
                setLikeNumShowOrHide()

            }
        }

    }

    override fun addListener() {
        // One click handler serves all six views and branches on the clicked view's id.
        onClick(
            findViewById<ImageView>(R.id.ivClose),
            findViewById<TextView>(R.id.tvComment),
            findViewById<ImageView>(R.id.ivCollect),
            findViewById<ImageView>(R.id.ivShare),
            findViewById<RelativeLayout>(R.id.rlComment),
            findViewById<ImageView>(R.id.ivLike)
        ) {
            when (it) {
                R.id.ivClose -> {
                    finish()
                }

                R.id.ivCollect -> {
                    // Collect, comment, like and the comment area all go through
                    // toNextPageNeedLogin; close and share do not.
                    toNextPageNeedLogin {
                        requestCollect()
                    }
                }

                R.id.tvComment -> {
                    toNextPageNeedLogin {
                        showCommentPop()
                    }
                }

                R.id.ivShare -> {
                    DialogUtils.sharePop(this, object : DialogUtils.DialogOnClickListener {
                        override fun onClick(v: View) {
                            when (v.id) {
                                R.id.txtWX -> {
                                    // The WeChat install check runs before sharing; when it fails,
                                    // return leaves onClick after the toast and share is not
                                    // called.
                                    var api = WXAPIFactory.createWXAPI(this@ImagesDetailActivity, Constant.WX_APPID)
                                    var isInstalled = api.isWXAppInstalled
                                    if (!isInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    share(SHARE_MEDIA.WEIXIN)
                                }
                                R.id.txtWment -> {
                                    var api = WXAPIFactory.createWXAPI(this@ImagesDetailActivity, Constant.WX_APPID)
                                    var isInstalled = api.isWXAppInstalled
                                    if (!isInstalled) {
                                        toast(resources.getString(R.string.share_uninstall_wx_client))
                                        return
                                    }
                                    share(SHARE_MEDIA.WEIXIN_CIRCLE)
                                }
                                // The QQ, Qzone and Sina branches only check for the client and
                                // show a toast; none of them calls share.
                                R.id.txtQQ ->{
                                    if (!PackageUtil.isQQClientAvailable(this@ImagesDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtQzone ->{
                                    if (!PackageUtil.isQQClientAvailable(this@ImagesDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_qq_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }
                                R.id.txtSina ->{
                                    if (!PackageUtil.isSinaInstalled(this@ImagesDetailActivity)) {
                                        toast(resources.getString(R.string.share_uninstall_sina_client))
                                        return
                                    }
                                    toast("功能建设中...")
                                }

                            }
                        }
                    })
                }

                R.id.ivLike -> {
                    toNextPageNeedLogin {
                        getLikeData()
                    }
                }

                R.id.rlComment -> {
                    toNextPageNeedLogin {
                        // With no comments the input popup opens directly; otherwise the comment
                        // list dialog is shown, and only once contentId is known.
                        if(commentNum==0){
                            showCommentPop()
                        }else{
                            if (contentId.isNotEmpty()) {
                                var dialogFragment = CommentDialogFragment.newInstance(contentId)
                                dialogFragment.show(supportFragmentManager, "COMMENT")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag flips only when mCollectResult reports success, so it reflects the last confirmed
     * state, not the last tap.
     */
    fun requestCollect(){
        if (isCollect=="N"){
            mViewModel.getAddCollect("Content", contentId)
        }else{
            mViewModel.getCancelCollect("Content", contentId)
        }
    }

    fun getLikeData(){
        mViewModel.like(contentId)
    }

    /**
     * Requests the like/collect status that mContentResult uses to set both icons and the like
     * badge.
     */
    fun getBottomInfo(){
        if (contentId.isNotEmpty()) {
            mViewModel.getStatusInfo(contentId)
        }
    }

    fun setLikeNumShowOrHide() {
        // Zero or a negative count hides the badge.
        if (likeNum > 0) {
            // Counts above 99 are capped, for example 150 shows "99+".
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).text = if (likeNum > 99) "99+" else likeNum.toString()
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).visible()
        } else {
            findViewById<ShapeTextView>(R.id.tvBottomLikeNum).gone()
        }
    }

 fun showCommentPop(){
     if (contentId.isNotEmpty()) {
         val commentBottomPopup = CommentBottomPopup(this)
         // Empty text is not published, and the popup opens with the soft keyboard already up.
         commentBottomPopup.setOnConfirmListener {
             onConfirm {
                 if (it.isNotEmpty()) {
                     mViewModel.publishComment(contentId,it)
                 }
             }
         }
         XPopup.Builder(this)
                 .autoOpenSoftInput(true)
                 .asCustom(commentBottomPopup)
                 .show()
     }
 }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Umeng share SDK gets its result through this forwarding of activity results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    fun share(type: SHARE_MEDIA) {
        // The shared card uses the article link, title and summary; the thumbnail falls back to
        // the launcher icon when logoFile is null or empty.
        detailBean?.let {
            val web = UMWeb(it.content.link)
            web.title = it.content.title
            web.setThumb(if(it.content.logoFile.isNullOrEmpty()) UMImage(this, R.mipmap.ic_launcher)
            else UMImage(this,it.content.logoFile))
            web.description = it.content.summary

            ShareAction(this).apply {
                withText(it.content.title)
                withMedia(web)
                setPlatform(type)
                setCallback(shareListener)
            }.share()
        }

    }

    /**
     * Start and success callbacks do nothing, and a cancel is only logged.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(media: SHARE_MEDIA?) {

        }

        override fun onResult(platform: SHARE_MEDIA?) {
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            LogUtils.e("分享取消")
        }

        override fun onError(
            platform: SHARE_MEDIA?,
            throwable: Throwable?
        ) {
            LogUtils.e("分享失败")
            platform?.let {
                // A dedicated toast appears only for the two WeChat platforms when the error
                // message contains "2008"; every other error is only logged.
                if ((it.ordinal == SHARE_MEDIA.WEIXIN.ordinal || it.ordinal == SHARE_MEDIA.WEIXIN_CIRCLE.ordinal)) {
                    if(throwable?.message!=null&&throwable.message!!.contains("2008")){
                        toast(UIUtils.getString(R.string.share_uninstall_wx_client))
                    }
                }
            }
        }
    }
}
