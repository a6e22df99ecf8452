/*
 * Shows a full-screen dialog listing an article's comments in pages of ten, loaded through
 * ArticleVModel. newInstance puts the article id into the arguments bundle. initView reads that id
 * and requests page 0, and each load-more request increments pageIndex and asks again. The
 * mCommentsResult observer fills the shared commentList that the adapter displays and decides
 * whether more pages remain. initView must run before any load-more, because it sets articleId and
 * creates the adapter.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.CommentBean
import com.fenvoza.znewsclient.module.comment.CommentAdapter
import com.fenvoza.znewsclient.module.news.view.MyLoadMoreView
import com.fenvoza.znewsclient.module.news.vmodel.ArticleVModel
import com.fenvoza.znewsclient.page.BaseVMDialogFragment
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.net.state.ViewState

class CommentDialogFragment : BaseVMDialogFragment<ArticleVModel>() {
    companion object{
        /**
         * Stores the id under the key "id", which initView reads back; a fragment built without
         * this method has no such argument.
         */
        fun newInstance(id:String) : CommentDialogFragment{
            val fragment=CommentDialogFragment()
            val bundle=Bundle()
            bundle.putString("id",id)
            fragment.arguments=bundle
            return fragment
        }
    }

    private lateinit var articleCommentAdapter: CommentAdapter
    val pageSize = 10
    var pageIndex = 0
    /**
     * Holds how many comments are loaded, which the observer compares with the server's total to
     * stop paging.
     */
    var currentCount = 0
    private val commentList = ArrayList<CommentBean>()
    private var articleId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.run { window!!.setWindowAnimations(R.style.dialogFragmentSlideAnim) }
        return inflater.inflate(R.layout.fragment_comment, null)
    }

    override fun initView() {
        ImmersionBar.with(this)
                .statusBarView(view!!.findViewById<View>(R.id.statusBar))
                .statusBarDarkFont(true, 0.2f)
                .init()
        // The !! throws if the "id" argument is missing, so no request is ever sent with an empty
        // id.
        articleId = arguments?.getString("id")!!
        initRecycle()
        getListData()
    }
    private fun initRecycle() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .vertical()
        articleCommentAdapter = CommentAdapter(
            commentList
        )
        articleCommentAdapter.setOnLoadMoreListener(object :
            BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The index advances before the request is sent; if that load fails, the observer
                // steps it back.
                pageIndex++
                getListData()
            }
        }, view!!.findViewById(R.id.recyclerView))

        articleCommentAdapter.setEmptyView(R.layout.pager_no_comment)
        val myLoadMoreView =
            MyLoadMoreView()
        articleCommentAdapter.setLoadMoreView(myLoadMoreView)
        articleCommentAdapter.setHeaderAndEmpty(true)
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = articleCommentAdapter
    }
    override fun onClick() {
        view!!.findViewById<ImageView>(R.id.ivBack).click {
            dismiss()
        }
    }

    override fun createObserver() {
        mViewModel.mCommentsResult.observe(this, Observer {
            // A failed load-more gives its page back, so the next one asks for the same page.
            if (pageIndex > 0 && (it is ViewState.Fail || it is ViewState.Error)) {
                pageIndex--
                articleCommentAdapter.loadMoreFail()
            }
            // The failure check above runs first, so pageIndex is already restored by the time a
            // success branch could read it.
            onResult(it) { data ->
                // the first page replaces the list, later pages append to it
                if (pageIndex == 0) {
                    commentList.clear()
                    commentList.addAll(data.data)
                } else commentList.addAll(data.data)
                articleCommentAdapter.notifyDataSetChanged()
                articleCommentAdapter.loadMoreComplete()
                currentCount = commentList.size
                // With a total of 25 and pages of 10, the list holds 20 after page 1, so loading
                // continues; after page 2 it holds 25, and loadMoreEnd stops further requests.
                if (currentCount >= data.total) {
                    articleCommentAdapter.loadMoreEnd()
                }
            }
        })
    }
    private fun getListData() {
        // pageIndex is zero-based, so the first request asks for page 0.
        mViewModel.getComment(articleId, pageIndex, pageSize)
    }
}
