/*
 * Runs the news home screen: a tab strip paired with a view pager, one page per selected channel,
 * plus a search bar that shows a trending word. On start it restores the saved channel selection
 * as JSON from SPUtils and builds tabs and pages from it. It then asks the view model for the
 * server channel list and a hot word. The channel reply either seeds the selection on first run,
 * with a "推荐" tab in front, or prunes selected channels the server no longer lists. titleList,
 * fragmentList and mSelectedChannels are kept parallel by index, and every channel-dialog callback
 * edits all three at the same position, refreshes adapter and tabs, then saves the selection.
 */
package com.fenvoza.znewsclient.module.news.fragment

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.jzvd.Jzvd
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.entity.ChannelListBean
import com.fenvoza.znewsclient.entity.HotWordListBean
import com.fenvoza.znewsclient.module.main.ViewPageAdapter
import com.fenvoza.znewsclient.module.news.drag.ChannelDialogFragment
import com.fenvoza.znewsclient.module.news.drag.OnChannelListener
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.module.video.fragment.VideoListFragment
import com.fenvoza.znewsclient.page.BaseVMFragment
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.zvmodule.ext.goToPage
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.android.synthetic.main.fragment_news.*
import kotlinx.android.synthetic.main.layout_tab_item.view.*

class NewsFragment : BaseVMFragment<HomeInfoVModel>(), OnChannelListener {
    // Tab titles, index-aligned with fragmentList and mSelectedChannels; both this and
    // fragmentList are handed to the adapter, and every edit is followed by notifyDataSetChanged.
    private val titleList = ArrayList<String>()
    private val fragmentList = ArrayList<Fragment>()
    private val mSelectedChannels = ArrayList<ChannelBean>()
    // Full server channel list, replaced on each channel reply and passed to the channel dialog
    // next to the selection.
    private var mAllChannels = ArrayList<ChannelBean>()
    // Assigned only in initViewpager; the pruning branch and the dialog callbacks call
    // notifyDataSetChanged on it, so they rely on the pager having been built first.
    private lateinit var viewPageAdapter: ViewPageAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun initView() {
        //初始化状态栏
        ImmersionBar.with(this).statusBarView(requireView().statusBar)
            .statusBarDarkFont(true, 0.2f).init()

        // The stored string may parse to null, hence the null-safe run below.
        val selectJsonList = Gson().fromJson<ArrayList<ChannelBean>>(
            SPUtils.selectChannels,
            object : TypeToken<List<ChannelBean>>() {}.type
        )
        selectJsonList?.run {
            if (this.isNotEmpty()) {
                mSelectedChannels.addAll(selectJsonList)
            }
        }

        // Both branches fetch channels; with a saved selection the pager is built at once so tabs
        // appear before the network answers, and the reply is then only used for pruning.
        if (mSelectedChannels.isEmpty()) {
            mViewModel.getChannel()
        } else {
            initViewpager(mSelectedChannels)
            mViewModel.getChannel()
        }
        requestHot()
    }

