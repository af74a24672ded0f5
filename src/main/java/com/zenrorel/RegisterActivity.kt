/*
 * Creates a new account from a form. The click handler reads and normalizes four fields, rejects a
 * mismatched or weak password locally, then calls the register endpoint in a coroutine tied to
 * lifecycleScope. On success it saves the returned user and MQTT settings to SecureStore and
 * closes the screen. On an HTTP error it matches the error body against known codes to choose a
 * message. The banner, button and progress bar are shared state, switched around each request so
 * that only one request runs at a time.
 */
package com.zenrorel

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * RegisterActivity —— 新用户注册.
 *
 * 流程:
 *   1) 输入用户名 / 邮箱(可选) / 密码 / 确认密码
 *   2) 前端校验密码一致性与强度
 *   3) 调用 register { username, email?, password }
 *   4) 成功 → SecureStore 存 user + mqtt, 关闭页
 */
class RegisterActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "RegisterActivity"
    }

    /**
     * api and store are set in onCreate before the click listener is attached, so both are
     * initialized by the time a click uses them.
     */
    private lateinit var api: ApiClient
    private lateinit var store: SecureStore
    private lateinit var errorBanner: TextView
    private lateinit var registerButton: MaterialButton
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_register)

        api = ApiClient.get(this)
        store = SecureStore.get(this)

        errorBanner = findViewById(AppResources.id.errorBanner)
        registerButton = findViewById(AppResources.id.registerButton)
        progress = findViewById(AppResources.id.progress)

        val usernameInput = findViewById<TextInputEditText>(AppResources.id.usernameInput)
        val emailInput = findViewById<TextInputEditText>(AppResources.id.emailInput)
        val passwordInput = findViewById<TextInputEditText>(AppResources.id.passwordInput)
        val passwordAgainInput = findViewById<TextInputEditText>(AppResources.id.passwordAgainInput)

        registerButton.setOnClickListener {
            val username = usernameInput.text?.toString()?.trim().orEmpty()
            // The email is trimmed and lowercased, and an empty result is later sent as null,
            // which keeps the field optional.
            val email = emailInput.text?.toString()?.trim()?.lowercase().orEmpty()
            // Passwords are not trimmed, so leading and trailing spaces count as characters.
            val password = passwordInput.text?.toString().orEmpty()
            val passwordAgain = passwordAgainInput.text?.toString().orEmpty()

            // 前端密码一致性校验
            if (password != passwordAgain) {
                showError("两次密码不一致")
                return@setOnClickListener
            }
            // 前端密码强度校验
            val policy = buildList {
                if (password.length < 12) add("至少 12 位")
                if (!password.any { it.isUpperCase() }) add("需要大写")
                if (!password.any { it.isLowerCase() }) add("需要小写")
                if (!password.any { it.isDigit() }) add("需要数字")
                // Any character that is not a letter or digit, including a space, satisfies the
                // special-character rule.
                if (password.all { it.isLetterOrDigit() }) add("需要特殊字符")
            }
            if (policy.isNotEmpty()) {
                showError("密码不合规: ${policy.joinToString("; ")}")
                return@setOnClickListener
            }
            // Clears any earlier error once local validation passes.
            showError(null)

            // The button stays disabled until the finally block, which blocks repeat submissions.
            registerButton.isEnabled = false
            progress.visibility = View.VISIBLE
            lifecycleScope.launch {
                try {
                    AppLog.i(TAG, "注册请求: username=$username, hasEmail=${email.isNotEmpty()}")
                    val resp = api.api.register(
                        ApiService.RegisterRequest(
                            username = username,
                            email = email.ifEmpty { null },
                            password = password,
                        )
                    )
                    // 注册成功 → 保存 user + mqtt
                    store.saveUser(resp.user!!)
                    store.saveMqtt(resp.mqtt!!)
                    AppLog.i(TAG, "注册成功: user=${resp.user?.username}")
                    finish()
                } catch (e: HttpException) {
                    val errorBody = e.response()?.errorBody()?.string().orEmpty()
                    // Body codes are checked in order before the status code. A 429 response whose
                    // body says username_taken still shows the username message.
                    val msg = when {
                        errorBody.contains("username_taken") -> "该用户名已被占用"
                        errorBody.contains("email_taken") -> "该邮箱已注册"
                        errorBody.contains("weak_password") -> "密码不合规"
                        errorBody.contains("invalid_username") -> "用户名格式错误"
                        errorBody.contains("invalid_email") -> "邮箱格式错误"
                        e.code() == 429 -> "尝试次数过多, 请稍后再试"
                        else -> "注册失败 (${e.code()})"
                    }
                    // Only the first 60 characters of the body are logged.
                    AppLog.w(TAG, "注册失败: HTTP ${e.code()} ${errorBody.take(60)}")
                    showError(msg)
                } catch (e: Exception) {
                    AppLog.w(TAG, "注册失败: 网络错误 ${e.message}")
                    showError("网络错误: ${e.message}")
                } finally {
                    // This also runs after finish on success.
                    registerButton.isEnabled = true
                    progress.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Passing null hides the banner, and passing text shows it.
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
