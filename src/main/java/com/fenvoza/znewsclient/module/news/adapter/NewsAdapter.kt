/*
 * Binds a mixed list of NewsBean rows to seven row layouts, one for each item type, where each row
 * has a swipe menu holding a remove button. The init block pairs each type constant with its
 * layout. convert then switches on the holder's view type and fills that layout's views from the
 * bean, reading the two flags set by setEditModel and setLikeModel. Each row's remove button and
 * content area pass the row's data index to the callbacks in mListener, which callers install
 * through the listener block. Both flags are read only while a row binds, so a change reaches only
 * rows that bind afterwards.
 */
package com.fenvoza.znewsclient.module.news.adapter

import android.text.Spannable
import android.text.SpannableString
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.NewsBean
import com.fenvoza.znewsclient.util.TimeUtils
import com.fenvoza.znewsclient.util.ext.hostPre
import com.fenvoza.znewsclient.util.ext.loadCenterCrop
import com.fenvoza.znewsclient.widget.MyImageSpan
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_news_audio.view.*
import kotlinx.android.synthetic.main.item_news_column.view.*
import kotlinx.android.synthetic.main.item_news_image.view.*
import kotlinx.android.synthetic.main.item_news_image_text.view.*
import kotlinx.android.synthetic.main.item_news_video.view.*
import kotlinx.android.synthetic.main.item_news_video_group.view.*
import kotlinx.android.synthetic.main.item_video_watching_list.view.*

class NewsAdapter(data: MutableList<NewsBean>) : BaseMultiItemQuickAdapter<NewsBean, BaseViewHolder>(data) {

    // Passed to each row's setSwipeEnable during binding, so only while it is true can a row be
    // swiped open to show its remove button.
    private var isEditModel = false
    // Chooses the remove button's text in every row type: true gives the cancel-like text and
    // false gives the cancel-favorite text.
    private var isLike = false

    // The when in convert has one branch for each of these seven types, and each branch uses view
    // ids from the layout registered here. A type constant and its layout therefore have to change
    // together with their branch.
    init {
        addItemType(NewsBean.TYPE_ARTICLE, R.layout.item_news_image_text)
        addItemType(NewsBean.TYPE_IMAGE, R.layout.item_news_image)
        addItemType(NewsBean.TYPE_VIDEO, R.layout.item_news_video)
        addItemType(NewsBean.TYPE_COLUMN, R.layout.item_news_column)
        addItemType(NewsBean.TYPE_PLAYING, R.layout.item_video_watching_list)
        addItemType(NewsBean.TYPE_AUDIO, R.layout.item_news_audio)
        addItemType(NewsBean.TYPE_VIDEOGROUP, R.layout.item_news_video_group)
        notifyDataSetChanged()
    }

    // This only stores the flag and triggers no refresh. Rows already on screen keep their old
    // swipe setting until they bind again.
    fun setEditModel(isEdit: Boolean) {
        isEditModel = isEdit
    }

    // Like setEditModel, this only stores the flag. Button texts already on screen change only
    // when their rows bind again.
    fun setLikeModel(isLike: Boolean) {
        this.isLike = isLike
    }

