/*
 * Stand-in for the player library tv.danmaku.ijk.media (ijkplayer, not served here): the player
 * surface the app and its video engine use, with its event listeners.
 */
package tv.danmaku.ijk.media.player

import android.view.Surface

interface IMediaPlayer {
    val isPlaying: Boolean
    /** Milliseconds; 0 until prepared. */
    val currentPosition: Long
    /** Milliseconds; 0 until prepared. */
    val duration: Long

    fun setDataSource(path: String)
    fun prepareAsync()
    fun start()
    fun pause()
    fun stop()
    fun seekTo(msec: Long)
    fun reset()
    fun release()
    fun setSurface(surface: Surface?)
    fun setVolume(leftVolume: Float, rightVolume: Float)
    fun setLooping(looping: Boolean)

    fun setOnPreparedListener(listener: OnPreparedListener?)
    fun setOnCompletionListener(listener: OnCompletionListener?)
    fun setOnErrorListener(listener: OnErrorListener?)
    fun setOnInfoListener(listener: OnInfoListener?)
    fun setOnVideoSizeChangedListener(listener: OnVideoSizeChangedListener?)
    fun setOnBufferingUpdateListener(listener: OnBufferingUpdateListener?)
    fun setOnSeekCompleteListener(listener: OnSeekCompleteListener?)

    fun interface OnPreparedListener {
        fun onPrepared(mp: IMediaPlayer)
    }

    fun interface OnCompletionListener {
        fun onCompletion(mp: IMediaPlayer)
    }

    fun interface OnErrorListener {
        fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean
    }

    fun interface OnInfoListener {
        fun onInfo(mp: IMediaPlayer, what: Int, extra: Int): Boolean
    }

    /**
     * Here the listener gets only the width and height; ijkplayer's version also passes the sample
     * aspect ratio as two more ints.
     */
    fun interface OnVideoSizeChangedListener {
        fun onVideoSizeChanged(mp: IMediaPlayer, width: Int, height: Int)
    }

    fun interface OnBufferingUpdateListener {
        fun onBufferingUpdate(mp: IMediaPlayer, percent: Int)
    }

    fun interface OnSeekCompleteListener {
        fun onSeekComplete(mp: IMediaPlayer)
    }
}
