/*
 * Covers the account flows against routed replies: a stale login cleared from the mine tab,
 * password, email and SMS login, phone registration, password retrieval by phone and by email,
 * password change, the agreement page and the password rule. answer routes a path and appends each
 * RecordedRequest to asked. Tests then check requests by index in arrival order, reading query
 * parameters with q and headers such as Authorization. ok and fail build the status "1" and status
 * "0" envelopes the screens read, and user builds the login payload whose access_token later
 * requests carry. tap idles the main looper before clicking, and next checks the started
 * activity's class and builds it from that intent.
 */
package com.fenvoza.znewsclient.module.stat.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.fenvoza.znewsclient.ConfiguredServer
import com.fenvoza.znewsclient.R
import com.fenvoza.znewsclient.module.main.MainActivity
import com.fenvoza.znewsclient.module.mine.activity.ChangePasswordActivity
import com.fenvoza.znewsclient.module.mine.activity.ContentActivity
import com.fenvoza.znewsclient.util.SPUtils
import com.fenvoza.znewsclient.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule
    val rule = ConfiguredServer()

    /**
     * Shared by every route of one test, in the order the server received the requests; paths
     * routed without answer never appear here.
     */
    private val asked = mutableListOf<RecordedRequest>()
    private fun answer(path: String, body: (RecordedRequest) -> String) = rule.route(path) { asked.add(it); body(it) }
    /**
     * Success envelope; data defaults to JSON null and message to 操作成功.
     */
    private fun ok(data: String = "null", message: String = "操作成功") = """{"status":"1","message":"$message","data":$data}"""
    /**
     * Failure envelope; the screens show its message as a toast.
     */
    private fun fail(message: String) = """{"status":"0","message":"$message","data":null}"""
    /**
     * Login payload with the given token; its mobile and email are checked in SPUtils after login.
     */
    private fun user(token: String) = """{"access_token":"$token","mobile":"13800138000","email":"a@example.com","userName":"13800138000"}"""
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun RecordedRequest.q(name: String) = requestUrl!!.queryParameter(name)

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps as a user does, with no click-debounce delay (tag 1123461123, see ViewExt clickEnable) between taps. */
    private fun Activity.tap(id: Int) {
        // Idling first runs pending main-thread work, such as a server reply, before the click.
        shadowOf(Looper.getMainLooper()).idle()
        findViewById<View>(id).apply { setTag(1123461123, 0L) }.performClick()
    }

    /**
     * Each call consumes the next started intent, so calls must follow the order the activities
     * were started.
     */
    private fun <T : Activity> Activity.next(type: Class<T>): T {
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun staleLoginIsClearedWithReasonAndGateOpensLogin() {
        // Stored user info holding only the token "old".
        SPUtils.userInfo = Gson().toJson(JsonObject().apply { addProperty("access_token", "old") })
        // The info request answers with status "401" and a message.
        answer("/zcms/front/member/info") { """{"status":"401","message":"登录已失效，请重新登录","data":null}""" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the mine tab sends the info request with the stored token.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_mine
        waitUntil { SPUtils.userInfo.isNullOrEmpty() }
        // Exactly one info request, and its Authorization header is the bare token with no scheme
        // prefix.
        assertEquals("old", asked.single().getHeader("Authorization"))
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"))
        // Once the login is cleared, the name slot reads 立即登录 and tapping it opens LoginActivity.
        assertEquals("立即登录", main.findViewById<TextView>(R.id.tvUserName).text.toString())
        main.tap(R.id.tvUserName)
        main.next(LoginActivity::class.java)
    }

    @Test
    fun passwordLoginAnswersEachMistakeAndStoresUser() {
        // The server accepts only the password abc12345 and returns tok1.
        answer("/zcms/front/member/login") { if (it.q("password") == "abc12345") ok(user("tok1"), "登录成功") else fail("账号或密码错误") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvLoginChange)
        // Ten digits fail the phone check with a toast.
        login.type(R.id.etUserName, "1380013800")
        login.tap(R.id.tvLogin)
        assertEquals(login.getString(R.string.input_right_phone_txt), toast())
        login.type(R.id.etUserName, "13800138000")
        login.tap(R.id.tvLogin)
        // A valid phone with no password gives the input-password toast.
        assertEquals(login.getString(R.string.input_pwd_txt), toast())
        login.type(R.id.etPassword, "wrong1234")
        login.tap(R.id.tvLogin)
        // A wrong password reaches the server, whose fail message is toasted.
        waitUntil { toast() == "账号或密码错误" }
        assertEquals("账号或密码错误", toast())
        login.type(R.id.etPassword, "abc12345")
        login.tap(R.id.tvLogin)
        waitUntil { login.isFinishing }
        assertTrue(login.isFinishing)
        assertEquals("13800138000", asked.last().q("userName"))
        // A successful login finishes the screen and stores tok1.
        assertEquals("tok1", SPUtils.userToken)

        // tvAccountLoginChange switches the user name to email, so a phone number now fails the
        // email check.
        login.tap(R.id.tvAccountLoginChange)
        login.type(R.id.etUserName, "13800138000")
        login.tap(R.id.tvLogin)
        assertEquals(login.getString(R.string.input_email_txt), toast())
    }

    @Test
    fun loginStoresUserAndLaterRequestsCarryItsToken() {
        answer("/zcms/front/member/login") { ok(user("tok7")) }
        answer("/zcms/front/member/safety/password") { ok("null", "密码设置成功") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvLoginChange)
        // Both switches lead to the email and password form.
        login.tap(R.id.tvAccountLoginChange)
        login.type(R.id.etUserName, "a@example.com")
        login.type(R.id.etPassword, "abc12345")
        login.tap(R.id.tvLogin)
        waitUntil { login.isFinishing }
        assertEquals("tok7", Gson().fromJson(SPUtils.userInfo, JsonObject::class.java)["access_token"].asString)
        assertEquals("a@example.com", SPUtils.email)
        // Email and mobile are copied from the login payload into SPUtils.
        assertEquals("13800138000", SPUtils.mobile)
        // The login request itself carries no Authorization header.
        assertEquals(null, asked[0].getHeader("Authorization"))

        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        change.type(R.id.etNewPassword, "first1234")
        change.type(R.id.etRePassword, "first1234")
        change.tap(R.id.tvSubmit)
        waitUntil { change.isFinishing }
        // The second recorded request, to the set-password route (the only other one answered),
        // carries the stored token tok7.
        assertEquals("tok7", asked[1].getHeader("Authorization"))
    }

    @Test
    fun smsLoginCountsDownAndSendsPasswordlessUserToSetOne() {
        answer("/zcms/front/mobileSMS") { ok("""{"randomCode":"","requestId":"","mobile":"13900139000"}""", "验证码已发送") }
        answer("/zcms/front/member/login/mobile") { ok(user("tok2")) }
        // The safety check reports hasPassword N.
        answer("/zcms/front/member/safety") { ok("""{"hasPassword":"N","mobile":13900139000}""") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etMobile, "13900139000")
        login.tap(R.id.tvGetCode)
        waitUntil { toast() == "验证码已发送" }
        // The code request for login carries actionType login.
        assertEquals("login", asked[0].q("actionType"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // After 10 s of looper time the button shows a seconds countdown, digits followed by s.
        assertTrue(login.findViewById<TextView>(R.id.tvGetCode).text.matches(Regex("\\d+s")))
        login.tap(R.id.tvLogin)
        // An empty code gives the input-code toast.
        assertEquals(login.getString(R.string.input_code_txt), toast())
        login.type(R.id.etCode, "123456")
        login.tap(R.id.tvLogin)
        waitUntil { login.isFinishing }
        assertEquals("123456", asked[1].q("code"))
        // Requests arrive in the order SMS, mobile login with the code, then the safety check,
        // which already carries the new token tok2.
        assertEquals("tok2", asked[2].getHeader("Authorization"))
        assertEquals("N", SPUtils.isSetPassword)
        // A user without a password is sent to ChangePasswordActivity, which hides the
        // old-password row.
        val set = login.next(ChangePasswordActivity::class.java)
        assertEquals(View.GONE, set.findViewById<View>(R.id.llOldPassword).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // After 70 s of looper time in all the countdown has ended and the button text is
        // restored.
        assertEquals(login.getString(R.string.get_code_txt), login.findViewById<TextView>(R.id.tvGetCode).text.toString())
    }

    @Test
    fun registerByPhoneChecksCodeRuleAndAgreement() {
        answer("/zcms/front/member/register/mobile") { ok("null", "注册成功") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvRegister)
        val register = login.next(RegisterActivity::class.java)
        register.type(R.id.etMobile, "13800138000")
        // No SMS route is answered yet, so this tap ends in 其他错误, is not added to asked, and
        // leaves the button clickable.
        register.tap(R.id.tvGetCode)
        waitUntil { toast() == "其他错误" }
        assertTrue(register.findViewById<View>(R.id.tvGetCode).isClickable)
        answer("/zcms/front/mobileSMS") { ok("""{"randomCode":"","requestId":"","mobile":""}""", "验证码已发送") }
        register.tap(R.id.tvGetCode)
        waitUntil { toast() == "验证码已发送" }
        // Once routed, the registration code request is asked[0] and carries checkUsed Y.
        assertEquals("Y", asked[0].q("checkUsed"))
        register.tap(R.id.tvRegister)
        assertEquals(register.getString(R.string.input_code_txt), toast())
        register.type(R.id.etCode, "654321")
        register.type(R.id.etPassword, "abc")
        register.tap(R.id.tvRegister)
        // "abc" fails the password rule.
        assertEquals(register.getString(R.string.input_right_pwd_txt), toast())
        register.type(R.id.etPassword, "abc12345")
        // The agreement starts accepted: the first tap unticks it and gives the sign-protocol
        // toast, and the second ticks it again.
        register.tap(R.id.ivSignProtocol)
        register.tap(R.id.tvRegister)
        assertEquals(register.getString(R.string.sign_protocol_tip), toast())
        register.tap(R.id.ivSignProtocol)
        register.tap(R.id.tvRegister)
        waitUntil { register.isFinishing }
        assertEquals("注册成功", toast())
        // The register request sends the phone as both userName and mobile, with the code and the
        // password.
        assertEquals(listOf("13800138000", "13800138000", "654321", "abc12345"),
            listOf("userName", "mobile", "code", "password").map { asked[1].q(it) })
    }

    @Test
    fun retrieveByPhoneVerifiesThenResetsWithRequestId() {
        // The verify reply supplies requestId req9 for the reset call.
        answer("/zcms/front/member/resetpwd/verify") { ok("""{"randomCode":"","requestId":"req9","mobile":"13800138000"}""", "验证成功") }
        answer("/zcms/front/member/resetpwd/phone") { ok("null", "密码重置成功") }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvLoginChange)
        login.tap(R.id.tvForgetPassword)
        val retrieve = login.next(RetrievePasswordActivity::class.java)
        retrieve.type(R.id.etMobile, "13800138000")
        retrieve.type(R.id.etCode, "111111")
        retrieve.type(R.id.etPassword, "reset1234")
        retrieve.tap(R.id.ivShowPassword)
        // ivShowPassword switches the field to a visible-password text type.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            retrieve.findViewById<EditText>(R.id.etPassword).inputType)
        retrieve.tap(R.id.tvSubmit)
        waitUntil { retrieve.isFinishing }
        assertEquals("密码重置成功", toast())
        assertEquals("111111", asked[0].q("code"))
        // The reset sends the phone, the new password and the requestId from the verify reply.
        assertEquals(listOf("13800138000", "reset1234", "req9"), listOf("mobile", "password", "requestId").map { asked[1].q(it) })
    }

    @Test
    fun retrieveByEmailSendsCodeWithNewPassword() {
        answer("/zcms/front/emailSMS") { ok("""{"randomCode":"","requestId":"","mobile":""}""", "验证码已发送至邮箱") }
        answer("/zcms/front/member/resetpwd/email") { fail("验证码错误或已失效") }
        // The type extra "email" puts the retrieve screen in email mode, and the email goes into
        // the etMobile field.
        val intent = Intent().putExtra("type", "email")
        val retrieve = Robolectric.buildActivity(RetrievePasswordActivity::class.java, intent).setup().get()
        retrieve.type(R.id.etMobile, "a@example.com")
        retrieve.tap(R.id.tvGetCode)
        waitUntil { toast() == "验证码已发送至邮箱" }
        // The email code request carries actionType findPwd.
        assertEquals("findPwd", asked[0].q("actionType"))
        retrieve.type(R.id.etCode, "000000")
        retrieve.type(R.id.etPassword, "mail12345")
        retrieve.tap(R.id.tvSubmit)
        waitUntil { toast() == "验证码错误或已失效" }
        assertEquals(listOf("a@example.com", "mail12345", "000000"), listOf("email", "password", "code").map { asked[1].q(it) })
        // A failed reset shows the server message and keeps the screen open.
        assertTrue(!retrieve.isFinishing)
    }

    @Test
    fun changePasswordChecksOldRuleAndConfirmation() {
        // With isSetPassword Y the screen asks for the old password and uses the change-password
        // route.
        SPUtils.isSetPassword = "Y"
        answer("/zcms/front/member/password") { ok("null", "密码修改成功") }
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        change.tap(R.id.tvSubmit)
        assertEquals("请输入旧密码", toast())
        change.type(R.id.etOldPassword, "old12345")
        // The underscore breaks the password rule.
        change.type(R.id.etNewPassword, "new_1234")
        change.tap(R.id.tvSubmit)
        assertEquals(change.getString(R.string.input_right_pwd_txt), toast())
        change.type(R.id.etNewPassword, "new12345")
        // Matching length and characters but a different confirmation gives the mismatch toast.
        change.type(R.id.etRePassword, "new12346")
        change.tap(R.id.tvSubmit)
        assertEquals("两次输入密码不一致，请重新输入", toast())
        change.type(R.id.etRePassword, "new12345")
        change.tap(R.id.tvSubmit)
        waitUntil { change.isFinishing }
        assertEquals("密码修改成功", toast())
        // The change is a PUT, with all three passwords as query parameters.
        assertEquals("PUT", asked[0].method)
        assertEquals(listOf("old12345", "new12345", "new12345"),
            listOf("oldPassword", "newPassword", "confirmNewPassword").map { asked[0].q(it) })
    }

    @Test
    fun agreementLinkShowsColumnText() {
        // The agreement column is requested with its trailing slash percent-encoded, so the route
        // matches the encoded path.
        rule.route("/zcxy%2F", """{"name":"用户协议","content":"<p>注册即表示同意本协议</p>"}""")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvRegisterProtocol)
        val content = login.next(ContentActivity::class.java)
        val title = content.findViewById<TextView>(R.id.tvTitle)
        waitUntil { title.text.toString() == "用户协议" }
        assertEquals("用户协议", title.text.toString())
        // The column's HTML content is loaded into the WebView through loadDataWithBaseURL.
        val page = shadowOf(content.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("<p>注册即表示同意本协议</p>"))
    }

    @Test
    fun passwordMustBeEightToSixteenLettersOrDigits() {
        // The set-password route always fails, so passwords that pass the rule leave only the
        // server message or no toast.
        answer("/zcms/front/member/safety/password") { fail("保存失败") }
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // Seven characters, sixteen letters and digits, an underscore, and eight Chinese
        // characters; only the sixteen-character one passes.
        val accepted = listOf("abc1234", "abcdefgh12345678", "abc_1234", "密码密码密码密码").map {
            change.type(R.id.etNewPassword, it)
            change.type(R.id.etRePassword, it)
            // Clearing toasts first makes toast() reflect this submit alone.
            ShadowToast.reset()
            change.tap(R.id.tvSubmit)
            toast() != change.getString(R.string.input_right_pwd_txt)
        }
        assertEquals(listOf(false, true, false, false), accepted)
    }
}
