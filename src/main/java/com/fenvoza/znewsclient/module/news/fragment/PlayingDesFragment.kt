/*
 * Shows a live item's column name and description as two styled lines, each a fixed label followed
 * by its content. newInstance stores both strings in the arguments bundle. initView reads them
 * back, puts in a placeholder when either is empty, and passes each label and content pair to
 * getDes to build the styled text.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.page.BaseFragment
import com.fenvoza.zvmodule.util.UIUtils

class PlayingDesFragment : BaseFragment() {

    /**
     * Both fields default to empty, so a missing argument or a null string falls through to the
     * placeholder text in initView.
     */
    private var catalogName: String = ""
    private var des: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_playing_des
    }

    override fun initView() {
        arguments?.let {
            catalogName = it.getString(CATALOG) ?: ""
            des = it.getString(DES) ?: ""
        }
        val txtColumn = requireView().findViewById<TextView>(R.id.txtColumn)
        // A blank catalog name and a blank description both show the same placeholder, so neither
        // line is ever empty after its label.
        txtColumn.text = this.getDes("所属栏目:", if (catalogName.isEmpty()) "暂无" else catalogName)
        val txtDes = requireView().findViewById<TextView>(R.id.txtDes)
        txtDes.text = this.getDes("直播简介:", if (des.isNotEmpty()) des else "暂无")
    }

    override fun addListener() {
    }


    /**
     * Colours the label with color_454545 and the content with color_666666, both at 16dp, because
     * AbsoluteSizeSpan's second argument marks the size as density-independent. Example: a
     * 5-character label with content "abc" gives spans 0..5 on the label and 5..8 on the content.
     */
    private fun getDes(noticeStr: String, content: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(noticeStr)
        builder.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.color_454545)), 0, noticeStr.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(AbsoluteSizeSpan(16, true), 0, noticeStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Appending after the label spans are set keeps them on 0..noticeStr.length, and the
        // content spans then start at that same index.
        builder.append(content)
        builder.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.color_666666)), noticeStr.length,
            builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        builder.setSpan(AbsoluteSizeSpan(16, true), noticeStr.length, builder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    companion object {
        private const val CATALOG = "catalog"
        private const val DES = "des"

        fun newInstance(catalog: String, des: String): PlayingDesFragment {
            val fragment = PlayingDesFragment()
            val marks = Bundle()
            // The strings are stored as Serializable values, and initView reads them back with
            // getString as String.
            marks.putSerializable(CATALOG, catalog)
            marks.putSerializable(DES, des)
            fragment.arguments = marks
            return fragment
        }
    }
}
