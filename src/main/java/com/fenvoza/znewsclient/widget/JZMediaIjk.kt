/*
 * Plugs an ijkplayer Exo-backed player into Jzvd. prepare starts a dedicated HandlerThread and
 * builds the player on it, later playback commands are posted to that thread, and every player
 * callback is reposted to a main-looper handler before it reaches jzvd. The first available
 * texture triggers prepare, and release hands the player back to its thread to be freed before
 * that thread quits.
 */
package com.fenvoza.znewsclient.widget

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface

import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd

import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer

/**
 * 基于ijkplayer的视频解码器:播放器在单独线程里操作,回调切回主线程通知Jzvd
 */
class JZMediaIjk(jzvd: Jzvd) : JZMediaInterface(jzvd) {

    private var ijkMediaPlayer: IjkExoMediaPlayer? = null

    override fun prepare() {
        // Hands any earlier player off for release before its thread and handlers are replaced.
        release()
        mMediaHandlerThread = HandlerThread("JZVD").apply { start() }
        mMediaHandler = Handler(mMediaHandlerThread.looper)
        handler = Handler(Looper.getMainLooper())
        mMediaHandler.post {
            try {
                ijkMediaPlayer = IjkExoMediaPlayer(jzvd.context).apply {
                    setLooping(jzvd.jzDataSource.looping)
                    setOnPreparedListener { handler.post { jzvd.onPrepared() } }
                    setOnCompletionListener { handler.post { jzvd.onAutoCompletion() } }
                    setOnBufferingUpdateListener { _, percent -> handler.post { jzvd.setBufferProgress(percent) } }
                    setOnSeekCompleteListener { handler.post { jzvd.onSeekComplete() } }
                    setOnErrorListener { _, what, extra ->
                        handler.post { jzvd.onError(what, extra) }
                        true
                    }
                    setOnInfoListener { _, what, extra ->
                        handler.post { jzvd.onInfo(what, extra) }
                        false
                    }
                    setOnVideoSizeChangedListener { _, width, height ->
                        handler.post { jzvd.onVideoSizeChanged(width, height) }
                    }
                    setDataSource(jzvd.jzDataSource.currentUrl.toString())
                    prepareAsync()
                    // The player renders into a Surface wrapping the saved texture, set right
                    // after prepareAsync on the media thread.
                    setSurface(Surface(SAVED_SURFACE))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun start() {
        mMediaHandler?.post { ijkMediaPlayer?.start() }
    }

    override fun pause() {
        mMediaHandler?.post { ijkMediaPlayer?.pause() }
    }

    /**
     * These getters read the player on the caller's thread and return false or 0 when no player
     * exists.
     */
    override fun isPlaying(): Boolean = ijkMediaPlayer?.isPlaying ?: false

    override fun seekTo(time: Long) {
        mMediaHandler?.post { ijkMediaPlayer?.seekTo(time) }
    }

    override fun release() {
        // Does nothing unless a player, a thread and a media handler all exist.
        val player = ijkMediaPlayer ?: return
        val thread = mMediaHandlerThread ?: return
        val mediaHandler = mMediaHandler ?: return
        SAVED_SURFACE = null
        // Clearing the surface, releasing and quitting run in that order on the media thread,
        // after any commands already queued; the field is cleared at once so later posts find no
        // player.
        mediaHandler.post {
            player.setSurface(null)
            player.release()
            thread.quit()
        }
        ijkMediaPlayer = null
    }

    override fun getCurrentPosition(): Long = ijkMediaPlayer?.currentPosition ?: 0L

    override fun getDuration(): Long = ijkMediaPlayer?.duration ?: 0L

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mMediaHandler?.post { ijkMediaPlayer?.setVolume(leftVolume, rightVolume) }
    }

    /**
     * 播放器不支持倍速,忽略
     */
    override fun setSpeed(speed: Float) {
    }

    override fun setSurface(surface: Surface?) {
        ijkMediaPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // 第一次拿到画面时才开始准备,之后(如切全屏)复用已保存的SurfaceTexture
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            // The stored texture is given to the current TextureView, so the running player is
            // reused instead of preparing again.
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    /**
     * Returning false keeps the TextureView from releasing the SurfaceTexture, so it can be
     * reattached later.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
