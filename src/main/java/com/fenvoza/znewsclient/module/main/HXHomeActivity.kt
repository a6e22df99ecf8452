/*
 * Runs the news home screen: a tab strip over a view pager with one page per selected channel,
 * plus a search bar showing a hot search word. Three lists, titleList, fragmentList and
 * mSelectedChannels, must stay index-aligned. Each channel-dialog callback edits all three at the
 * same index, refreshes the adapter and tabs, and saves the selection as JSON in SPUtils. On
 * start, saved channels are shown at once and the channel request runs in both cases. Its observer
 * either seeds an empty selection with a leading "推荐" entry or drops saved channels the response
 * no longer contains.
 */
package com.fenvoza.znewsclient.module.main

import android.content.Intent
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
import com.fenvoza.znewsclient.module.news.drag.ChannelDialogFragment
import com.fenvoza.znewsclient.module.news.drag.OnChannelListener
import com.fenvoza.znewsclient.module.news.fragment.NormalFragment
import com.fenvoza.znewsclient.module.news.fragment.RecommendFragment
import com.fenvoza.znewsclient.module.news.fragment.ShortCutFragment
import com.fenvoza.znewsclient.module.news.vmodel.HomeInfoVModel
import com.fenvoza.znewsclient.module.search.activity.SearchResultActivity
import com.fenvoza.znewsclient.module.video.fragment.VideoListFragment
import com.fenvoza.znewsclient.page.BaseVMActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.util.ext.onResult
import com.fenvoza.znewsclient.util.ext.onSResult
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.size
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.toBundle
import com.fenvoza.zvmodule.net.state.ViewState
import kotlinx.android.synthetic.main.activity_hx_news_home.*
import kotlinx.android.synthetic.main.layout_tab_item.view.*

class HXHomeActivity : BaseVMActivity<HomeInfoVModel>(), OnChannelListener {

