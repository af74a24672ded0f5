/*
 * Runs the second-factor check after login. The screen opens only with a challenge token extra and
 * closes at once without it. Submitting a code sends the token and the code to verify2FA, then
 * fetches the current user through me(), saves user, quota, MQTT and log-secret data to
 * SecureStore, and opens MessagesActivity as a fresh task. Any failure shows its message on the
 * code field, and the button and spinner are reset whatever the outcome.
 */
package com.zenrorel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.model.QuotaBlock
import com.zenrorel.model.UserBlock
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * TOTP 二步验证界面。
 *
 * 需通过 challenge_token 启动; 用户输入 TOTP 码或备份码提交验证,
 * 成功后拉取并保存用户信息, 然后进入消息页。
 */
class TwoFactorActivity : AppCompatActivity() {

    private lateinit var api: ApiClient
    private lateinit var store: SecureStore

    private lateinit var challengeToken: String
    private lateinit var codeInput: TextInputEditText
    private lateinit var codeLayout: TextInputLayout
    private lateinit var verifyButton: Button
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factor)

        // Without the token the activity finishes before any lateinit field is set, so nothing
        // else may run on that path.
        val token = intent.getStringExtra(EXTRA_CHALLENGE)
        if (token == null) {
            finish()
            return
        }
        challengeToken = token

        api = ApiClient.get(this)
        store = SecureStore.get(this)
        codeInput = findViewById(R.id.codeInput)
        codeLayout = findViewById(R.id.codeLayout)
        verifyButton = findViewById(R.id.verifyButton)
        progress = findViewById(R.id.progress)

        verifyButton.setOnClickListener(ActivityClickListener(this, 1))
    }

    private fun submitCode() {
        // Null text becomes an empty string, so a blank or whitespace-only entry fails here and
        // sends no request.
        val code = codeInput.text?.toString()?.trim().orEmpty()
        if (code.isEmpty()) {
            codeLayout.error = "请输入验证码"
            return
        }
        codeLayout.error = null
        // The button stays disabled while the request is in flight, which blocks duplicate
        // submissions until the finally block re-enables it.
        verifyButton.isEnabled = false
        progress.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                // Length 6 only picks the log label; TOTP and backup codes go to the server in the
                // same request.
                AppLog.i(TAG, "2FA 验证请求: ${if (code.length == 6) "TOTP码" else "备份码"}")
                api.api.verify2FA(ApiService.TwoFaVerifyRequest(challengeToken, code))
                AppLog.i(TAG, "2FA 验证成功")
                Toast.makeText(this@TwoFactorActivity, "验证成功", Toast.LENGTH_SHORT).show()

                // 验证通过后拉取当前用户信息并保存
                val me = api.api.me()
                // The profile is stored only after verify2FA returns without error; a missing
                // quota is saved as null.
                store.saveUser(
                    UserBlock(
                        me.id,
                        me.username,
                        me.email,
                        me.role,
                        me.tier,
                        me.vip_expires_at,
                    ),
                    me.quota?.let { q -> QuotaBlock(q.used, q.limit, q.reset_at) },
                )
                // Absent MQTT or log-secret values leave the stored ones untouched.
                me.mqtt?.let { store.saveMqtt(it) }
                me.log_secret?.let { store.saveLogSecret(it) }

                // Clearing the task means Back from the messages screen cannot return here.
                startActivity(Intent(this@TwoFactorActivity, MessagesActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } catch (e: HttpException) {
                // A 401 reads as a wrong code; a 503 would show "验证失败 (503)".
                val msg = when (e.code()) {
                    401 -> "验证码错误"
                    400 -> "请求格式错误"
                    else -> "验证失败 (${e.code()})"
                }
                AppLog.w(TAG, "2FA 验证失败: HTTP ${e.code()}")
                codeLayout.error = msg
            } catch (e: Exception) {
                AppLog.w(TAG, "2FA 验证失败: 网络错误 ${e.message}")
                codeLayout.error = "网络错误, 请重试"
            } finally {
                verifyButton.isEnabled = true
                progress.visibility = View.GONE
            }
        }
    }

    companion object {
        private const val TAG = "TwoFactorActivity"
        /**
         * Callers must put the challenge token under this key, or onCreate finishes the activity.
         */
        const val EXTRA_CHALLENGE = "challenge_token"

        /**
         * with(activity) lets the companion call the private submitCode on the given instance.
         */
        @JvmStatic
        fun onVerifyClick(activity: TwoFactorActivity, v: View) = with(activity) { submitCode() }
    }
}