    // Runs once each time a row binds. It sets every view the row's type uses from this bean, then
    // sets new click handlers that hold this bind's position. Because of that, a row reused for
    // another bean reports the new index.
    override fun convert(helper: BaseViewHolder, bean: NewsBean) {
        // data position, not counting the header views
        val position = if (headerLayout != null) {
            // The position handed to the listeners is the index into the data list, not the
            // adapter position. The header layout is one row however many views it holds, so
            // headerLayoutCount is taken off. It is captured when the row binds, so it holds
            // until the row binds again.
            helper.layoutPosition - headerLayoutCount
        } else {
            helper.layoutPosition
        }
        // The view type is the one the superclass took from the bean for this holder, so the
        // branch chosen always matches the layout inflated for it.
        when (helper.itemViewType) {
            NewsBean.TYPE_ARTICLE -> {
                helper.itemView.apply {
                    // topFlag must parse as a Long. Only a value above zero marks the row as
                    // pinned. For example, "3" adds the icon, while "0", null or "" show the plain
                    // title.
                    if (!bean.topFlag.isNullOrEmpty() && bean.topFlag!!.toLong() > 0) {
                        // Two spaces go before the title. The span below replaces only the first
                        // of them with the icon, and the second one stays as a gap. For "News" the
                        // text is "  News", and the span covers index 0 to 1.
                        val spannableString = SpannableString("  ${bean.title}")
                        // 设置要替换的 ImageSpan
                        val icon = MyImageSpan(mContext, R.mipmap.ic_toutiao)
                        spannableString.setSpan(icon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        tvITTitle.text = spannableString
                    } else {
                        tvITTitle.text = bean.title
                    }

                    // The logo view is hidden when there is no logo or when logoFile is exactly
                    // this one base address, which is treated the same as having no picture.
                    if (bean.logoFile.isNullOrEmpty() || bean.logoFile == "https://json.news.example/") {
                        ivITLogo.gone()
                    } else {
                        ivITLogo.visible()
                    }
                    // The image is still loaded even when the view was hidden just above. A null
                    // or empty logoFile gives the placeholder drawable, and any other value goes
                    // through hostPre first.
                    ivITLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    if (isLike) btnDel.text = "取消点赞" else btnDel.text = "取消收藏"
                    menuLayout.setSwipeEnable(isEditModel)
                    // The lambda captures the position computed for this bind, so the delete
                    // callback gets the data-list index and not the adapter position.
                    btnDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    // Only article rows catch exceptions thrown by the item-click callback and
                    // print them. In every other row type, an exception from the callback is not
                    // caught here.
                    lContent.click {
                        try {
                            mListener?.mItemClickAction?.invoke(position)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                    if (!bean.tag.isNullOrEmpty()) {
                        tvITLabelOne.gone()
                        tvITLabelTwo.gone()
                        // At most one leading comma is removed before splitting. For example,
                        // ",a,b" gives ["a","b"], and "a,b,c" gives ["a","b","c"], where only the
                        // first two entries are ever shown.
                        val tagArray = bean.tag!!.let {
                            var tag = it
                            // substring(0, 1) cannot go out of range here, because the
                            // isNullOrEmpty check above ensures the tag has at least one
                            // character.
                            if (tag.substring(0, 1) == ",") {
                                tag = bean.tag!!.substring(1, bean.tag!!.length)
                            }
                            tag.split(",")
                        }
                        if (tagArray.isNotEmpty()) {
                            // Both labels were hidden above, so an empty or missing entry, as
                            // from "a,,b" or "a", leaves that label hidden.
                            if (!tagArray[0].isNullOrEmpty()) {
                                tvITLabelOne.text = tagArray[0]
                                tvITLabelOne.visible()
                            }
                        }
                        if (tagArray.size >= 2) {
                            if (!tagArray[1].isNullOrEmpty()) {
                                tvITLabelTwo.text = tagArray[1]
                                tvITLabelTwo.visible()
                            }
                        }
                    } else {
                        tvITLabelOne.gone()
                        tvITLabelTwo.gone()
                    }

                    // With no time, the label is made invisible and no parsing runs. Otherwise the
                    // string is turned into a date by StrDateToDate and shown through
                    // formatFriendly.
                    if (bean.time.isNullOrEmpty()) {
                        tvITAddTime.invisible()
                    } else {
                        tvITAddTime.visible()
                        tvITAddTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))
                    }
                }
            }

            // Image rows share the article steps for the title, logo, buttons, tags and time, but
            // without the pinned icon or the hiding of the logo view. A click here is not wrapped
            // in try/catch.
            NewsBean.TYPE_IMAGE -> {
                helper.itemView.apply {
                    tvITitle.text = bean.title
                    ivILogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    if (isLike) btnImageDel.text = "取消点赞" else btnImageDel.text = "取消收藏"
                    menuImageLayout.setSwipeEnable(isEditModel)
                    btnImageDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    lImageContent.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }

                    // The add-time label follows the same rule as in article rows: it is invisible
                    // when time is null or empty, and otherwise it shows the date parsed from that
                    // text.
                    if (bean.time.isNullOrEmpty()) {
                        tvAddTime.invisible()
                    } else {
                        tvAddTime.visible()
                        tvAddTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))
                    }

                    // The tags are parsed exactly as in article rows: one leading comma is
                    // dropped, the text is split on commas, and at most two non-empty labels
                    // become visible.
                    if (!bean.tag.isNullOrEmpty()) {
                        tvImageLabelOne.gone()
                        tvImageLabelTwo.gone()
                        val tagArray = bean.tag!!.let {
                            var tag = it
                            if (tag.substring(0, 1) == ",") {
                                tag = bean.tag!!.substring(1, bean.tag!!.length)
                            }
                            tag.split(",")
                        }
                        if (tagArray.isNotEmpty()) {
                            if (!tagArray[0].isNullOrEmpty()) {
                                tvImageLabelOne.text = tagArray[0]
                                tvImageLabelOne.visible()
                            }
                        }
                        if (tagArray.size >= 2) {
                            if (!tagArray[1].isNullOrEmpty()) {
                                tvImageLabelTwo.text = tagArray[1]
                                tvImageLabelTwo.visible()
                            }
                        }
                    } else {
                        tvImageLabelOne.gone()
                        tvImageLabelTwo.gone()
                    }
                }
            }

