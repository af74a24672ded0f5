package com.zenrorel.notify

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.zenrorel.AgentApplication
import com.zenrorel.MessageDetailActivity
import com.zenrorel.R
import com.zenrorel.model.MqttMessage
import com.zenrorel.util.AppLog
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * 推送到达时的系统通知：app 在前台时不弹 (列表自己会刷新)，在后台时在 push channel 上发一条，
 * 点开进入消息详情。
 */
class MessageNotifier private constructor(context: Context) {

    private val appContext = context.applicationContext
    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(MqttMessage::class.java)

    @Volatile private var foreground = false

    fun setForeground(value: Boolean) {
        foreground = value
    }

    /** payload 是 model/MqttMessage 的 JSON；读不出来的记日志后丢弃。 */
    fun onMessageReceived(payload: ByteArray) {
        val msg = try {
            adapter.fromJson(String(payload, Charsets.UTF_8))
        } catch (e: Exception) {
            null
        }
        if (msg == null) {
            AppLog.w(TAG, "无法解析推送 payload (${payload.size} 字节), 已丢弃")
            return
        }
        if (foreground) return

        val open = Intent(appContext, MessageDetailActivity::class.java)
            .putExtra(MessageDetailActivity.EXTRA_ID, msg.id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pi = PendingIntent.getActivity(
            appContext,
            msg.id.toInt(),
            open,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(appContext, AgentApplication.CHANNEL_ID_PUSH)
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(msg.title)
            .setContentText(msg.previewBody())
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()
        // The tag keeps message ids apart from the foreground service's notification id.
        appContext.getSystemService(NotificationManager::class.java).notify(TAG, msg.id.toInt(), notification)
    }

    companion object {
        private const val TAG = "MessageNotifier"

        @Volatile private var INSTANCE: MessageNotifier? = null

        fun get(context: Context): MessageNotifier =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: MessageNotifier(context.applicationContext).also { INSTANCE = it }
            }
    }
}
