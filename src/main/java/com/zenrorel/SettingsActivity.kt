/*
 * Builds the settings screen. It shows the stored user and a quota fetched from the server, the
 * API and MQTT server details, the 2FA state and password change, and update checks. It also
 * offers tools for battery-optimization and autostart exemptions, plus log upload and export.
 * onCreate assigns the view binding, ApiClient and SecureStore before any setup method runs,
 * because every setup method and companion handler reads those fields. Buttons get
 * SettingsClickListener instances tagged with an integer. The companion's @JvmStatic handlers take
 * the activity explicitly and run inside with(activity) so they can reach its private members.
 * Network work runs in lifecycleScope coroutines, which are cancelled when the activity is
 * destroyed.
 */
package com.zenrorel

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.zenrorel.databinding.ActivitySettingsBinding
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.zenrorel.util.LogUploader
import com.zenrorel.util.UpdateChecker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import kotlinx.coroutines.launch

class SettingsActivity : AppCompatActivity() {

    /**
     * These three lateinit fields are assigned at the top of onCreate; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivitySettingsBinding
    private lateinit var api: ApiClient
    private lateinit var store: SecureStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both must be set before the setup calls below, which read api and store directly or from
        // launched coroutines.
        api = ApiClient.get(this)
        store = SecureStore.get(this)

        binding.toolbar.setNavigationOnClickListener(SettingsClickListener(this, 4))

        // 用户信息
        val user = store.loadUser()
        // With no stored user the label keeps its layout text; otherwise it reads as name followed
        // by the role in parentheses.
        if (user != null) {
            binding.userText.text = "${user.username} (${user.role})"
        }

        // The quota loads asynchronously; a null quota or any failure leaves the label untouched,
        // while used 3 and limit 10 would render as 3 / 10.
        lifecycleScope.launch {
            try {
                val me = api.api.me()
                me.quota?.let { binding.quotaText.text = "今日配额: ${it.used} / ${it.limit}" }
            } catch (e: Exception) { /* ignore */ }
        }

        // setupServerInfo and setup2FA render state right away, and setupCheckUpdate starts a
        // silent update check on every creation, including after a configuration change recreates
        // the activity.
        setupKeepAlive()
        setupChangePassword()
        setupServerInfo()
        setup2FA()
        setupCheckUpdate()
    }

    // 通知保活 (电池优化 + 厂商自启动)
    private fun setupKeepAlive() {
        binding.batteryOptButton.setOnClickListener(SettingsClickListener(this, 5))

        binding.autostartButton.setOnClickListener(SettingsClickListener(this, 6))

        // 上传当前日志到服务端
        binding.uploadLogButton.setOnClickListener(SettingsClickListener(this, 7))

        // 导出全部日志到本地文件, 通过系统分享面板发送到任意 App
        binding.exportLogButton.setOnClickListener(SettingsClickListener(this, 8))
    }

    /**
     * 把 AppLog.logDirFile() 下所有 app-*.log 合并写入同目录的
     * export-{ts}.log, 通过 FileProvider + ACTION_SEND 调系统分享面板.
     *
     * 失败 / 没找到日志时 toast 提示, 不抛异常不崩.
     */
    private fun exportLogFiles() {
        try {
            val source = AppLog.logDirFile()
            // A null from listFiles, for example an unreadable directory, is treated as no files;
            // sorting uses File's natural path order, so the export lists sources alphabetically.
            val files = source.listFiles(LogFileFilter(0))
                ?.sorted()
                ?: emptyList()
            // An empty log set reuses the upload-failure message rather than a dedicated string.
            if (files.isEmpty()) {
                Toast.makeText(this, R.string.settings_log_upload_fail, Toast.LENGTH_SHORT).show()
                return
            }
            val ts = System.currentTimeMillis()
            // The millisecond timestamp keeps repeated exports from overwriting each other.
            val merged = File(source, "export-$ts.log")
            // Each source is read whole into memory with readText and preceded by a header line
            // with its name; use closes the writer even if a read throws.
            merged.bufferedWriter().use { out ->
                for (f in files) {
                    out.append("=== ${f.name} ===\n").append(f.readText()).append("\n")
                }
            }
            // 用 FileProvider 出一个 content:// uri 让外部 app 能读
            // (直接 file:// 在 Android 7+ 会抛 FileUriExposedException)
            val authority = "${packageName}.fileprovider"
            // getUriForFile throws IllegalArgumentException when the file's directory is not
            // covered by the provider's configured paths, which falls into the outer catch.
            val uri = FileProvider.getUriForFile(this, authority, merged)

            val share = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, "Agent Notification 日志")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // 给目标 app 临时读权限.
            try {
                // The chooser lets the user pick the receiving app instead of a remembered
                // default.
                startActivity(Intent.createChooser(share, "分享日志"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.settings_log_export_no_app, Toast.LENGTH_SHORT).show()
                // The merged file is deleted only when no share target exists; after a successful
                // chooser launch it stays on disk for the receiver to read.
                merged.delete()
            }
        } catch (e: Exception) {
            // Any I/O or provider error is logged with its stack trace and reported with the
            // generic failure toast.
            AppLog.w("SettingsActivity", "导出日志失败: ${e.message}", e)
            Toast.makeText(this, R.string.settings_log_upload_fail, Toast.LENGTH_SHORT).show()
        }
    }

    /** 各家 ROM 自启动设置页候选, 命中第一个能 startActivity 成功的返回 true. */
    private fun openAutostartSettings(): Boolean {
        // Candidates are tried in list order and the first successful launch wins; an activity
        // that does not exist on this device makes startActivity throw, which moves the loop to
        // the next entry.
        val candidates = listOf(
            // 小米 MIUI
            ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            ),
            // 华为 EMUI / HarmonyOS
            ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            ),
            // OPPO ColorOS
            ComponentName(
                "com.coloros.safecenter",
                "com.coloros.safecenter.permission.startup.StartupAppListActivity"
            ),
            // vivo
            ComponentName(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
            ),
        )
        for (c in candidates) {
            try {
                startActivity(Intent().apply {
                    component = c
                    // NEW_TASK opens the settings screen in its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                return true
            } catch (_: Exception) {
                // 这台机不是该 ROM, 下一个候选
            }
        }
        // Reached only when every candidate threw, so the caller shows a manual-instructions
        // toast.
        return false
    }

    // 服务器信息卡片
    private fun setupServerInfo() {
        renderServerInfo()
        binding.refetchConfigButton.setOnClickListener(SettingsClickListener(this, 2))
    }

    private fun renderServerInfo() {
        binding.serverUrlText.text = "API: ${api.currentBaseUrl}"
        // A null stored host falls back to a fixed default name.
        val host = store.loadMqttBrokerHost() ?: "notify.example"
        // A stored port of zero or less counts as unset, so 0 becomes 8883, while a stored 1883 is
        // shown as is.
        val port = if (store.loadMqttBrokerPort() > 0) store.loadMqttBrokerPort() else 8883
        val tls = store.loadMqttBrokerTls()
        binding.mqttBrokerText.text = "MQTT: $host:$port  ${if (tls) "(TLS)" else "(明文)"}"
    }

    // 2FA
    private fun setup2FA() {
        // The label reflects the server's 2FA state; on failure it keeps its layout text, which
        // on2FAClick then treats as not enabled.
        lifecycleScope.launch {
            try {
                val status = api.api.get2FAStatus()
                if (status.enabled) {
                    binding.twoFaButton.text = getString(R.string.settings_2fa_enabled)
                } else {
                    binding.twoFaButton.text = getString(R.string.settings_2fa_enable)
                }
            } catch (e: Exception) { /* ignore */ }
        }

        binding.twoFaButton.setOnClickListener(SettingsClickListener(this, 1))
    }

    // 修改密码
    private fun setupChangePassword() {
        binding.changePasswordButton.setOnClickListener(SettingsClickListener(this, 3))
    }

    // ----- 检查并安装新版本 -----
    //
    // 两处触发同一段流程, 行为 (UI / 错误提示) 略有差异:
    //  - manual=true: 用户主动点 Settings 里的 check_update_button, 有结果就必须提示
    //  - manual=false: onCreate 后台拉版本号, 只在有新版时弹窗
    //
    // 结果交给 UpdateChecker.showUpdateDialog 渲染 dialog.
    private fun setupCheckUpdate() {
        binding.checkUpdateButton.setOnClickListener(SettingsClickListener(this, 0))
        // 初次进页面静默拉一次版本号——按钮上展示最新版 tag, 让用户即使没点也能眼熟
        checkUpdate(manual = false)
    }

    /**
     * @param manual true = 用户主动触发, 任何结果都给反馈 (即使已是最新版也要弹框)
     *               false = 静默后台拉版本号, 只在有新版时弹
     *
     * 共用逻辑: 调 UpdateChecker.check 比对版本号, 然后让 UpdateChecker 渲染弹窗.
     */
    private fun checkUpdate(manual: Boolean) {
        lifecycleScope.launch {
            try {
                val apk = UpdateChecker.check(api)
                // Resetting the label here clears a stale update-available text left by an earlier
                // check.
                if (apk == null) {
                    // 没拿到版本信息: manual 提示一次, 否则静默
                    binding.checkUpdateButton.text = getString(R.string.settings_check_update)
                    if (manual) toast(R.string.update_no_version)
                    return@launch
                }
                // A null version throws here and lands in the catch below, so a manual check then
                // reports update_check_failed. The installed version is the build's version name.
                val newer = UpdateChecker.isNewerVersion(apk.version!!, BuildConfig.VERSION_NAME)
                // When isNewerVersion reports the server build as newer, the label carries the new
                // version and the dialog opens even for the silent check.
                binding.checkUpdateButton.text = if (newer)
                    getString(R.string.settings_update_available, apk.version)
                else
                    getString(R.string.settings_check_update)

                // manual=true 总弹 (即使已是最新版也要给反馈); manual=false 仅在 newer 时弹
                if (newer || manual) {
                    UpdateChecker.showUpdateDialog(this@SettingsActivity, apk, newer)
                }
            } catch (e: Exception) {
                AppLog.w("SettingsActivity", "检查更新失败: ${e.message}")
                if (manual) toast(R.string.update_check_failed)
            }
        }
    }

    private fun showChangePasswordDialog() {
        // The dialog view is built in code: a vertical layout holding two password-masked fields,
        // with padding given in pixels.
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(60, 40, 60, 0)
        }
        val oldEdit = android.widget.EditText(this).apply {
            hint = getString(R.string.change_password_old)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val newEdit = android.widget.EditText(this).apply {
            hint = getString(R.string.change_password_new)
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        layout.addView(oldEdit)
        layout.addView(newEdit)

        MaterialAlertDialogBuilder(this).apply {
            setTitle(R.string.settings_change_password)
            setView(layout)
            setNegativeButton(R.string.action_cancel, null)
            setPositiveButton(R.string.settings_change_password) { _, _ ->
                val old = oldEdit.text.toString()
                val new = newEdit.text.toString()
                // Blank input only shows a toast and sends no request; the positive button still
                // dismisses the dialog, so the user must reopen it.
                if (old.isBlank() || new.isBlank()) {
                    Toast.makeText(this@SettingsActivity, R.string.change_password_failed, Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                lifecycleScope.launch {
                    try {
                        val res = api.api.changePassword(ApiService.ChangePasswordRequest(old, new))
                        if (res.ok) {
                            Toast.makeText(this@SettingsActivity, R.string.change_password_success, Toast.LENGTH_SHORT).show()
                        } else {
                            // For a rejection from the server, error is preferred, then message,
                            // then the generic failure string.
                            val err = res.error ?: res.message ?: getString(R.string.change_password_failed)
                            Toast.makeText(this@SettingsActivity, err, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        // Network or parsing exceptions show their own message when they have one.
                        Toast.makeText(this@SettingsActivity, e.message ?: getString(R.string.change_password_failed), Toast.LENGTH_LONG).show()
                    }
                }
            }
            show()
        }
    }

    private fun toast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun onCheckUpdateClick(activity: SettingsActivity, v: View) = with(activity) {
            checkUpdate(manual = true)
        }

        @JvmStatic
        fun on2FAClick(activity: SettingsActivity, v: View) = with(activity) {
            // This compares button text set by setup2FA, so a failed or still-pending status fetch
            // sends the user to the setup screen.
            if (binding.twoFaButton.text == getString(R.string.settings_2fa_enabled)) {
                Toast.makeText(this, "2FA 已开启, 请在 web 端管理", Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(this, TwoFactorSetupActivity::class.java))
            }
        }

        @JvmStatic
        fun onRefetchConfigClick(activity: SettingsActivity, v: View) = with(activity) {
            // 清空任务栈回到 SplashActivity 重新拉取配置
            val intent = Intent(this, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // NEW_TASK with CLEAR_TASK discards the current task, so the splash screen starts
            // fresh and fetches the configuration again.
            startActivity(intent)
            // finishAffinity also finishes this activity and those below it with the same
            // affinity.
            finishAffinity()
        }

        @JvmStatic
        fun onChangePasswordClick(activity: SettingsActivity, v: View) = with(activity) {
            showChangePasswordDialog()
        }

        @JvmStatic
        fun onBackClick(activity: SettingsActivity, v: View) = with(activity) { finish() }

        @JvmStatic
        fun onBatteryOptClick(activity: SettingsActivity, v: View) = with(activity) {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            // An app that is already exempt gets a toast; otherwise the per-app request dialog is
            // tried first, then the general optimization list, then a manual-instructions toast.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                Toast.makeText(this, "已在电池优化白名单中", Toast.LENGTH_SHORT).show()
                return@with
            }
            try {
                // 直接弹系统白名单授权 dialog
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            } catch (_: Exception) {
                // fallback: 跳到电池优化总开关页
                try { startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }
                catch (_: Exception) {
                    Toast.makeText(this, "无法跳转, 请手动在系统设置里配置", Toast.LENGTH_LONG).show()
                }
            }
        }

        @JvmStatic
        fun onAutostartClick(activity: SettingsActivity, v: View) = with(activity) {
            // 各家 ROM 自启动管理页面 intent (无对应 ROM 会抛异常, catch 后 fallback)
            val opened = openAutostartSettings()
            if (!opened) {
                Toast.makeText(this, "未识别到厂商自启动设置, 请手动在系统设置 → 应用管理里允许", Toast.LENGTH_LONG).show()
            }
        }

        @JvmStatic
        fun onUploadLogClick(activity: SettingsActivity, v: View) = with(activity) {
            // Disabling the button stops overlapping uploads while one is in flight; it is
            // re-enabled once uploadCurrentLog returns.
            binding.uploadLogButton.isEnabled = false
            lifecycleScope.launch {
                val stats = LogUploader.uploadCurrentLog(this@with)
                binding.uploadLogButton.isEnabled = true
                // Failure takes priority; a success with total 0 shows the empty message, while
                // total 5 with error 1, warn 2 and info 2 fills the stats string.
                val msg = when {
                    !stats.success -> getString(R.string.settings_log_upload_fail)
                    stats.total > 0 -> getString(
                        R.string.settings_log_upload_stats,
                        stats.total, stats.error, stats.warn, stats.info,
                    )
                    else -> getString(R.string.settings_log_upload_empty)
                }
                Toast.makeText(this@with, msg, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun onExportLogClick(activity: SettingsActivity, v: View) = with(activity) {
            // Export runs on the main thread, so the file merge blocks the UI until it finishes.
            exportLogFiles()
        }

        @JvmStatic
        fun isAppLogFile(f: File): Boolean = LogUploader.isAppLogFile(f)
    }
}
