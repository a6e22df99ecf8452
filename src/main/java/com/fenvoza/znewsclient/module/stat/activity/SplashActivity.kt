package com.fenvoza.znewsclient.module.stat.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.fenvoza.znewsclient.module.main.HXHomeActivity
import com.fenvoza.znewsclient.util.SPUtils

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the task is brought to front from the launcher, the app is already running, so the
        // splash closes instead of starting a second home screen.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        //获取本地缓存数据，没有缓存数据则直接显示首页
        val localAds = SPUtils.localAds
        // Null and empty cached ads both go straight to the home screen.
        if (localAds.isNullOrEmpty()) {
            startActivity(Intent(this, HXHomeActivity::class.java))
            finish()
            return
        }
        // No ad screen is shown here, so cached ads also lead on to the home screen.
        startActivity(Intent(this, HXHomeActivity::class.java))
        finish()
    }
}
