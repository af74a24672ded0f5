package com.zenrorel

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.zenrorel.net.ApiClient
import com.zenrorel.prefs.SecureStore
import com.zenrorel.stub.Totp
import com.zenrorel.support.AppTest
import com.zenrorel.support.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Instant

class LoginTest : AppTest() {

    private fun banner() = text(R.id.errorBanner)

    @Test
    fun loginErrorsShowInTheBannerAndSuccessStoresTheSession() {
        val account = standIn.register()
        startApp()
        assertEquals(View.VISIBLE, view<View>(R.id.registerButton).visibility)

        click(R.id.loginButton)
        assertEquals("账号和密码不能为空", banner())

        type(R.id.identifierInput, account.username)
        type(R.id.passwordInput, "wrong")
        click(R.id.loginButton)
        host.waitFor("401 banner") { banner() == "账号或密码错误" }

        ApiClient.get(host.app).setBaseUrl("https://localhost:1")
        click(R.id.loginButton)
        host.waitFor("network banner") { banner() == "网络错误, 请检查连接后重试" }
        ApiClient.get(host.app).setBaseUrl(standIn.url)

        type(R.id.passwordInput, account.password)
        click(R.id.loginButton)
        host.waitFor("messages") { host.top is MessagesActivity }
        val store = SecureStore.get(host.app)
        assertEquals(account.username, store.loadUser()!!.username)
        assertEquals("u" + store.loadUser()!!.id, store.loadMqtt()!!.username)
        assertNotNull(store.loadLogSecret())
    }

    @Test
    fun repeatedFailuresAreRateLimited() {
        val account = standIn.register()
        startApp()
        type(R.id.identifierInput, account.username)
        type(R.id.passwordInput, "wrong")
        repeat(5) {
            click(R.id.loginButton)
            host.waitFor("answer ${it + 1}") { view<View>(R.id.loginButton).isEnabled && banner().isNotEmpty() }
        }
        type(R.id.passwordInput, account.password)
        click(R.id.loginButton)
        host.waitFor("429 banner") { banner() == "尝试次数过多, 请稍后再试" }
    }

    @Test
    fun registerChecksPasswordsAndShowsServerErrors() {
        val taken = standIn.register()
        startApp()
        click(R.id.registerButton)
        assertTrue(host.top is RegisterActivity)
        type(R.id.usernameInput, taken.username)
        type(R.id.passwordInput, "abc")
        type(R.id.passwordAgainInput, "abd")
        click(R.id.registerButton)
        assertEquals("两次密码不一致", banner())

        type(R.id.passwordAgainInput, "abc")
        click(R.id.registerButton)
        assertEquals("密码不合规: 至少 12 位; 需要大写; 需要数字; 需要特殊字符", banner())

        type(R.id.passwordInput, StandIn.PASSWORD)
        type(R.id.passwordAgainInput, StandIn.PASSWORD)
        click(R.id.registerButton)
        host.waitFor("username_taken") { banner() == "该用户名已被占用" }

        val name = "n" + taken.username
        type(R.id.usernameInput, name)
        type(R.id.emailInput, " ${name.uppercase()}@Example.com ")
        click(R.id.registerButton)
        host.waitFor("register to finish") { host.top is LoginActivity }
        val store = SecureStore.get(host.app)
        assertEquals(name, store.loadUser()!!.username)
        assertEquals("$name@example.com", store.loadUser()!!.email)
        assertNotNull(store.loadMqtt())
    }

    @Test
    fun twoFactorChallengeTakesATotpCode() {
        val account = standIn.register()
        val secret = standIn.json(account, "POST", "2fa/setup").getString("secret")
        val code = Totp.code(secret, Instant.now().toEpochMilli())
        assertTrue(standIn.json(account, "POST", "2fa/confirm", JSONObject().put("code", code).toString()).getBoolean("ok"))

        startApp()
        type(R.id.identifierInput, account.username)
        type(R.id.passwordInput, account.password)
        click(R.id.loginButton)
        host.waitFor("the code screen") { host.top is TwoFactorActivity }
        assertFalse(SecureStore.get(host.app).isLoggedIn())

        // A wrong code is a 401: the screen says so, and the app's 401 handling goes back to login.
        val first = host.top as TwoFactorActivity
        type(R.id.codeInput, "000000".takeIf { it != code } ?: "111111")
        click(R.id.verifyButton)
        host.waitFor("wrong code") { first.findViewById<TextInputLayout>(R.id.codeLayout).error == "验证码错误" }
        host.waitFor("login again") { host.top is LoginActivity }
        type(R.id.identifierInput, account.username)
        type(R.id.passwordInput, account.password)
        click(R.id.loginButton)
        host.waitFor("the code screen") { host.top is TwoFactorActivity }

        type(R.id.codeInput, Totp.code(secret, Instant.now().toEpochMilli()))
        click(R.id.verifyButton)
        host.waitFor("messages") { host.top is MessagesActivity }
        assertEquals(account.username, SecureStore.get(host.app).loadUser()!!.username)
        assertNotNull(SecureStore.get(host.app).loadLogSecret())
    }
}
