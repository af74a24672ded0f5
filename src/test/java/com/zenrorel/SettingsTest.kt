/*
 * Drives the settings screen, and the screens it opens, against standIn. The tests cover account,
 * server and broker details, password change, two-factor setup, the update download with its
 * SHA-256 check, log upload and export, crash upload at the next start, and the battery and
 * autostart shortcuts. openSettings registers and logs in, opens settings from the toolbar menu
 * and dismisses the update dialog shown on opening, so most tests start on settings with no dialog
 * up.
 */
package com.zenrorel

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.google.android.material.textfield.TextInputLayout
import com.zenrorel.stub.Totp
import com.zenrorel.support.AppTest
import com.zenrorel.support.StandIn
import com.zenrorel.util.AppLog
import com.zenrorel.util.CrashHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Instant

class SettingsTest : AppTest() {

    /**
     * Assigned by openSettings, or by a test itself, before it is read. Each test uses a freshly
     * registered account.
     */
    private lateinit var account: StandIn.Account

    private fun openSettings() {
        account = standIn.register()
        logIn(account)
        menu(R.id.toolbar, R.id.action_settings)
        host.waitFor("settings") { host.top is SettingsActivity }
        // Settings checks for updates on opening; the stand-in offers a newer version.
        host.waitFor("update offered") { screenShows("发现新版本 v0.3.15") }
        // Declining keeps the dialog from covering the views the test clicks next.
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * Collects EditTexts depth-first in child order, so a dialog's first field comes before its
     * second.
     */
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsAccountServerAndBrokerAndRefetchesThroughSplash() {
        openSettings()
        // Usage is 0 because the account is new and nothing has been pushed.
        host.waitFor("quota") { text(R.id.quotaText) == "今日配额: 0 / 1000" }
        assertEquals("${account.username} (user)", text(R.id.userText))
        assertEquals("API: ${standIn.url}", text(R.id.serverUrlText))
        // The broker line shows the host and port Splash stored, with a TLS marker.
        assertEquals("MQTT: localhost:18883  (TLS)", text(R.id.mqttBrokerText))
        navigateUp()
        assertTrue(host.top is MessagesActivity)
        menu(R.id.toolbar, R.id.action_settings)
        // Reopening settings runs the update check again, so its dialog has to be declined again.
        host.waitFor("settings' update dialog") { screenShows("发现新版本 v0.3.15") }
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        click(R.id.refetchConfigButton)
        host.waitFor("back through Splash") { host.top is MessagesActivity }
    }

    @Test
    fun changePasswordDialog() {
        openSettings()
        click(R.id.changePasswordButton)
        // With both fields left empty, confirming gives the failure toast.
        val (old, new) = edits(dialog().window!!.decorView)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("修改密码失败", toast())

        click(R.id.changePasswordButton)
        // A wrong old password together with a valid new one gets its own error toast.
        edits(dialog().window!!.decorView).let { it[0].setText("not it"); it[1].setText("New-Password-42") }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("wrong old password") { toast() == "旧密码错误" }

        click(R.id.changePasswordButton)
        edits(dialog().window!!.decorView).let { it[0].setText(account.password); it[1].setText("New-Password-42") }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("changed") { toast() == "密码已修改" }
        val login = JSONObject().put("identifier", account.username).put("password", "New-Password-42")
        // Logging in through standIn with the new password confirms the change reached the server.
        assertEquals(200, standIn.call("POST", "login", login.toString()).first)
        assertTrue(old !== new)
    }

    @Test
    fun twoFactorSetupShowsSecretAndQrAndConfirmsACode() {
        openSettings()
        click(R.id.twoFaButton)
        host.waitFor("setup screen") { host.top is TwoFactorSetupActivity && text(R.id.secretText).isNotEmpty() }
        val secret = text(R.id.secretText)
        assertEquals(View.VISIBLE, view<ImageView>(R.id.qrImageView).visibility)
        click(R.id.copyButton)
        assertEquals(secret, clipboard())

        // Three digits are rejected with an error on the input layout.
        type(R.id.setupCodeInput, "123")
        click(R.id.confirmButton)
        assertEquals("请输入 6 位码", view<TextInputLayout>(R.id.setupCodeLayout).error)
        // A code computed from the displayed secret and the current time must be accepted.
        type(R.id.setupCodeInput, Totp.code(secret, Instant.now().toEpochMilli()))
        click(R.id.confirmButton)
        host.waitFor("enabled") { toast() == "两步验证已开启" && host.top is SettingsActivity }
        assertTrue(standIn.json(account, "GET", "2fa/status").getBoolean("enabled"))
    }

    @Test
    fun updateDownloadsChecksSha256AndInstalls() {
        account = standIn.register()
        // Set before logIn so that the update dialog stays open for this test to accept.
        keepUpdateDialog = true
        logIn(account)
        assertTrue(screenShows("发现新版本 v0.3.15"))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("正在下载 v0.3.15…", toast())
        // completeDownloads finishes the pending download. The last intent sent out of the app is
        // then the install request.
        host.completeDownloads()
        val install = host.outside.last()
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI from the app's FileProvider.
        assertEquals("com.zenrorel.fileprovider", install.data!!.authority)

        menu(R.id.toolbar, R.id.action_settings)
        // This time the check on opening only updates the button label, though a dialog still
        // shows and is declined.
        host.waitFor("silent check") { text(R.id.checkUpdateButton) == "有新版本 v0.3.15" }
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        click(R.id.checkUpdateButton)
        host.waitFor("manual check") { screenShows("发现新版本 v0.3.15") }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // Dropping the last byte makes the file's SHA-256 differ from the expected one, so
        // installation is cancelled with a toast.
        host.completeDownloads { it.copyOf(it.size - 1) }
        assertEquals("安装包校验失败 (SHA-256 不一致), 已取消安装", toast())
    }

    @Test
    fun logsUploadSignedExportThroughShareAndCrashesUploadAtNextStart() {
        openSettings()
        AppLog.e("SettingsTest", "something broke")
        AppLog.w("SettingsTest", "careful")
        click(R.id.uploadLogButton)
        host.waitFor("upload stats") { toast()?.startsWith("已上传") == true }
        // The one error and one warning come from the two lines above. The total and info counts
        // depend on other logging, so only their form is checked.
        assertTrue(toast(), Regex("""已上传 \d+ 条 \(错误 1, 警告 1, 信息 \d+\)""").matches(toast()!!))

        click(R.id.exportLogButton)
        // Export goes out as a chooser whose wrapped intent shares the file through the app's
        // FileProvider.
        val share = host.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.zenrorel.fileprovider", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)

        // Calling the default handler directly imitates an uncaught crash, which must leave a
        // crash file behind.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        assertTrue(CrashHandler.crashFiles().isNotEmpty())
        (host.app as AgentApplication).onCreate()
        // After onCreate runs again, as at the next start, the crash files are uploaded and then
        // removed.
        host.waitFor("crash uploaded") { CrashHandler.crashFiles().isEmpty() }
    }

    @Test
    fun batteryAndAutostartOpenSystemScreensOrSayWhatToDo() {
        openSettings()
        click(R.id.batteryOptButton)
        // The battery button opens a system screen for this package.
        assertEquals("package:com.zenrorel", host.outside.last().dataString)
        click(R.id.autostartButton)
        // The autostart button targets a vendor's security app by package name.
        assertEquals("com.miui.securitycenter", host.outside.last().component!!.packageName)

        // With checkActivities on, intents that no activity resolves fail, so both buttons fall
        // back to toasts that point the user to system settings.
        shadowOf(host.app).checkActivities(true)
        click(R.id.batteryOptButton)
        assertEquals("无法跳转, 请手动在系统设置里配置", toast())
        click(R.id.autostartButton)
        assertEquals("未识别到厂商自启动设置, 请手动在系统设置 → 应用管理里允许", toast())
        // Restores the default so that later launches in the run still resolve.
        shadowOf(host.app).checkActivities(false)
    }
}
