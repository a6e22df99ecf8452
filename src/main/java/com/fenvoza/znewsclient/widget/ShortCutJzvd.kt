/*
 * A JzvdStd player that uses its own layout, switches decoding to JZMediaIjk during init, and
 * makes taps on the video surface toggle playback. Taps on both the start button and the surface
 * reach onClick. Each tap pauses and shows the play icon while playing, and resumes and hides it
 * otherwise. Any other view falls back to the base handler.
 */
package com.fenvoza.znewsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import cn.jzvd.JzvdStd

import com.fenvoza.znewsclient.R
import kotlinx.android.synthetic.main.shortcut_jz_layout_std.view.*

/**
 * 点击画面时切换播放/暂停
 **/
class ShortCutJzvd : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.shortcut_jz_layout_std
    }

    override fun init(context: Context) {
        super.init(context)
        // Registers this view as the surface's listener so surface taps reach the onClick override
        // below.
        surface_container.setOnClickListener(this)
        //切换解码器
        setMediaInterface(JZMediaIjk::class.java)
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.start) {
            // While playing, the tap pauses and shows the play button; any other state resumes
            // and hides it.
            if (state == STATE_PLAYING) {
                start.setImageResource(R.drawable.jz_click_play_selector)
                start.visibility = VISIBLE
                goOnPlayOnPause()
            } else {
                start.visibility = GONE
                goOnPlayOnResume()
            }
        } else if (v.id == R.id.surface_container) {
            // With no media interface yet, a surface tap starts the video instead of toggling
            // pause and resume.
            if (mediaInterface == null) {
                startVideo()
            } else if (state == STATE_PLAYING) {
                start.setImageResource(R.drawable.jz_click_play_selector)
                start.visibility = VISIBLE
                goOnPlayOnPause()
            } else {
                start.visibility = GONE
                goOnPlayOnResume()
            }
        } else {
            super.onClick(v)
        }
    }
}