            // Video rows fill the picture, title, buttons, two tag labels and time in the same way
            // as image rows. The only difference is the view ids from the video layout.
            NewsBean.TYPE_VIDEO -> {
                helper.itemView.apply {
                    ivVVideo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    tvVTitle.text = bean.title
                    if (isLike) btnVideoDel.text = "取消点赞" else btnVideoDel.text = "取消收藏"
                    menuVLayout.setSwipeEnable(isEditModel)
                    btnVideoDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    lVideoContent.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }
                    // Both labels are hidden first, so a label stays hidden when its split entry
                    // is empty or missing, for example the second label for the tag "a".
                    if (!bean.tag.isNullOrEmpty()) {
                        tvVLabelOne.gone()
                        tvVLabelTwo.gone()
                        val tagArray = bean.tag!!.let {
                            var tag = it
                            if (tag.substring(0, 1) == ",") {
                                tag = bean.tag!!.substring(1, bean.tag!!.length)
                            }
                            tag.split(",")
                        }
                        if (tagArray.isNotEmpty()) {
                            if (!tagArray[0].isNullOrEmpty()) {
                                tvVLabelOne.text = tagArray[0]
                                tvVLabelOne.visible()
                            }
                        }
                        if (tagArray.size >= 2) {
                            if (!tagArray[1].isNullOrEmpty()) {
                                tvVLabelTwo.text = tagArray[1]
                                tvVLabelTwo.visible()
                            }
                        }
                    } else {
                        tvVLabelOne.gone()
                        tvVLabelTwo.gone()
                    }

                    if (bean.time.isNullOrEmpty()) {
                        tvVAddTime.invisible()
                    } else {
                        tvVAddTime.visible()
                        tvVAddTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))
                    }
                }
            }
            // Column rows set only the title, the picture, the remove button and the click area.
            // They have no tags, time or pinned icon.
            NewsBean.TYPE_COLUMN -> {
                helper.itemView.apply {
                    tvCTitle.text = bean.title
                    ivCLogo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    if (isLike) btnColumnDel.text = "取消点赞" else btnColumnDel.text = "取消收藏"
                    menuCLayout.setSwipeEnable(isEditModel)
                    btnColumnDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    flColumn.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }
                }
            }

            // Rows for what is being watched show catalogName as their tag text in place of the
            // comma-split tags, and they add a status label based on interviewStatus.
            NewsBean.TYPE_PLAYING -> {
                helper.itemView.apply {
                    tvPTitle.text = bean.title
                    ivVideo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    txtTag.text = bean.catalogName
                    menuPLayout.setSwipeEnable(isEditModel)
                    // The delete handler is set here before the button text, and the order makes
                    // no difference, because both steps run on every bind.
                    btnPDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    if (isLike) btnPDel.text = "取消点赞" else btnPDel.text = "取消收藏"
                    lPLayout.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }
                    // The status is read as a string. "1", null or "" show not-started, and "2"
                    // shows in-progress. Any other value, such as "3" or "x", falls through to
                    // ended.
                    if ("1" == bean.interviewStatus || bean.interviewStatus.isNullOrEmpty()) {
                        txtPlayState.text = "未开始"
                    } else if ("2" == bean.interviewStatus) {
                        txtPlayState.text = "进行中"
                    } else {
                        txtPlayState.text = "已结束"
                    }
                    // As in the other types, a missing time leaves the label invisible and shows
                    // no time text.
                    if (bean.time.isNullOrEmpty()) {
                        txtPTime.invisible()
                    } else {
                        txtPTime.visible()
                        txtPTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))
                    }
                }
            }
            // Audio rows follow the article steps, including the pinned icon for a positive
            // topFlag. However, the logo view is never hidden, and a click is not wrapped in
            // try/catch.
            NewsBean.TYPE_AUDIO -> {
                helper.itemView.apply {
                    if (!bean.topFlag.isNullOrEmpty() && bean.topFlag!!.toLong() > 0) {
                        val spannableString = SpannableString("  ${bean.title}")
                        // 设置要替换的 ImageSpan
                        val icon = MyImageSpan(mContext, R.mipmap.ic_toutiao)
                        spannableString.setSpan(icon, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        tvAudioTTitle.text = spannableString
                    } else {
                        tvAudioTTitle.text = bean.title
                    }

                    ivAudioLogo.loadCenterCrop(
                        if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre()
                    )
                    if (isLike) btnAudioDel.text = "取消点赞" else btnAudioDel.text = "取消收藏"
                    menuAudioLayout.setSwipeEnable(isEditModel)
                    btnAudioDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    lAudioContent.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }

                    // The audio tag labels use the same parsing as the other types, so only the
                    // first two comma-separated entries can appear.
                    if (!bean.tag.isNullOrEmpty()) {
                        tvAudioLabelOne.gone()
                        tvAudioLabelTwo.gone()
                        val tagArray = bean.tag!!.let {
                            var tag = it
                            if (tag.substring(0, 1) == ",") {
                                tag = bean.tag!!.substring(1, bean.tag!!.length)
                            }
                            tag.split(",")
                        }
                        if (tagArray.isNotEmpty()) {
                            if (!tagArray[0].isNullOrEmpty()) {
                                tvAudioLabelOne.text = tagArray[0]
                                tvAudioLabelOne.visible()
                            }
                        }
                        if (tagArray.size >= 2) {
                            if (!tagArray[1].isNullOrEmpty()) {
                                tvAudioLabelTwo.text = tagArray[1]
                                tvAudioLabelTwo.visible()
                            }
                        }
                    } else {
                        tvAudioLabelOne.gone()
                        tvAudioLabelTwo.gone()
                    }

                    if (bean.time.isNullOrEmpty()) {
                        tvAudioAddTime.invisible()
                    } else {
                        tvAudioAddTime.visible()
                        tvAudioAddTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))
                    }
                }
            }
            // Video group rows mirror video rows, with the same picture, title, button, tag and
            // time steps, on the views of their own layout.
            NewsBean.TYPE_VIDEOGROUP -> {
                helper.itemView.apply {
                    ivGVideo.loadCenterCrop(if (bean.logoFile.isNullOrEmpty()) R.drawable.ico_rect_pic_placeholder else bean.logoFile.hostPre())
                    tvGTitle.text = bean.title
                    if (isLike) btnGDel.text = "取消点赞" else btnGDel.text = "取消收藏"
                    menuGLayout.setSwipeEnable(isEditModel)
                    btnGDel.click {
                        mListener?.mDeleteAction?.invoke(position)
                    }
                    lGContent.click {
                        mListener?.mItemClickAction?.invoke(position)
                    }

                    // An empty entry from a tag such as "a,,b" leaves the second label hidden even
                    // though a third entry exists.
                    if (!bean.tag.isNullOrEmpty()) {
                        tvGLabelOne.gone()
                        tvGLabelTwo.gone()
                        val tagArray = bean.tag!!.let {
                            var tag = it
                            if (tag.substring(0, 1) == ",") {
                                tag = bean.tag!!.substring(1, bean.tag!!.length)
                            }
                            tag.split(",")
                        }
                        if (tagArray.isNotEmpty()) {
                            if (!tagArray[0].isNullOrEmpty()) {
                                tvGLabelOne.text = tagArray[0]
                                tvGLabelOne.visible()
                            }
                        }
                        if (tagArray.size >= 2) {
                            if (!tagArray[1].isNullOrEmpty()) {
                                tvGLabelTwo.text = tagArray[1]
                                tvGLabelTwo.visible()
                            }
                        }
                    } else {
                        tvGLabelOne.gone()
                        tvGLabelTwo.gone()
                    }

                    if (bean.time.isNullOrEmpty()) {
                        tvGAddTime.invisible()
                    } else {
                        tvGAddTime.visible()
                        tvGAddTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(bean.time))
                    }
                }
            }
        }
    }

    // This is null until listener is called. Every call into it uses safe calls, so taps before
    // then, or on an action that was never set, do nothing.
    var mListener: ListenerBuilder? = null

    // A new builder is made and set up on each call, and then it replaces the old one. This means
    // actions not set in the latest block become null again, for example adapter.listener {
    // onDelete { } } clears any item-click action.
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        val builder = ListenerBuilder()
        builder.listenerBuilder()
        mListener = builder
    }

    // This is an inner class, so it is tied to the adapter that made it. Each of its actions
    // starts as null and is set only by its matching method.
    inner class ListenerBuilder {
        /**
         * This is called with the data-list index of the row whose remove button was tapped.
         */
        internal var mDeleteAction: ((position: Int) -> Unit)? = null
        fun onDelete(action: (position: Int) -> Unit) {
            mDeleteAction = action
        }

        /**
         * This is called with the data-list index of the row whose content area was tapped.
         */
        internal var mItemClickAction: ((position: Int) -> Unit)? = null
        fun onItemClick(action: (position: Int) -> Unit) {
            mItemClickAction = action
        }
    }
}
