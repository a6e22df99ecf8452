/*
 * Shows the comments of one content item, fetched in pages of pageSize starting at page 0. The id
 * arrives through newInstance, and initView loads page 0 only when that id is non-empty. The
 * adapter's load-more listener raises pageIndex and calls reload. The observer on mCommentsResult
 * steps pageIndex back on failure. On success it replaces the list for page 0, appends for later
 * pages, and ends load-more once the shown count reaches the reported total.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.CommentBean
import com.fenvoza.znewsclient.module.news.adapter.PlayingCommentAdapter
import com.fenvoza.znewsclient.module.news.view.MyLoadMoreView
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMFragment
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.znewsclient.util.ext.onResult

class PlayingCommentFragment : BaseVMFragment<ArticleVModel>() {
    private lateinit var commentAdapter: PlayingCommentAdapter
    /**
     * Total comment count reported by the latest successful page.
     */
    private var commentNum = 0
    /**
     * Number of comments currently held in mComments.
     */
    var currentCount = 0
    var pageIndex = 0
    private var contentId = ""
    val pageSize = 10
    private var mComments = ArrayList<CommentBean>()

    companion object {
        private const val CONTENT_ID = "id"
        fun newInstance(
            id: String
        ): PlayingCommentFragment {
            val args = Bundle()
            val fragment = PlayingCommentFragment()
            args.putString(CONTENT_ID, id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_playing_comment


    override fun initView() {
        // A missing id becomes an empty string, and then no comments are requested.
        contentId = arguments?.getString(CONTENT_ID) ?: ""

        //加载评论
        if (contentId.isNotEmpty()) {
            pageIndex = 0
            reload()
        }
        initRecycle()
    }

    private fun initRecycle() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.apply {
            // The adapter shares mComments, which the observer fills.
            commentAdapter = PlayingCommentAdapter(mComments)
            vertical().adapter = commentAdapter
            // Each load-more moves to the next page before requesting it.
            commentAdapter.setOnLoadMoreListener({
                pageIndex++
                reload()
            }, recyclerView)
            commentAdapter.setEmptyView(R.layout.pager_no_comment)
            commentAdapter.setLoadMoreView(MyLoadMoreView())
            commentAdapter.setHeaderAndEmpty(true)
        }

    }

    /**
     * Asks for the page at pageIndex, so callers set pageIndex first.
     */
    fun reload() {
        mViewModel.getComment(contentId, pageIndex, pageSize)
    }

    override fun createObserver() {
        mViewModel.mCommentsResult.observe(this, Observer {
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (pageIndex > 0 && (it is ViewState.Fail || it is ViewState.Error)) {
                pageIndex--
                commentAdapter.loadMoreFail()
            }
            onResult(it, {
                commentNum = it.total
                // Page 0 replaces the list and later pages append; a page with no data list adds
                // nothing.
                if (pageIndex == 0) {
                    mComments.clear()
                    mComments.addAll(it.data ?: ArrayList())
                } else {
                    mComments.addAll(it.data ?: ArrayList())
                }
                commentAdapter.notifyDataSetChanged()
                commentAdapter.loadMoreComplete()
                currentCount = mComments.size //评论数量
                // For example, with a total of 25 and pages of 10, pages 0, 1 and 2 bring the
                // count to 25, and load-more ends.
                if (currentCount >= it.total) {
                    commentAdapter.loadMoreEnd()
                }
            })
        })
    }

    override fun addListener() {
    }

}
