/*
 * Drives first-time two-factor binding. On creation it requests a secret and a QR image from the
 * server and shows them; the user can then copy the secret and submit a six-digit code.
 * fetchSecret writes the shared secret field, which the copy handler reads, and onConfirmClicked
 * sends the code and closes the screen on success. Both network calls run in lifecycleScope, so
 * they are cancelled with the activity, and each hides the progress bar in its finally block.
 */
package com.zenrorel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.util.AppLog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * 2FA 首次绑定界面。
 *
 * 流程:
 *   1. 调用 setup2FA → 拿到 secret + qr_base64
 *   2. 显示 QR 码 + secret 文字串
 *   3. 用户在 Authenticator app 扫描 QR 码后, 把当前 6 位码填回
 *   4. 调用 confirm2FA 确认
 *   5. 成功后 finish() 返回上一页
 */
class TwoFactorSetupActivity : AppCompatActivity() {

    private lateinit var api: ApiClient
    private lateinit var qrImageView: ImageView
    private lateinit var secretText: TextView
    private lateinit var copyButton: Button
    private lateinit var codeInput: TextInputEditText
    private lateinit var codeLayout: TextInputLayout
    private lateinit var confirmButton: Button
    private lateinit var progress: ProgressBar

    /**
     * Set only by fetchSecret. The copy handler copies whatever value this holds at the moment it
     * is clicked.
     */
    private var secret: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twofactor_setup)

        api = ApiClient.get(this)
        qrImageView = findViewById(R.id.qrImageView)
        secretText = findViewById(R.id.secretText)
        copyButton = findViewById(R.id.copyButton)
        codeInput = findViewById(R.id.setupCodeInput)
        codeLayout = findViewById(R.id.setupCodeLayout)
        confirmButton = findViewById(R.id.confirmButton)
        progress = findViewById(R.id.setupProgress)

        // The request runs asynchronously, so the listeners below are attached and the buttons are
        // clickable while the secret is still loading.
        fetchSecret()

        copyButton.setOnClickListener(TwoFactorSetupClickListener(this, 0))

        confirmButton.setOnClickListener(TwoFactorSetupClickListener(this, 1))
    }

    companion object {
        @JvmStatic
        fun onCopyClicked(activity: TwoFactorSetupActivity, v: View) = with(activity) {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("2fa_secret", secret))
            Toast.makeText(this, R.string.twofa_setup_copied, Toast.LENGTH_SHORT)
                .show()
        }

        @JvmStatic
        fun onConfirmClicked(activity: TwoFactorSetupActivity, v: View) = with(activity) { onConfirmClicked() }
    }

    private fun fetchSecret() {
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                // Any failure here, network or HTTP, falls to the outer catch, which shows the
                // message and closes the screen.
                val resp = api.api.setup2FA()
                secret = resp.secret
                secretText.text = resp.secret
                secretText.setTextIsSelectable(true)

                val qrB64 = resp.qr_base64
                // A null qr_base64 leaves the image view untouched, and the secret text alone is
                // still shown.
                if (qrB64 != null) {
                    try {
                        // 支持纯 base64 或带 "...," 前缀的 data URI
                        val raw = if (qrB64.contains(",")) {
                            qrB64.substringAfter(",", qrB64)
                        } else qrB64
                        val bytes = Base64.decode(raw, Base64.DEFAULT)
                        // decodeByteArray returns null for bytes that are not an image, so the
                        // view is left unchanged. Malformed base64 throws instead, and the inner
                        // catch only logs it, so the screen stays open.
                        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        if (bmp != null) {
                            qrImageView.setImageBitmap(bmp)
                            qrImageView.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        AppLog.w("TwoFactorSetup", "QR base64 解码失败: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@TwoFactorSetupActivity,
                    "获取密钥失败: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
                // Calling finish here does not skip the finally block, so the progress bar is
                // still hidden.
                finish()
            } finally {
                progress.visibility = View.GONE
            }
        }
    }

    private fun onConfirmClicked() {
        // A null text becomes empty, and surrounding whitespace is dropped. For example, " 123456
        // " passes, while "12345" sets an error and sends nothing. Only the length is checked.
        val code = codeInput.text?.toString()?.trim().orEmpty()
        if (code.length != 6) {
            codeLayout.error = "请输入 6 位码"
            return
        }
        codeLayout.error = null
        // Disabling the button blocks a second confirm request while one is pending. The finally
        // block re-enables it, even after a successful call has already run finish.
        confirmButton.isEnabled = false
        progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            try {
                api.api.confirm2FA(ApiService.TwoFaConfirmRequest(code))
                Toast.makeText(
                    this@TwoFactorSetupActivity,
                    R.string.twofa_setup_success,
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            } catch (e: HttpException) {
                // Status 400 is treated as a wrong code. Any other HTTP status shows its number,
                // so 500 gives "启用失败 (500)".
                val msg = when (e.code()) {
                    400 -> "验证码错误, 请重试"
                    else -> "启用失败 (${e.code()})"
                }
                codeLayout.error = msg
            } catch (e: Exception) {
                // Any exception that is not an HttpException, such as an I/O failure, lands here.
                // The screen stays open so the user can retry.
                codeLayout.error = "网络错误, 请重试"
            } finally {
                confirmButton.isEnabled = true
                progress.visibility = View.GONE
            }
        }
    }
}
