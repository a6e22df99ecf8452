/*
 * Drives a grid channel editor whose list mixes a "my channels" title, my channel cells, an "other
 * channels" title and other channel cells, told apart by itemType. Tapping the editor text or
 * long-pressing a channel turns on edit mode, which shows delete icons on attached cells except
 * 推荐. Deleting or adding a channel flips its itemType, reports the move through
 * OnChannelDragListener and, when the target cell is on screen, slides a bitmap copy of the cell
 * toward the target slot. The RecyclerView is captured in onCreateViewHolder, so the click and
 * edit-mode code needs at least one holder to have been created.
 */
package com.fenvoza.znewsclient.module.news.adapter

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.entity.ChannelBean
import com.fenvoza.znewsclient.module.news.drag.OnChannelDragListener

class ChannelAdapter(data: MutableList<ChannelBean>, private var tvEditor: TextView) :
    BaseMultiItemQuickAdapter<ChannelBean, BaseViewHolder>(data) {
    /**
     * Set on ACTION_DOWN and reset to 0 on ACTION_UP, so a move seen right after a reset already
     * counts as longer than SPACE_TIME.
     */
    private  var startTime:Long =  0// 开始拖拽的时间
    /**
     * Assigned each time the TYPE_MY title row is bound.
     */
    private var mEditViewHolder: BaseViewHolder? = null
    private var onChannelDragListener: OnChannelDragListener? = null
    /**
     * Duration in milliseconds of the slide animation.
     */
    private val ANIM_TIME = 360
    /**
     * Read when binding to show delete icons, and used to gate delete clicks and touch-started
     * drags.
     */
    private var mIsEdit = false
    /**
     * Set from the parent in onCreateViewHolder and dereferenced with !! by the click, animation
     * and edit-mode code.
     */
    private var mRecyclerView:RecyclerView?=null
    /**
     * Counts only TYPE_MY_CHANNEL entries in mData, so title rows are excluded; for [TYPE_MY, A,
     * B, TYPE_OTHER, C] the result is 2.
     */
    fun getMyChannelSize(): Int {
        var myChannelSize = 0
        for (i in 0 until mData.size) {
            val channel = mData[i]
            if (channel.itemType == ChannelBean.TYPE_MY_CHANNEL) {
                myChannelSize++
            }
        }
        return myChannelSize
    }
    /**
     * Returns the data index of the first other channel, or -1 when there is none; header views
     * are not counted.
     */
    private fun getOtherFirstPosition(): Int {
        for (i in 0 until mData.size) {
            val channel: ChannelBean = mData[i]
            if (ChannelBean.TYPE_OTHER_CHANNEL == channel.itemType){// itemtype为第一个“其他频道”返回index
                return i
            }
        }
        return -1
    }

    /**
     * Scans from the end so the first match is the last my channel; returns -1 when there are
     * none.
     */
    private fun getMyLastPosition(): Int {
        for (i in  mData.size - 1 downTo  0) {
            val channel:ChannelBean  = mData[i]
            if (ChannelBean.TYPE_MY_CHANNEL == channel.itemType) {
                return i
            }
        }
        return -1
    }
    /**
     * The parent here is the RecyclerView the adapter is attached to, kept for position and view
     * lookups.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mRecyclerView =parent as RecyclerView
        return super.onCreateViewHolder(parent, viewType)
    }
    /**
     * Both title types share item_channel_title and both channel types share item_channel.
     */
    init {
        addItemType(ChannelBean.TYPE_MY, R.layout.item_channel_title)
        addItemType(ChannelBean.TYPE_MY_CHANNEL, R.layout.item_channel)
        addItemType(ChannelBean.TYPE_OTHER, R.layout.item_channel_title)
        addItemType(ChannelBean.TYPE_OTHER_CHANNEL, R.layout.item_channel)

    }
    fun setOnChannelDragListener(onChannelDragListener: OnChannelDragListener){
        this.onChannelDragListener = onChannelDragListener
    }
    /**
     * Toggles edit mode and switches the editor label between 保存 while editing and 编辑 otherwise.
     */
    fun performOnclick(){
        if (!mIsEdit) {
            startEditMode(true)
            tvEditor.text = "保存"

        } else {
            startEditMode(false)
            tvEditor.text = "编辑"
        }
    }

    override fun convert(helper: BaseViewHolder, channel: ChannelBean) {
         when(helper.itemViewType){
             ChannelBean.TYPE_MY->{
                 mEditViewHolder = helper
                 helper.setText(R.id.tvTitle, channel.catalogName)
                     .setText(R.id.tvEdit, "按住拖拽可排序")
             }
             ChannelBean.TYPE_OTHER ->{
                 helper.setText(R.id.tvTitle, channel.catalogName)
                     .setText(R.id.tvEdit, "点击添加更多频道")
             }
             ChannelBean.TYPE_MY_CHANNEL->{
                 // Only 推荐 gets the hot background.
                 if (channel.catalogName != "推荐") {
                     helper.setBackgroundRes(R.id.rlParent, R.drawable.corner_channel_shape)
                 } else {
                     helper.setBackgroundRes(R.id.rlParent, R.drawable.corner_channel_shape_hot)
                 }
                 // The delete icon shows only in edit mode and never for 推荐; its tag is set to
                 // true at the end of this chain, which marks it for startEditMode.
                 helper.setVisible(R.id.ivDelete, mIsEdit && channel.catalogName != "推荐")
                     .setOnLongClickListener(R.id.rlItemView, object :View.OnLongClickListener{
                         override fun onLongClick(view: View?): Boolean {
                             // A long press enters edit mode even on 推荐, but only other channels
                             // start a drag; returning true consumes the press.
                             if (!mIsEdit) {
                                 startEditMode(true);
                                 tvEditor.text="保存";
                            }
                             if (channel.catalogName != "推荐") {
                                 // 处理拖拽事件
                                 if (onChannelDragListener != null) {
                                    onChannelDragListener!!.onStarDrag(helper);
                                 }
                             }
                             return true;
                         }
                     })
                     .setOnTouchListener(R.id.tvChannel, object : View.OnTouchListener{
                         override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                             // In edit mode and off 推荐, a move more than SPACE_TIME after the down
                             // asks for a drag, and every later move repeats the call; elsewhere
                             // returning false leaves the event to the other listeners.
                             if (channel.catalogName != "推荐" && mIsEdit) {
                                 when(event?.action) {
                                     MotionEvent.ACTION_DOWN ->
                                         startTime = System.currentTimeMillis();
                                    MotionEvent.ACTION_MOVE ->
                                        // 判断拖拽的时间
                                         if (System.currentTimeMillis()-startTime > SPACE_TIME) {
                                             // 处理拖拽事件
                                             if (onChannelDragListener != null) {
                                                 onChannelDragListener!!.onStarDrag(helper);
                                             }
                                         }
                                    MotionEvent.ACTION_UP ->
                                        startTime = 0;
                                }
                                return true;
                            }
                             return false;
                         }
                     })
                     .setText(R.id.tvChannel, channel.catalogName)
                     .setOnClickListener(R.id.ivDelete, object : View.OnClickListener{
                         override fun onClick(v: View?) {
                             // Delete works only in edit mode; the adapter position minus header
                             // count gives the data index.
                             if (mIsEdit) {
                                 var insetPosition: Int = getOtherFirstPosition()
                                 val currentPostion = helper.adapterPosition -headerLayoutCount;
                                 val moveView: View? = mRecyclerView!!.layoutManager!!.findViewByPosition(insetPosition)
                                 val currentView: View? = mRecyclerView!!.layoutManager!!.findViewByPosition(currentPostion)
                                 // The slide runs only when the first other cell is an attached
                                 // child; otherwise the move is reported without animation.
                                 if (mRecyclerView!!.indexOfChild(moveView)>=0&&insetPosition!=-1) {
                                     val layoutManager: GridLayoutManager = mRecyclerView!!.layoutManager as GridLayoutManager
                                     val spanCount: Int = layoutManager.spanCount

                                     // The target is where the first other channel sits now.
                                     var tvX: Int = moveView!!.left
                                     var tvY: Int= moveView.top

                                     val myChannelSize: Int = getMyChannelSize()

                                     // With spanCount 4 and 5 my channels, the last row holds one
                                     // cell; removing one channel drops that row, so the target
                                     // moves up by one cell height.
                                     if (myChannelSize %spanCount==1) {
                                         tvY-=moveView.height
                                     }
                                     channel.itemType = ChannelBean.TYPE_OTHER_CHANNEL;

                                     // The target passed is one less than the first other index;
                                     // with current 2 and first other 6, removing item 2 shifts
                                     // that slot to 5.
                                     onChannelDragListener?.onMoveToOtherChannel(currentPostion, insetPosition -1)

                                     // The real cell stays in place while a copy slides to the
                                     // target.
                                     startAnimation(currentView!!, tvX, tvY);
                                 } else {
                                     channel.itemType = (ChannelBean.TYPE_OTHER_CHANNEL);
                                     // With no other channels the target becomes mData.size - 1,
                                     // the last index.
                                     if (insetPosition == -1) {
                                         // 移动到了所有频道后面
                                         insetPosition = mData.size;
                                     }
                                     onChannelDragListener?.onMoveToOtherChannel(currentPostion, insetPosition - 1)
                                 }
                             }
                         }
                     }).getView<ImageView>(R.id.ivDelete).tag = true
             }
             ChannelBean.TYPE_OTHER_CHANNEL->{
                 helper.setText(R.id.tvChannel, "+ " + channel.catalogName)
                     .setVisible(R.id.ivDelete, false)
                     .setOnClickListener(R.id.tvChannel, object : View.OnClickListener{
                         override fun onClick(v: View?) {
                             // The new channel is reported as landing right after the last my
                             // channel.
                             var moveToPosition = getMyLastPosition()
                             val currentPostion = helper.adapterPosition - headerLayoutCount;
                            val moveView: View? = mRecyclerView!!.layoutManager!!.findViewByPosition(moveToPosition);
                             val currentView: View? = mRecyclerView!!.layoutManager!!.findViewByPosition(currentPostion);
                             // Animates only when the last my cell is an attached child.
                             if (mRecyclerView!!.indexOfChild(moveView) >= 0 && moveToPosition != -1) {
                                 val layoutManager: GridLayoutManager = mRecyclerView!!.layoutManager as GridLayoutManager;
                                 val spanCount: Int = layoutManager.getSpanCount();

                                 // By default the copy lands just right of the last my cell.
                                 var tvX: Int = moveView!!.left + moveView.width;
                                 var tvY: Int = moveView.top;

                                 val myChannelSize: Int = getMyChannelSize();
                                 // When the my count is a multiple of spanCount the last row is
                                 // full, so x comes from the cell three positions earlier and y
                                 // drops one cell height below it.
                                 if (myChannelSize % spanCount == 0) {
                                     // 需要移动到最后一个位置
                                    val targetView: View = mRecyclerView!!.layoutManager!!.findViewByPosition(
                                            moveToPosition - 3
                                        )!!;
                                     tvX = targetView.left;
                                     tvY = targetView.top + targetView.height;
                                 }

                                 channel.itemType =(ChannelBean.TYPE_MY_CHANNEL);

                                 // moveToPosition + 1 is the slot right after the last my channel;
                                 // the channel itself is passed along.
                                 onChannelDragListener?.onMoveToMyChannel(currentPostion, moveToPosition + 1,channel);

                                 startAnimation(currentView!!, tvX, tvY);
                             } else {
                                 channel.itemType = (ChannelBean.TYPE_MY_CHANNEL);

                                 // With no my channels the reported target becomes 1.
                                 if (moveToPosition == -1) {

                                     moveToPosition = 0;
                                 }

                                 onChannelDragListener?.onMoveToMyChannel(currentPostion, moveToPosition + 1,channel);
                             }
                         }
                     })

             }
         }
    }
    /**
     * Adds a bitmap copy to the RecyclerView's parent, hides the real cell and slides the copy;
     * when the slide ends the copy is removed and the cell shown again.
     */
    private fun startAnimation(currentView: View, targetX: Int, targetY: Int) {
        // 获得要移动对应View所在ViewGroup
        val parent: ViewGroup = mRecyclerView!!.parent as ViewGroup
        val mirrorView: ImageView = addMirrorView(parent, currentView)
        // Offsets are target minus current position within the RecyclerView; a cell at left 0
        // moving to left 200 slides 200 pixels.
        val animator: TranslateAnimation = getTranslateAnimator((targetX-currentView.left).toFloat(), (targetY-currentView.top).toFloat())
        // Hidden so only the moving copy is seen during the slide.
        currentView.visibility = View.INVISIBLE
        mirrorView.startAnimation(animator)

        // 监听动画执行过程
        animator.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {

            }

            // fillAfter keeps the copy at its end point until it is removed here.
            override fun onAnimationEnd(animation: Animation?) {
                parent.removeView(mirrorView);
                if (currentView.visibility == View.INVISIBLE) {
                    currentView.visibility = View.VISIBLE;
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })

    }
    /**
     * 添加mirrorView到父布局，并相对于父布局静止在移动View的原位置。
     *
     * @param parent ViewGroup 父布局
     * @param view 移动的View
     *
     * @return 克隆的View
     */
    private fun addMirrorView(parent: ViewGroup, view: View): ImageView {
        // 1、setDrawingCacheEnabled()来获取view的bitmap

        view.destroyDrawingCache();
        // The cache is cleared and re-enabled so the bitmap reflects the cell as drawn now;
        // createBitmap copies it, so it survives disabling the cache below.
        view.isDrawingCacheEnabled = true;

        val mirrorView:ImageView = ImageView(view.context);
        val bitmap: Bitmap = Bitmap.createBitmap(view.getDrawingCache());
        mirrorView.setImageBitmap(bitmap);
        view.isDrawingCacheEnabled = false;

        // 2、计算mirrorView在父布局中的位置。
        val locations = IntArray(2);
        view.getLocationOnScreen(locations);

        val parenLocations = IntArray(2);
        mRecyclerView!!.getLocationOnScreen(parenLocations);

        // 3、将mirrorView加入到parent中一个新的layoutParams,位置大小和原始view对应。
        val width:Int = bitmap.width;
        val height:Int = bitmap.height;
        val params:FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height);
        // x is the cell's screen x and y is the cell's screen y minus the RecyclerView's, placed
        // through FrameLayout margins at the bitmap's size.
        params.setMargins(locations[0], locations[1] - parenLocations[1], 0, 0);
        parent.addView(mirrorView, params);

        return mirrorView;
    }
    /**
     * Moves from the view's own start to absolute offsets over ANIM_TIME.
     */
    private fun getTranslateAnimator(targetX: Float, targetY: Float): TranslateAnimation {
        val translateAnimation:TranslateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, targetX,
            Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, targetY)
        translateAnimation.duration = ANIM_TIME.toLong()
        translateAnimation.fillAfter = true
        return translateAnimation
    }
    /**
     * Sets the flag, then updates only the attached children; cells bound later read mIsEdit in
     * convert.
     */
    private fun startEditMode(isEdit: Boolean) {
        mIsEdit = isEdit
        val visibleChildCount:Int = mRecyclerView!!.childCount
        for (i in 0 until visibleChildCount) {
            val itemView: View =mRecyclerView!!.getChildAt(i)
            val imgDel:ImageView? = itemView.findViewById(R.id.ivDelete)
            if (imgDel != null) {
                // 通过tag来判断删除按钮是否可见
                var isVis:Boolean  = false
                // Icons without a tag count as false and stay hidden.
                if(imgDel.tag!=null){
                    isVis = imgDel.tag as Boolean
                }
                // An icon shows only if tagged, in edit mode and not 推荐; the data index is the
                // child's adapter position minus header count.
                imgDel.visibility =
                    if ((isVis && isEdit && mData[mRecyclerView!!.getChildAdapterPosition(itemView) - headerLayoutCount].catalogName!="推荐" )) View.VISIBLE else View.INVISIBLE

            }
        }
    }

    companion object {
        /**
         * A move must come more than 100 ms after the down to start a drag.
         */
        private const val SPACE_TIME = 100L
    }
}
