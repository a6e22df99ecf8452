/*
 * Edits a single user field chosen by the "type" extra ("nick", "email" or "mobile"), starting
 * from the value in the "content" extra. initView fits the title, hint and right-button text to
 * the type. Tapping the right button checks the input by the rule for that type and, if it passes,
 * returns it to the caller under "content" with RESULT_OK and closes the page. Invalid input only
 * shows a toast and keeps the page open, and the back button closes the page without setting a
 * result.
 */
package com.fenvoza.znewsclient.module.mine.activity

import android.content.Intent
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.page.BaseActivity
import com.fenvoza.zvmodule.ext.content
import com.fenvoza.zvmodule.ext.isEmail
import com.fenvoza.zvmodule.ext.isPhone
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.activity_mine_userinfo_edit.*

class EditUserInfoActivity : BaseActivity() {
    private var type = ""
    private var content: String? = null
    override fun getLayoutId() = R.layout.activity_mine_userinfo_edit

    override fun initView() {
        content = intent.getStringExtra("content")
        // The "type" extra is required, since the !! throws if the caller leaves it out; any value
        // other than the three handled types keeps the layout's default texts and makes the right
        // button do nothing.
        type = intent.getStringExtra("type")!!
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true,0.2f)
            .statusBarColor(R.color.white)
            .init()

        val right = findViewById<TextView>(R.id.txtRight)!!
        right.visible()
        // Prefills the field with the current value; a null content leaves it empty.
        etNick.setText(content)
        right.text="保存"

        when (type) {
            "nick" -> {
                tvEditTip.text="4-20个字符"
                tvTitle.text="修改昵称"
                etNick.hint="请输入昵称"
            }
            "email" -> {
                tvTitle.text="编辑邮箱"
                etNick.hint="请输入邮箱"
                // Only the email type replaces the right-button text set above.
                txtRight.text="完成"
            }
            "mobile" -> {
                tvTitle.text="编辑手机号码"
                etNick.hint="请输入手机号码"
            }
        }
    }

    override fun addListener() {
        onClick(llLeftBack,txtRight) {
            when (it) {
                R.id.llLeftBack -> {
                    finish()
                }

                R.id.txtRight -> {
                    val input = etNick.content()
                    when (type) {
                        "nick" -> {
                            if (input.isNullOrEmpty()) {
                                toast("昵称不能为空")
                            } else if (input.length > 20 || input.length < 4) {
                                toast("请按照规则填写昵称")
                            } else {
                                val intent = Intent()
                                intent.putExtra("content", input)
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }

                        "email" -> {
                            if (!input.isEmail()) {
                                toast("请输入正确的邮箱")
                            } else {
                                val intent = Intent()
                                intent.putExtra("content", input)
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }

                        "mobile" -> {
                            if (!input.isPhone()) {
                                toast("请输入正确的手机号码")
                            } else {
                                val intent = Intent()
                                intent.putExtra("content", input)
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }
}