    override fun createObserver() {
        mViewModel.run {

            // On success the site id is stored and mAllChannels is refilled before the selection
            // is touched.
            mChannelsResult.observe(this@NewsFragment, Observer<ViewState<ChannelListBean>> { state ->
                this@NewsFragment.onSResult(state, {
                    SPUtils.siteId = it.siteId
                    mAllChannels.apply {
                        clear()
                        addAll(it.list)
                    }
                    // First run: "推荐" is inserted into the reply list after it was copied into
                    // mAllChannels, so mAllChannels never holds the recommend entry. Example:
                    // server [A, B] gives a selection of [推荐, A, B] and three tabs.
                    if (mSelectedChannels.isEmpty()) {
                        initViewpager(it.list.run {
                            add(0, ChannelBean("推荐"))
                            val selectJson = Gson().toJson(this)
                            SPUtils.selectChannels = selectJson

                            // The selection is filled from the freshly saved JSON, so it holds
                            // parsed copies rather than the reply's own objects; run then returns
                            // mSelectedChannels to initViewpager.
                            val selectJsonList =
                                Gson().fromJson<ArrayList<ChannelBean>>(
                                    SPUtils.selectChannels,
                                    object : TypeToken<List<ChannelBean>>() {}.type
                                )
                            if (!selectJsonList.isNullOrEmpty()) {
                                mSelectedChannels.addAll(selectJsonList)
                            }
                            mSelectedChannels
                        })

                    } else {
                        //判断差异
                        mSelectedChannels.run {
                            // Walks the selection, skipping "推荐", and drops any channel whose
                            // catalogId is missing from the reply, removing index i from all three
                            // parallel lists. The i-- then i++ keeps i on the item that shifted
                            // into the slot. Example: selection [推荐, A, B, C], reply [A, C]: B
                            // goes at i=2, C moves to 2 and is checked next.
                            var isUpdate = false
                            var i = 0
                            while (i < size) {
                                if (get(i).catalogName == "推荐") {
                                    i++
                                    continue
                                }
                                var isNotFound = true
                                for (y in 0 until it.list.size) {
                                    if (get(i).catalogId == it.list[y].catalogId) {
                                        isNotFound = false
                                        break
                                    }
                                }
                                if (isNotFound) {
                                    isUpdate = true
                                    removeAt(i)
                                    titleList.removeAt(i)
                                    fragmentList.removeAt(i)
                                    i--
                                }
                                i++
                            }
                            // Persists and redraws only when at least one channel was removed.
                            if (isUpdate) {
                                val selectJson = Gson().toJson(mSelectedChannels)
                                SPUtils.selectChannels = selectJson
                                viewPageAdapter.notifyDataSetChanged()
                                tabNotifyDataSetChanged()
                            }
                        }
                    }
                }, {

                })
            })

            mHotWordResult.observe(this@NewsFragment, Observer<ViewState<HotWordListBean>> { state ->
                this@NewsFragment.onResult(state, {
                    // Shows only the first word, behind the same prefix that the search click
                    // later strips off.
                    if (it.total > 0) {
                        it.data?.run {
                            if (this.isNotEmpty()) {
                                tvHotSearch.text = "大家都在搜: ${this[0].word}"
                            }
                        }
                    }
                }, {

                })
            })

        }

    }

    private fun requestHot() {
        mViewModel.hotWord()
    }


    // Rebuilds every tab from titleList in the unselected colour; the highlight comes back only
    // through the selection listener.
    private fun tabNotifyDataSetChanged() {
        tabLayout.removeAllTabs()
        for (i in titleList.indices) {
            val tab = tabLayout.newTab()
            val view = View.inflate(context, R.layout.layout_tab_item, null)
            view.tv.text = titleList[i]
            view.tv.textColor(R.color.color_8C8C8C)
            tab.customView = view
            tabLayout.addTab(tab)
        }
    }

    // Appends to titleList and fragmentList without clearing and adds another tab listener, so it
    // runs once per view: at initView with a saved selection, otherwise from the first channel
    // reply.
    private fun initViewpager(list: List<ChannelBean>) {
        for (i in list.indices) {
            titleList.add(list[i].catalogName)
        }
        for (i in titleList.indices) {
            val tab = tabLayout.newTab()
            val view = View.inflate(context, R.layout.layout_tab_item, null)
            view.tv.text = titleList[i]
            view.tv.textColor(R.color.color_8C8C8C)
            // The pager starts on page 0, so the first tab is pre-styled as selected.
            if (i == 0) {
                view.tv.textColor(R.color.color_262626)
                view.tv.size(R.dimen.txt_17)
            }
            tab.customView = view
            tabLayout.addTab(tab)
            // Page type rule: "推荐" gets RecommendFragment, contentType "Video" with alias "dsp"
            // gets ShortCutFragment, other Video gets VideoListFragment, and everything else gets
            // NormalFragment.
            if (titleList[i] == "推荐") {
                fragmentList.add(RecommendFragment())
            } else {
                if (list[i].contentType == "Video") {
                    if ("dsp" == list[i].alias) {
                        fragmentList.add(
                            ShortCutFragment.newInstance(
                                list[i]
                            )
                        )
                    } else {
                        fragmentList.add(
                            VideoListFragment.newInstance(
                                list[i]
                            )
                        )
                    }

                } else {
                    fragmentList.add(
                        NormalFragment.newInstance(
                            list[i]
                        )
                    )
                }
            }
        }
        viewPageAdapter = ViewPageAdapter(childFragmentManager, fragmentList, titleList)
        viewPager.adapter = viewPageAdapter
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Jumps to the page without the scroll animation, then applies the selected colour
                // and size.
                viewPager.setCurrentItem(tab.position, false)
                tab.customView?.run {
                    this.tv?.textColor(R.color.color_262626)
                }
                tab.customView?.run {
                    this.tv?.size(R.dimen.txt_17)
                }
            }

