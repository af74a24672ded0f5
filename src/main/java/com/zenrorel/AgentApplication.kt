/*
 * Application startup initialises logging first and then logs the app version and a device id that
 * SecureStore gets or creates. It then installs the crash handler, creates the ApiClient instance
 * early, registers the push notification channel and hands previously saved crash records to
 * LogUploader. Logging is set up before any step that may write a log.
 */
package com.zenrorel

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import com.zenrorel.net.ApiClient
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.zenrorel.util.CrashHandler
import com.zenrorel.util.LogUploader

/**
 * 应用入口：
 *   - 创建通知 channel（一次性，重复调用安全）
 *   - 提前实例化 ApiClient
 *   - 安装 CrashHandler，并上传之前保存的崩溃记录
 */
class AgentApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppLog.init(this)
        AppLog.i("AgentApplication", "App 启动, version=${BuildConfig.VERSION_NAME}, devid=" + SecureStore.get(this).getOrCreateDeviceId())
        CrashHandler.install(this)
        ApiClient.get(this)
        createNotificationChannel()
        LogUploader.uploadPendingCrashes(this)
    }

    private fun createNotificationChannel() {
        val nm = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID_PUSH,
            getString(R.string.notification_channel_push_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = getString(R.string.notification_channel_push_desc)
            enableVibration(true)
            setShowBadge(true)
        }
        // Android accepts creating a channel whose id already exists, so this can run on every
        // launch.
        nm.createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_ID_PUSH = "agent_push"
        const val NOTIF_ID_FGS = 1001
    }
}