    // Entry i of titleList, fragmentList and mSelectedChannels describe the same tab, and the
    // adapter holds the first two lists themselves.
    private val titleList:ArrayList<String> = ArrayList()
    val fragmentList: ArrayList<Fragment> = ArrayList()
    lateinit var viewPageAdapter: ViewPageAdapter
    private val mSelectedChannels: ArrayList<ChannelBean> = ArrayList()
    // Replaced on each successful channel response and handed to the channel dialog as the full
    // channel pool.
    private var mAllChannels: ArrayList<ChannelBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_hx_news_home
    }

    override fun initView() {
        ImmersionBar.with(this)
                .statusBarView(statusBar)
                .statusBarDarkFont(true, 0.2f)
                .init()
        // Gson returns null when SPUtils.selectChannels holds nothing, which is why the next check
        // covers null as well as empty.
        val selectJsonList = Gson().fromJson<ArrayList<ChannelBean>>(SPUtils.selectChannels, object : TypeToken<List<ChannelBean>>() {

        }.type)
        if (!selectJsonList.isNullOrEmpty()) {
            mSelectedChannels.addAll(selectJsonList)
        }
        // Without a saved selection the tabs wait for the channel response. With one, tabs appear
        // immediately and the response later prunes stale entries.
        if(mSelectedChannels.isEmpty()) {
            //没有可用频道
            mViewModel.getChannel()
        }else{
            /**
             * 有可用频道
             */
            initViewpager(mSelectedChannels)
            mViewModel.getChannel()
        }

        requestHot()
    }

    override fun createObserver() {
        mViewModel.apply {
            mChannelsResult.observe(this@HXHomeActivity, Observer <ViewState<ChannelListBean>>{
                this@HXHomeActivity.onSResult(it, onSuccess = {
                    SPUtils.siteId = it.siteId
                    mAllChannels.clear()
                    mAllChannels.addAll(it.list)
                    if (mSelectedChannels.isEmpty()) {
                        // The "推荐" entry goes into the response list after mAllChannels copied its
                        // elements, so the saved selection starts with it while mAllChannels does
                        // not contain it.
                        val selectJson = Gson().toJson(it.list.also { it.add(0, ChannelBean("推荐") )})
                        SPUtils.selectChannels = selectJson
                        // Reading the JSON back gives mSelectedChannels its own ChannelBean
                        // objects rather than the response's instances.
                        val selectJsonList = Gson().fromJson<ArrayList<ChannelBean>?>(SPUtils.selectChannels, object : TypeToken<List<ChannelBean>>() {

                        }.type)
                        if (!selectJsonList.isNullOrEmpty()) {
                            mSelectedChannels.addAll(selectJsonList)
                        }
                        initViewpager(mSelectedChannels)
                    } else {
                        var isUpdate=false
                        var i = 0
                        // A manual index is used so removals do not skip items. With [推荐, A, B, C]
                        // and a response of A and C, i=1 keeps A; at i=2 B is removed, and i--
                        // then i++ leaves i at 2, now pointing to C, which is kept.
                        while (i < mSelectedChannels.size) {
                            // "推荐" is never in the response list, so it is skipped rather than
                            // removed.
                            if("推荐"==mSelectedChannels[i].catalogName){
                                i++
                                continue
                            }
                            var isNotFound = true
                            for(j in 0 until it.list.size){
                                if(mSelectedChannels[i].catalogId==it.list[j].catalogId){
                                    isNotFound=false
                                    break
                                }
                            }
                            if(isNotFound){
                                mSelectedChannels.removeAt(i)
                                // Removing at the same i from all three lists keeps them aligned.
                                titleList.removeAt(i)
                                fragmentList.removeAt(i)
                                isUpdate=true
                                i--
                            }
                            i++
                        }
                        // Only a selection that actually lost channels is re-saved and redrawn.
                        if(isUpdate){
                            //已修改，更新显示频道
                            val selectJson = Gson().toJson(mSelectedChannels)
                            SPUtils.selectChannels = selectJson
                            viewPageAdapter.notifyDataSetChanged()
                            tabNotifyDataSetChanged()
                        }

                    }

                }, onError = {

                })
            })
            mHotWordResult.observe(this@HXHomeActivity, Observer<ViewState<HotWordListBean>> { it ->
                this@HXHomeActivity.onResult(it, onSuccess = {
                    if (it.total > 0&&!it.data.isNullOrEmpty()) {
                        // This prefix must match the text the search click compares and strips.
                        tvHotSearch.text = "大家都在搜: ${it.data[0].word}"
                    }
                }, onFail = {

                })
            })
        }
    }

    private fun requestHot() {
        mViewModel.hotWord()
    }

    /**
     * 更新tab
     */
    internal fun tabNotifyDataSetChanged() {
        // Rebuilds every tab from titleList with the unselected colour. It is needed after any
        // add, remove or reorder, because tabs are not edited one by one.
        tabLayout.removeAllTabs()
        for (i in 0 until titleList.size) {
            val tab = tabLayout.newTab()
            val view = View.inflate(this, R.layout.layout_tab_item, null)
            view.tv.text = titleList[i]
            view.tv.textColor(R.color.color_8C8C8C)
            tab.customView = view
            tabLayout.addTab(tab)
        }
    }

    /**
     * 初始化viewpager
     * @param list
     */
    internal fun initViewpager(list: List<ChannelBean>) {

       // This appends to titleList, so it relies on titleList being empty. Index i then matches
       // both titleList and list.
       for (channel in list){
           titleList.add(channel.catalogName)
       }
        for (i in 0 until titleList.size) {
            val tab = tabLayout.newTab()
            val view = View.inflate(this, R.layout.layout_tab_item, null)
            view.tv.text = titleList[i]
            view.tv.textColor(R.color.color_8C8C8C)
            if (i == 0) {
                view.tv.textColor(R.color.color_262626)
                view.tv.size(R.dimen.txt_17)
            }
            tab.customView = view
            tabLayout.addTab(tab)
            // A "推荐" title gives the recommend page. A "Video" content type gives ShortCutFragment
            // for alias "dsp" and VideoListFragment otherwise. Anything else gives NormalFragment.
            // onMoveToMyChannel repeats this rule, so both places must change together.
            when {
                "推荐"==titleList[i] -> {
                    fragmentList.add( RecommendFragment())
                }
                "Video" == list[i].contentType -> {
                    if("dsp"==list[i].alias){
                        fragmentList.add(ShortCutFragment.newInstance( list[i]))
                    }else{
                        fragmentList.add(VideoListFragment.newInstance( list[i]))
                    }
                }
                else -> {
                    fragmentList.add( NormalFragment.newInstance( list[i]))
                }
            }
        }
        //设置viewpager
        viewPageAdapter= ViewPageAdapter(supportFragmentManager, fragmentList, titleList)
        viewPager.adapter = viewPageAdapter
        // A tab selection moves the pager without animation and switches the title between the
        // selected style (colour 262626, size 17) and the unselected style (colour 8C8C8C, size
        // 16).
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position, false)
                tab.customView?.tv?.textColor(R.color.color_262626)
                tab.customView?.tv?.size(R.dimen.txt_17)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.tv?.textColor(R.color.color_8C8C8C)
                tab.customView?.tv?.size(R.dimen.txt_16)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // A page swipe moves the tab indicator and selects the matching tab, whose listener then
        // restyles it. Selecting an already-selected tab reaches the empty onTabReselected.
        viewPager.pageChange {
            onPageSelected { position->
                tabLayout.setScrollPosition(position, 0f, true)
                tabLayout.getTabAt(position)?.select()
            }
        }
    }

    override fun addListener() {
        onClick(llSearch, llHomeMenu){
            when(it){
                R.id.llHomeMenu->{
                    // The dialog gets the live selected and all-channel lists; its edits come back
                    // through the OnChannelListener callbacks below.
                    val dialogFragment = ChannelDialogFragment.newInstance(mSelectedChannels, mAllChannels)
                    dialogFragment.setOnChannelListener(this@HXHomeActivity)
                    dialogFragment.show(supportFragmentManager, "CHANNEL")
                    dialogFragment.setOnDismissListener { }
                }
                R.id.llSearch->{
                    // Only text equal to the bare prefix opens search without a word. Any other
                    // text is passed on as the word.
                    if(tvHotSearch.text.toString()=="大家都在搜:"){
                        startActivity(Intent(this@HXHomeActivity, SearchResultActivity::class.java))
                    }else {
                        startActivity(Intent(this@HXHomeActivity, SearchResultActivity::class.java).apply {
                            // The hot word is passed as the "word" extra, after removing the
                            // prefix and the space that follows the colon.
                            putExtras(arrayOf("word" to tvHotSearch.text.toString().replace("大家都在搜:","").trim()).toBundle())
                        })
                    }
                }
            }

        }
    }
    /**
     * 我的频道位置移动
     * @param starPos
     * @param endPos
     */
    override fun onItemMove(starPos: Int, endPos: Int) {
        // listMove reorders all three lists. Tabs and pages are then refreshed and the new order
        // saved.
        listMove(mSelectedChannels, starPos, endPos)
        tabNotifyDataSetChanged()
        viewPageAdapter.notifyDataSetChanged()
        val selectJson = Gson().toJson(mSelectedChannels)
        SPUtils.selectChannels=selectJson
    }

    /**
     * 添加一个item到我的频道
     * @param starPos 开始位置
     * @param endPos 结束位置
     * @param channel 实体
     */
    override fun onMoveToMyChannel(starPos: Int, endPos: Int, channel : ChannelBean) {
        // The title, channel and new fragment are all inserted at endPos, so the three lists stay
        // aligned.
        titleList.add(endPos, channel.catalogName)
        mSelectedChannels.add(endPos, channel)
        if("推荐"==channel.catalogName){
            // Inserting at endPos in fragmentList, titleList and mSelectedChannels keeps tab
            // endPos tied to this channel.
            fragmentList.add(endPos, RecommendFragment())
        }else if ("Video" == channel.contentType) {
            if("dsp"==channel.alias){
                fragmentList.add(endPos, ShortCutFragment.newInstance( channel))
            }else{
                fragmentList.add(endPos, VideoListFragment.newInstance( channel))
            }
        } else {
            fragmentList.add(endPos, NormalFragment.newInstance( channel))
        }
        viewPageAdapter.notifyDataSetChanged()
        tabNotifyDataSetChanged()
        val selectJson = Gson().toJson(mSelectedChannels)
        SPUtils.selectChannels=selectJson
    }

    /**
     * 从我的频道中删除一个item
     * @param starPos 开始位置
     * @param endPos 结束 位置
     */
    override fun onMoveToOtherChannel(starPos: Int, endPos: Int) {
        // starPos indexes the selected list, so the same position is removed from all three
        // aligned lists.
        titleList.removeAt(starPos)
        fragmentList.removeAt(starPos)
        mSelectedChannels.removeAt(starPos)

        viewPageAdapter.notifyDataSetChanged()
        tabNotifyDataSetChanged()
        val selectJson = Gson().toJson(mSelectedChannels)
        SPUtils.selectChannels=selectJson
    }

    /**
     * 条目换位置
     * @param datas 数据源
     * @param starPos 开始位置
     * @param endPos 结束位置
     */
    private fun listMove(datas: MutableList<ChannelBean>, starPos: Int, endPos: Int) {
        // endPos is applied after the removal. Moving 1 to 3 in [推荐, A, B, C] first gives [推荐, B,
        // C], then [推荐, B, C, A].
        val channel = datas[starPos]
        // The existing fragment instance is reinserted rather than recreated.
        val fragment = fragmentList[starPos]
        datas.removeAt(starPos)
        titleList.removeAt(starPos)
        fragmentList.removeAt(starPos)
        datas.add(endPos, channel)
        titleList.add(endPos, channel.catalogName)
        fragmentList.add(endPos, fragment)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the Jzvd video player when the activity pauses.
        Jzvd.goOnPlayOnPause()
    }

}