            // Resets the tab that lost selection to the normal colour and size.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.run {
                    this.tv?.textColor(R.color.color_8C8C8C)
                }
                tab.customView?.run {
                    this.tv?.size(R.dimen.txt_16)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Swipes drive the tab strip; selecting the tab then calls setCurrentItem with the page
        // already shown.
        viewPager.pageChange {
            this.onPageSelected { position ->
                tabLayout.setScrollPosition(position, 0f, true)
                tabLayout.getTabAt(position)?.select()
            }
        }
    }


    override fun addListener() {
        // Both views share one handler, and `it` is the clicked view's id.
        onClick(llSearch, llHomeMenu) {
            when (it) {
                R.id.llHomeMenu -> {
                    // The dialog gets the live selection and the full list, and its moves come
                    // back through the OnChannelListener methods below.
                    val dialogFragment = ChannelDialogFragment.newInstance(
                        mSelectedChannels,
                        mAllChannels
                    )
                    dialogFragment.setOnChannelListener(this@NewsFragment)
                    dialogFragment.show(childFragmentManager, "CHANNEL")
                    dialogFragment.setOnDismissListener(DialogInterface.OnDismissListener {

                    })

                }
                R.id.llSearch -> {
                    // An exact prefix with no word opens search empty; otherwise the prefix is
                    // stripped and trimmed, so "大家都在搜: abc" passes "abc" as "word".
                    if (tvHotSearch.text.toString() == "大家都在搜:") {
                        goToPage<SearchResultActivity>()
                    } else {
                        goToPage<SearchResultActivity>(arrayOf(
                            "word" to tvHotSearch.text.toString().replace("大家都在搜:", "").trim()
                        ))
                    }

                }
            }
        }
    }

    // Reorders all three lists, rebuilds tabs, refreshes the pager and saves the new order.
    override fun onItemMove(starPos: Int, endPos: Int) {
        listMove(mSelectedChannels, starPos, endPos)
        tabNotifyDataSetChanged()
        viewPageAdapter.notifyDataSetChanged()
        val selectJson = Gson().toJson(mSelectedChannels)
        SPUtils.selectChannels = selectJson
    }

    override fun onMoveToMyChannel(starPos: Int, endPos: Int, channel: ChannelBean) {
        // The title, channel and new fragment are all inserted at endPos.
        titleList.add(endPos, channel.catalogName)
        mSelectedChannels.add(endPos, channel)
        // Uses the same page type rule as initViewpager, so a channel gets the same fragment kind
        // whichever path creates it.
        if (channel.catalogName == "推荐") {
            fragmentList.add(endPos, RecommendFragment())
        } else {
            if (channel.contentType == "Video") {
                if ("dsp" == channel.alias) {
                    fragmentList.add(
                        endPos,
                        ShortCutFragment.newInstance(
                            channel
                        )
                    )
                } else {
                    fragmentList.add(
                        endPos,
                        VideoListFragment.newInstance(
                            channel
                        )
                    )
                }
            } else {
                fragmentList.add(endPos, NormalFragment.newInstance(channel))
            }
        }
        viewPageAdapter.notifyDataSetChanged()
        tabNotifyDataSetChanged()
        val selectJson = Gson().toJson(mSelectedChannels)
        SPUtils.selectChannels = selectJson
    }

    // Removes index starPos from all three lists together so their indices stay aligned.
    override fun onMoveToOtherChannel(starPos: Int, endPos: Int) {
        titleList.removeAt(starPos)
        fragmentList.removeAt(starPos)
        mSelectedChannels.removeAt(starPos)
        viewPageAdapter.notifyDataSetChanged()
        tabNotifyDataSetChanged()
        val selectJson = Gson().toJson(mSelectedChannels)
        SPUtils.selectChannels = selectJson
    }

    // Takes the channel and its fragment before removing, then inserts at endPos, which indexes
    // the list after removal. Example: [推荐, A, B, C] moving 1 to 3 gives [推荐, B, C, A]. The title
    // is rebuilt from catalogName.
    private fun listMove(datas: MutableList<ChannelBean>, starPos: Int, endPos: Int) {
        val startObject = datas[starPos]
        val startFragmentObject = fragmentList[starPos]
        datas.removeAt(starPos)
        titleList.removeAt(starPos)
        fragmentList.removeAt(starPos)
        datas.add(endPos, startObject)
        titleList.add(endPos, startObject.catalogName)
        fragmentList.add(endPos, startFragmentObject)
    }

    // Pauses any playing Jzvd video when the screen leaves the foreground.
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }
}
