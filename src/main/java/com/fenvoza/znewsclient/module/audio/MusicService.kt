/*
 * Plays audio from a URL in a bound Android service and reports playback through EventBus. Clients
 * bind, get a MyBinder that implements MusicOperationInterface, and drive the one
 * IjkExoMediaPlayer created in onCreate. Unbinding releases that player and stops progress
 * reporting. Prepare and completion events are posted as MusicOperationBean, and a background
 * thread posts the current position every second until the stop flag is set or the player is gone.
 */
package com.fenvoza.znewsclient.module.audio

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.fenvoza.znewsclient.entity.MusicOperationBean
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer

class MusicService : Service() {
    /**
     * 播放器
     */
    private var mediaPlayer: IjkExoMediaPlayer? = null;
    /**
     * 后台线程控制器
     */
    @Volatile
    internal var isStopThread = false
    /**
     * 更新进度的后台线程，播放与重播共用一个
     */
    private var progressThread: Thread? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("音频", "onCreate()")
        mediaPlayer = IjkExoMediaPlayer(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d("音频", "onBind()")
        // Clears the stop flag so that a progress thread started after a new binding keeps
        // running.
        isStopThread = false
        return MyBinder()
    }

    //退出后解绑回收资源
    override fun onUnbind(intent: Intent): Boolean {
        Log.d("音频", "onUnbind()")
        // Tells the progress thread to leave its loop; the field is volatile so that thread sees
        // this write, and nulling the player below also ends the loop at its null check.
        isStopThread = true
        mediaPlayer!!.release()
        mediaPlayer = null
        return super.onUnbind(intent)
    }

    /**
     * Returned from onBind; as an inner class it works directly on the service's player and thread
     * fields.
     */
    inner class MyBinder : Binder(), MusicOperationInterface {
        override fun stop() {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
            }
        }

        override fun play(path: String) {
            Log.d("执行方法", "play()")
            plays(path)
            updateSeekBar()
        }

        override fun pause() {
            Log.d("执行方法", "pause()")
            // Pausing only while playing leaves an already paused or stopped player untouched.
            if ( mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }

        override fun moveon() {
            Log.d("执行方法", "moveon()")
            mediaPlayer!!.start()
        }

        override fun rePlay() {
            Log.d("执行方法", "rePlay()")
            mediaPlayer!!.start()
            // Restarts from position 0 and makes sure a progress thread is running.
            mediaPlayer!!.seekTo(0)
            updateSeekBar()
        }

        /**
         * @param url 音频地址
         */
        private fun plays(url: String) {
            try {
                mediaPlayer!!.reset()//重置为初始状态
                mediaPlayer!!.setDataSource(url)
                //设置准备播放
                mediaPlayer!!.prepareAsync()
                //开始播放
                mediaPlayer!!.start()
                //监听音频文件加载完成事件
                mediaPlayer!!.setOnPreparedListener { mp ->
                    val duration = mp.duration
                    //使用EventBus发送音频时长
                    EventBus.getDefault().post(MusicOperationBean(duration, 1))
                }
                // Completion posts code 2 with a zero value, next to code 1 for the prepared
                // duration and code 3 for progress.
                mediaPlayer!!.setOnCompletionListener {
                    EventBus.getDefault().post(MusicOperationBean(0, 2))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * 开启子线程更新进度条
         */
        private fun updateSeekBar() {
            // Only one progress thread runs at a time, so calling play and then rePlay does not
            // start a second poster.
            if (progressThread?.isAlive == true) return
            progressThread = object : Thread() {
                override fun run() {
                    while (!isStopThread) {
                        try {
                            //使用EventBus发送当前播放进度
                            EventBus.getDefault().post(MusicOperationBean((mediaPlayer ?: break).currentPosition,
                                3))
                            sleep(1000)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }
                }
            }.apply { start() }
        }

        override fun seekToPosition(position: Long) {
            mediaPlayer!!.seekTo(position)
        }
    }
}
