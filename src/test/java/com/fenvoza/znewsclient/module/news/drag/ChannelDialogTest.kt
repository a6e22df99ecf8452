/*
 * Drives the home screen's channel dialog end to end against the rule's routed channel fixture. It
 * opens the dialog from the home menu, enters edit mode, deletes one channel and drags another,
 * then saves. It reopens the dialog to add the deleted channel back and checks the tab strip, the
 * pager fragments' arguments and a freshly built home activity. The helpers open the dialog and
 * force the grid through measure and layout, so that view holders exist at the adapter positions
 * the test reads.
 */
package com.fenvoza.znewsclient.module.news.drag

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.module.main.HXHomeActivity
import com.fenvoza.znewsclient.module.main.ViewPageAdapter
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelDialogTest {
    @get:Rule
    val rule = ConfiguredServer()

    @Test
    fun removeReorderAndAddChannelsMoveTheHomeTabsAndSurviveARestart() {
        rule.route("/", rule.fixture("channels.json"))
        val controller = Robolectric.buildActivity(HXHomeActivity::class.java).setup()
        val home = controller.get()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // Waits until the channel list has been fetched and applied to the tab strip, before the
        // dialog reads the channels.
        waitUntil { tabs.tabCount > 1 }

        var dialog = open(home)
        var list = dialog.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // 标题行滚出屏幕后进入编辑：推荐 仍不显示删除，其他频道显示
        (list.layoutManager as GridLayoutManager).scrollToPositionWithOffset(1, 0)
        // A 150 px tall layout after scrolling past the header leaves child 0 as 推荐 and child 1 as
        // the next channel, which are the two rows the visibility check reads.
        layout(list, 150)
        dialog.requireView().findViewById<View>(R.id.txtRight).performClick()
        assertEquals("保存", dialog.requireView().findViewById<TextView>(R.id.txtRight).text)
        // In edit mode 推荐 keeps its delete icon INVISIBLE while an ordinary channel shows it.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), (0..1).map { list.getChildAt(it).findViewById<View>(R.id.ivDelete).visibility })
        list.scrollToPosition(0)
        // Lays out again at full height after scrolling back, so positions 2 to 4 have holders for
        // the delete and the move.
        layout(list)
        // 位置 0 是“我的频道”标题，1 是推荐：删除“视频”(3)，再把“要闻”(2) 拖到“图片”(4)
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        // Re-lays out so the holders match the shifted positions after the delete.
        layout(list)
        // After the delete the rows are header, 推荐, 要闻, 短视频, 图片, 本地. Moving position 2 onto 4
        // gives 推荐, 短视频, 图片, 要闻, 本地. Calling onMove directly stands in for a touch drag, and the
        // tabs already follow before the save.
        ItemDragHelperCallBack(dialog).onMove(list, list.findViewHolderForAdapterPosition(2)!!, list.findViewHolderForAdapterPosition(4)!!)
        assertEquals(listOf("推荐", "短视频", "图片", "要闻", "本地"), titles(tabs))
        // Tapping 保存 again leaves edit mode, and the restart check at the end expects this order
        // to be kept.
        dialog.requireView().findViewById<View>(R.id.txtRight).performClick()

        dialog = open(home)
        list = dialog.requireView().findViewById(R.id.recyclerView)
        // Positions 1 to 5 hold the five kept channels, and the deleted 视频 is now offered at
        // position 7 with a + prefix; clicking it appends it as the last tab.
        list.findViewHolderForAdapterPosition(7)!!.itemView.findViewById<TextView>(R.id.tvChannel).apply {
            assertEquals("+ 视频", text)
            performClick()
        }
        val expected = listOf("推荐", "短视频", "图片", "要闻", "本地", "视频")
        assertEquals(expected, titles(tabs))
        val pages = home.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPageAdapter
        // Pager page 0 is left out. Each later page carries its ChannelBean under "channel", and
        // its catalogName must follow the tab order.
        assertEquals(expected.drop(1), (1 until pages.count).map { (pages.getItem(it).arguments!!.getSerializable("channel") as ChannelBean).catalogName })

        // The route still serves the same channel fixture, so the edited order has to outlast this
        // activity to show up in the rebuilt one.
        controller.pause().stop().destroy()
        val again = Robolectric.buildActivity(HXHomeActivity::class.java).setup().get()
        assertEquals(expected, titles(again.findViewById(R.id.tabLayout)))
    }

    private fun open(home: HXHomeActivity): ChannelDialogFragment {
        // Idling the main looper lets the dialog fragment attach, so it can be found by the
        // "CHANNEL" tag.
        home.findViewById<View>(R.id.llHomeMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = home.supportFragmentManager.findFragmentByTag("CHANNEL") as ChannelDialogFragment
        layout(dialog.requireView().findViewById(R.id.recyclerView))
        return dialog
    }

    private fun layout(list: RecyclerView, height: Int = 1920) {
        // Uses an exact 1080 px width and the given height, 1920 by default, so the grid lays out
        // its visible cells.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
    }

    /**
     * Reads the TextView with id tv inside each tab's custom view; a tab without a custom view
     * would throw here.
     */
    private fun titles(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv).text.toString() }
}
