/*
 * Shows the about screen with the installed version name. It opens the usage and privacy
 * agreements in ContentActivity by passing different relative paths under the "url" key, and the
 * back button finishes the screen.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.page.BaseActivity
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toBundle
import kotlinx.android.synthetic.main.activity_mine_aboutus.*

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_mine_aboutus

    override fun initView() {
        // Gives the status bar dark text and uses the statusBar view as the spacer beneath it.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(statusBar).init()
        // INVISIBLE hides the search button but keeps its space, so the header layout does not
        // shift.
        rlRightSearch.visibility=View.INVISIBLE
        tvVersionCode.text=getVersionName()
    }

    override fun addListener() {
        onClick(this, llLeftBack, llUseProtocol, llPricacyProtocol) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }
                R.id.llUseProtocol -> {
                    val intent = Intent(this, ContentActivity::class.java)
                    intent.putExtras(arrayOf("url" to "zcxy/").toBundle())
                    startActivity(intent)
                }
                R.id.llPricacyProtocol -> {
                    val intent = Intent(this, ContentActivity::class.java)
                    intent.putExtras(arrayOf("url" to "jslm/ysxy/").toBundle())
                    startActivity(intent)
                }
            }
        }
    }
    // Reads the version name of this app's own package.
    private fun getVersionName(): String {
        val packInfo: PackageInfo
        // This default is returned when getPackageInfo throws; the exception is only printed.
        var versionName ="1.0.0.0"
        try {
            packInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packInfo.versionName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return versionName
    }
}
