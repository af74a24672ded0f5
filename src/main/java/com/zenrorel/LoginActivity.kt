/*
 * Handles sign-in: it checks the entered account and password, sends a login request that includes
 * the stored device id, and then routes by the response. If two-factor authentication is required,
 * the challenge token goes to TwoFactorActivity; otherwise the user, MQTT config and optional log
 * secret are saved before MessagesActivity opens. In parallel, the public settings decide whether
 * the register button is shown. The login button stays disabled, with the spinner visible, until
 * the request coroutine ends.
 */
package com.zenrorel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import retrofit2.HttpException

class LoginActivity : AppCompatActivity() {

  companion object {
    private const val TAG = "LoginActivity"

    @JvmStatic
    fun onLoginClick(activity: LoginActivity, v: View) = with(activity) { onLogin() }

    @JvmStatic
    fun onRegisterClick(activity: LoginActivity, v: View) = with(activity) {
      startActivity(Intent(this, RegisterActivity::class.java))
    }
  }

  private lateinit var api: ApiClient
  private lateinit var store: SecureStore

  private lateinit var identifierInput: TextInputEditText
  private lateinit var passwordInput: TextInputEditText
  private lateinit var loginButton: MaterialButton
  private lateinit var registerButton: MaterialButton
  private lateinit var progress: ProgressBar
  private lateinit var errorBanner: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)

    api = ApiClient.get(this)
    store = SecureStore.get(this)

    identifierInput = findViewById(R.id.identifierInput)
    passwordInput = findViewById(R.id.passwordInput)
    loginButton = findViewById(R.id.loginButton)
    registerButton = findViewById(R.id.registerButton)
    progress = findViewById(R.id.progress)
    errorBanner = findViewById(R.id.errorBanner)

    // 拉取公开配置, 决定是否显示注册按钮
    lifecycleScope.launch {
      try {
        // If this call fails, the register button keeps whatever visibility the layout gave it.
        val settings = api.api.getPublicSettings()
        registerButton.visibility = if (settings.allow_registration) View.VISIBLE else View.GONE
      } catch (_: Exception) {
        // 获取失败时按钮保持现状
      }
    }

    loginButton.setOnClickListener(LoginClickListener(this, 0))
    registerButton.setOnClickListener(LoginClickListener(this, 1))
  }

  private fun onLogin() {
    // The identifier is trimmed, so an all-space entry counts as empty; the password is kept
    // exactly as typed.
    val identifier = identifierInput.text?.toString()?.trim().orEmpty()
    val password = passwordInput.text?.toString().orEmpty()
    if (identifier.isEmpty() || password.isEmpty()) {
      showError("账号和密码不能为空")
      return
    }

    // Clears any banner left from an earlier attempt before the new request starts.
    showError(null)
    loginButton.isEnabled = false
    progress.visibility = View.VISIBLE

    lifecycleScope.launch {
      try {
        // Logs only the identifier length and the first 8 characters of the device id, not the
        // values themselves.
        AppLog.i(TAG, "登录请求: identifier 长度=${identifier.length}, devid=${store.getOrCreateDeviceId().take(8)}")
        val resp = api.api.login(
          ApiService.LoginRequest(
            identifier = identifier,
            password = password,
            device_id = store.getOrCreateDeviceId()
          )
        )
        // A non-null two_fa takes precedence, so the user and MQTT data are not saved on this
        // path.
        if (resp.two_fa != null) {
          // 进入 2FA 验证阶段
          AppLog.i(TAG, "登录需 2FA 验证, 进入挑战态")
          startActivity(Intent(this@LoginActivity, TwoFactorActivity::class.java).apply {
            putExtra(TwoFactorActivity.EXTRA_CHALLENGE, resp.two_fa!!.challenge_token)
          })
          finish()
        } else {
          // This branch requires user and mqtt to be present.
          store.saveUser(resp.user!!)
          store.saveMqtt(resp.mqtt!!)
          // When log_secret is absent, no save call is made.
          resp.log_secret?.let { store.saveLogSecret(it) }
          AppLog.i(TAG, "登录成功: user=${resp.user?.username}, role=${resp.user?.role}, tier=${resp.user?.tier}, log_secret=${if (resp.log_secret != null) "已存" else "未下发"}")
          goMessages()
        }
      } catch (e: HttpException) {
        // For example, 401 shows the wrong-credentials text, while 503 falls to the generic text
        // "登录失败 (503)".
        val msg = when (e.code()) {
          401 -> "账号或密码错误"
          429 -> "尝试次数过多, 请稍后再试"
          else -> "登录失败 (${e.code()})"
        }
        AppLog.w(TAG, "登录失败: HTTP ${e.code()}")
        showError(msg)
      } catch (e: Exception) {
        AppLog.w(TAG, "登录失败: 网络错误 ${e.message}")
        showError("网络错误, 请检查连接后重试")
      } finally {
        loginButton.isEnabled = true
        progress.visibility = View.GONE
      }
    }
  }

  /**
   * finish() removes the login screen from the back stack.
   */
  private fun goMessages() {
    startActivity(Intent(this, MessagesActivity::class.java))
    finish()
  }

  /**
   * Passing null hides the banner; any other text replaces it and shows it.
   */
  private fun showError(msg: String?) {
    if (msg == null) {
      errorBanner.visibility = View.GONE
    } else {
      errorBanner.text = msg
      errorBanner.visibility = View.VISIBLE
    }
  }
}
