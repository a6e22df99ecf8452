/*
 * Stand-in for the player library tv.danmaku.ijk.media.exo (ijkplayer-exo, not served here):
 * IMediaPlayer handed on to the platform's android.media.MediaPlayer. Like the player it stands
 * for, it takes start() and seekTo() before the media is prepared and applies them once it is.
 */
package tv.danmaku.ijk.media.exo

import android.content.Context
import android.media.MediaPlayer
import android.view.Surface
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * The context is ignored here, while the library's IjkExoMediaPlayer keeps it to build its
 * ExoPlayer.
 */
@Suppress("UNUSED_PARAMETER")
class IjkExoMediaPlayer(context: Context) : IMediaPlayer {
    private val player = MediaPlayer()
    private var prepared = false
    private var startWhenPrepared = false
    private var pendingSeek = -1L
    private var onPrepared: IMediaPlayer.OnPreparedListener? = null
    private var onCompletion: IMediaPlayer.OnCompletionListener? = null
    private var onError: IMediaPlayer.OnErrorListener? = null
    private var onInfo: IMediaPlayer.OnInfoListener? = null
    private var onVideoSizeChanged: IMediaPlayer.OnVideoSizeChangedListener? = null
    private var onBufferingUpdate: IMediaPlayer.OnBufferingUpdateListener? = null
    private var onSeekComplete: IMediaPlayer.OnSeekCompleteListener? = null

    init {
        player.setOnPreparedListener {
            prepared = true
            if (pendingSeek >= 0) player.seekTo(pendingSeek.toInt())
            pendingSeek = -1
            if (startWhenPrepared) player.start()
            onPrepared?.onPrepared(this)
        }
        player.setOnCompletionListener { onCompletion?.onCompletion(this) }
        player.setOnErrorListener { _, what, extra ->
            prepared = false
            startWhenPrepared = false
            onError?.onError(this, what, extra) ?: false
        }
        player.setOnInfoListener { _, what, extra -> onInfo?.onInfo(this, what, extra) ?: false }
        player.setOnVideoSizeChangedListener { _, width, height -> onVideoSizeChanged?.onVideoSizeChanged(this, width, height) }
        player.setOnBufferingUpdateListener { _, percent -> onBufferingUpdate?.onBufferingUpdate(this, percent) }
        player.setOnSeekCompleteListener { onSeekComplete?.onSeekComplete(this) }
    }

    override val isPlaying: Boolean
        get() = prepared && safe(false) { player.isPlaying }

    override val currentPosition: Long
        get() = if (prepared) safe(0L) { player.currentPosition.toLong() } else 0L

    override val duration: Long
        get() = if (prepared) safe(0L) { player.duration.toLong() } else 0L

    override fun setDataSource(path: String) = player.setDataSource(path)

    override fun prepareAsync() = player.prepareAsync()

    override fun start() {
        startWhenPrepared = true
        if (prepared) player.start()
    }

    override fun pause() {
        startWhenPrepared = false
        if (prepared) player.pause()
    }

    override fun stop() {
        startWhenPrepared = false
        if (prepared) player.stop()
        prepared = false
    }

    override fun seekTo(msec: Long) {
        if (prepared) player.seekTo(msec.toInt()) else pendingSeek = msec
    }

    override fun reset() {
        prepared = false
        startWhenPrepared = false
        pendingSeek = -1
        player.reset()
    }

    override fun release() {
        prepared = false
        startWhenPrepared = false
        player.release()
    }

    override fun setSurface(surface: Surface?) = player.setSurface(surface)

    override fun setVolume(leftVolume: Float, rightVolume: Float) = player.setVolume(leftVolume, rightVolume)

    /**
     * Looping is handed to the platform player here, whereas the library's IjkExoMediaPlayer
     * throws UnsupportedOperationException from setLooping.
     */
    override fun setLooping(looping: Boolean) {
        player.isLooping = looping
    }

    override fun setOnPreparedListener(listener: IMediaPlayer.OnPreparedListener?) { onPrepared = listener }
    override fun setOnCompletionListener(listener: IMediaPlayer.OnCompletionListener?) { onCompletion = listener }
    override fun setOnErrorListener(listener: IMediaPlayer.OnErrorListener?) { onError = listener }
    override fun setOnInfoListener(listener: IMediaPlayer.OnInfoListener?) { onInfo = listener }
    override fun setOnVideoSizeChangedListener(listener: IMediaPlayer.OnVideoSizeChangedListener?) { onVideoSizeChanged = listener }
    override fun setOnBufferingUpdateListener(listener: IMediaPlayer.OnBufferingUpdateListener?) { onBufferingUpdate = listener }
    override fun setOnSeekCompleteListener(listener: IMediaPlayer.OnSeekCompleteListener?) { onSeekComplete = listener }

    /** Reads from a player that may have been released meanwhile (MusicService polls from a thread). */
    private inline fun <R> safe(fallback: R, read: () -> R): R =
        try { read() } catch (e: IllegalStateException) { fallback }
}
