package com.fenvoza.znewsclient.module.audio

/**
 * MusicService.MyBinder implements this, so a bound client drives playback through these calls.
 */
interface MusicOperationInterface {
    /**
     * 播放
     * @param url 资源地址
     */
    fun play(url:String)
    /**
     * 继续
     */
    fun moveon()
    /**
     * 暂停
     */
    fun pause()
    /**
     * 重新播放
     */
    fun rePlay()
    /**
     * 停止
     */
    fun stop()
    /**
     * 调整进度播放
     */
    fun seekToPosition(position:Long)
}
