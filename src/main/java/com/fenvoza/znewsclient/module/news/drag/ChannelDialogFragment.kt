/*
 * Presents a full-screen dialog where the user rearranges news channels in a four-column grid. The
 * arguments carry the selected and full channel lists, and processLogic builds one flat list from
 * them: a "my channels" header, the selected channels, a "more channels" header, then the
 * unselected rest. It then wires up the adapter, the span sizes and an ItemTouchHelper. Drag and
 * move events come in through OnChannelDragListener, reorder mDatas locally, and go on to the
 * host's OnChannelListener with the header rows taken out of the positions. The right-hand button
 * changes to save once a channel joins "my channels", and closing the dialog notifies the optional
 * dismiss listener.
 */
package com.fenvoza.znewsclient.module.news.drag

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.module.news.adapter.ChannelAdapter
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.visible
import com.fenvoza.zvmodule.util.LogUtils
import java.io.Serializable

class ChannelDialogFragment : DialogFragment(), OnChannelDragListener {
    /**
     * Flat adapter list where position 0 is always the "my channels" header, so the selected
     * channel at index i sits at adapter position i + 1.
     */
    private val mDatas = ArrayList<ChannelBean>()
    private var mAdapter: ChannelAdapter? = null
    private var mHelper: ItemTouchHelper? = null
    private var mOnChannelListener: OnChannelListener? = null
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    companion object {
        const val DATA_SELECTED = "dataSelected"
        const val DATA_ALL = "dataAll"
        fun newInstance(
            selectedDatas: List<ChannelBean>,
            allChannels: List<ChannelBean>
        ): ChannelDialogFragment {
            val fragment = ChannelDialogFragment()
            val bundle = Bundle()
            // Both casts throw if the passed lists are not Serializable, and processLogic later
            // reads them back as ArrayList.
            bundle.putSerializable(DATA_SELECTED, selectedDatas as Serializable)
            bundle.putSerializable(DATA_ALL, allChannels as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setOnChannelListener(onChannelListener: OnChannelListener) {
        mOnChannelListener = onChannelListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.let {
            it.window!!.setWindowAnimations(R.style.dialogFragmentSlideAnim)
        }
        return inflater.inflate(R.layout.fragment_channel, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .statusBarView(view.findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()
        val txtRight = view.findViewById<TextView>(R.id.txtRight)
        txtRight.visible()
        processLogic()
        addListener()
    }

    private fun setDataType(datas: List<ChannelBean>, type: Int) {
        val size = datas.size
        for (i in 0 until size) {
            // The adapter's view types come from itemType, so this sets how each row is drawn and
            // how many grid spans it takes.
            datas[i].itemType = type
        }
    }

    private fun processLogic() {
        view!!.findViewById<TextView>(R.id.tvTitle).text = "频道管理"
        view!!.findViewById<TextView>(R.id.txtRight).text = "编辑"
        mDatas.add(ChannelBean("我的频道", "", ChannelBean.TYPE_MY))
        val bundle = arguments
        // The removal loop below mutates allDatas, so it works on a copy: the bundle holds the
        // host's own list of all channels, which must stay whole for the next opening.
        val selectedDatas = bundle!!.getSerializable(DATA_SELECTED) as ArrayList<ChannelBean>
        val allDatas = ArrayList(bundle.getSerializable(DATA_ALL) as ArrayList<ChannelBean>)
        LogUtils.e("" + allDatas.size)
        for (i in selectedDatas.indices) {
            // Walks backwards so removeAt(j) shifts only entries already checked; every entry that
            // shares a selected catalogName is dropped, which leaves only the unselected channels.
            for (j in allDatas.indices.reversed()) {
                if (selectedDatas[i].catalogName == allDatas[j].catalogName) {
                    allDatas.removeAt(j)
                }
            }
        }
        LogUtils.e("" + allDatas.size)
        setDataType(selectedDatas, ChannelBean.TYPE_MY_CHANNEL)
        setDataType(allDatas, ChannelBean.TYPE_OTHER_CHANNEL)
        mDatas.addAll(selectedDatas)
        mDatas.add(ChannelBean("更多频道", "", ChannelBean.TYPE_OTHER))
        mDatas.addAll(allDatas)
        mAdapter = ChannelAdapter(
            mDatas,
            view!!.findViewById(R.id.txtRight)
        )
        val manager = GridLayoutManager(activity, 4)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = (manager)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Channel cells take one of the four spans, which gives four per row; headers and
                // any other type fill the whole row.
                val viewType = mAdapter!!.getItemViewType(position)
                /**
                 * 设置他们的占位比例
                 */
                return if (viewType == ChannelBean.TYPE_MY_CHANNEL || viewType == ChannelBean.TYPE_OTHER_CHANNEL) {
                    1
                } else 4
            }
        }
        //初始化HelperCallBack
        val callBack = ItemDragHelperCallBack(this)
        mHelper = ItemTouchHelper(callBack)
        mAdapter!!.setOnChannelDragListener(this)
        //连接RecyclerView
        mHelper!!.attachToRecyclerView(view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    fun addListener() {
        onClick(view!!.findViewById<View>(R.id.txtRight)) {
            val txtRight = view!!.findViewById<TextView>(R.id.txtRight)
            // The text reads "保存" only after onMoveToMyChannel has set it, so the button then
            // closes the dialog; otherwise the adapter handles the tap.
            if (txtRight.text == "保存") {
                dismiss()
            } else {
                mAdapter!!.performOnclick()
            }
        }
        onClick(view!!.findViewById<View>(R.id.llLeftBack)) {
            dismiss()
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        mOnDismissListener = onDismissListener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the framework's own dismissal handling, for the save button, the back arrow
        // and any other dismissal.
        mOnDismissListener?.onDismiss(dialog)
    }

    override fun onStarDrag(baseViewHolder: BaseViewHolder) {
        // Passes the holder the adapter hands over to the touch helper so the drag begins at once.
        mHelper!!.startDrag(baseViewHolder)
    }

    override fun onItemMove(starPos: Int, endPos: Int) {
        // A move whose target is position 1, the first "my channels" slot, is ignored; otherwise
        // the host gets indices without the header, so positions 3 to 5 arrive as 2 to 4.
        if (endPos - 1 != 0) {
            mOnChannelListener?.onItemMove(starPos - 1, endPos - 1)
            onMove(starPos, endPos)
        }
    }

    private fun onMove(starPos: Int, endPos: Int) {
        // Again refuses position 1; the remove-then-insert pair mirrors notifyItemMoved, so the
        // adapter animates the move instead of rebinding the list.
        if (endPos != 1) {
            val channelBean = mDatas[starPos]
            mDatas.removeAt(starPos)
            mDatas.add(endPos, channelBean)
            mAdapter!!.notifyItemMoved(starPos, endPos)
        }
    }

    override fun onMoveToMyChannel(starPos: Int, endPos: Int, channelBean: ChannelBean) {
        onMove(starPos, endPos)
        // Subtracting the first header and the my-channel count turns starPos into an index among
        // the other channels, while endPos minus the first header indexes the selected list.
        mOnChannelListener?.onMoveToMyChannel(starPos - 1 - mAdapter!!.getMyChannelSize(), endPos - 1, channelBean)
        if (view!!.findViewById<TextView>(R.id.txtRight).text != "保存") {
            view!!.findViewById<TextView>(R.id.txtRight).text = "保存"
        }
    }

    override fun onMoveToOtherChannel(starPos: Int, endPos: Int) {
        onMove(starPos, endPos)
        mOnChannelListener?.onMoveToOtherChannel(
            starPos - 1,
            endPos - 2 - mAdapter!!.getMyChannelSize()
        )
    }
}
