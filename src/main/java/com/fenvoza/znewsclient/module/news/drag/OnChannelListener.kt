package com.fenvoza.znewsclient.module.news.drag

import com.fenvoza.znewsclient.entity.ChannelBean

/**
 * ChannelDialogFragment
 */
interface OnChannelListener {
    /**
     * 我的频道item move
     */
    fun onItemMove(starPos: Int, endPos: Int)

    /**
     * 移动到我的频道
     */
    fun onMoveToMyChannel(starPos: Int, endPos: Int, channel: ChannelBean)

    /**
     * 移动到其他频道
     */
    fun onMoveToOtherChannel(starPos: Int, endPos: Int)
}
