/*
 * Keeps the process alive as a foreground service with an ongoing low-priority notification, and
 * on every start request asks the shared MqttClientManager to connect if needed, while the
 * connection itself lives in that manager. onCreate enters foreground state before any start
 * command is handled. Each onStartCommand launches connectIfNeeded on the lifecycle scope and
 * returns START_STICKY, so the system recreates the service with a null intent. onDestroy launches
 * a disconnect, onTaskRemoved arms an alarm that restarts the service one second later, and
 * onTimeout stops it; the companion's start and stop are the entry points for other code.
 */
package com.zenrorel.mqtt

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.zenrorel.AgentApplication
import com.zenrorel.R
import com.zenrorel.SplashActivity
import com.zenrorel.util.AppLog

import kotlinx.coroutines.launch

/**
 * 常驻前台服务:
 * - 托起进程, 每次 onStartCommand 调用 MqttClientManager.connectIfNeeded()
 * - 自己不持有连接; 真实连接一律交给 MqttClientManager 统一管理
 */
class MqttForegroundService : LifecycleService() {

    /**
     * Builds the notification that must accompany the foreground state; tapping it opens
     * SplashActivity, and SINGLE_TOP reuses that activity when it is already on top of its task.
     */
    private fun startInForegroundCompat() {
        val openIntent = Intent(this, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // Request code 0 with UPDATE_CURRENT makes repeated calls reuse one PendingIntent and
        // refresh its contents; IMMUTABLE keeps the receiver from altering the intent.
        val pi = PendingIntent.getActivity(
            this,
            0,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notif = NotificationCompat.Builder(this, AppChannels.CHANNEL_FGS)
            .setSmallIcon(R.drawable.ic_notify)
            .setContentTitle(getString(R.string.notification_fgs_title))
            .setContentText(getString(R.string.notification_fgs_text))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(pi)
            .build()

        // On API 34 and up the dataSync type is passed explicitly; older versions pass 0, meaning
        // no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+ 显式传入前台服务类型 dataSync.
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                notif,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notif, 0)
        }
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.i(
            TAG,
            "FGS 创建 (进程 pid=${android.os.Process.myPid()})",
        )
        // start() uses startForegroundService, which obliges the service to call startForeground
        // shortly afterwards; doing it in onCreate covers every start path once per service
        // instance.
        startInForegroundCompat()
    }

    override fun onDestroy() {
        // 服务销毁时显式断开 MQTT.
        AppLog.w(
            TAG,
            "FGS 销毁 (主动断开 MQTT; 登出或系统回收)",
        )
        // The disconnect runs in a coroutine, and exceptions from both the launch and the
        // disconnect are swallowed so that super.onDestroy is always reached.
        try {
            lifecycleScope.launch {
                try {
                    MqttClientManager.get(this@MqttForegroundService).disconnect()
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY 重建时 intent=null, action=null.
        val action = intent?.action ?: "(无)"
        AppLog.i(
            TAG,
            "FGS onStartCommand: action=$action startId=$startId flags=$flags",
        )
        // Every start request, including repeated start() calls and sticky restarts, triggers
        // connectIfNeeded; errors are logged instead of thrown so the service stays up.
        lifecycleScope.launch {
            try {
                MqttClientManager.get(this@MqttForegroundService).connectIfNeeded()
            } catch (e: Exception) {
                AppLog.e(
                    TAG, "connectIfNeeded 异常: ${e.javaClass.name}: ${e.message}", e,
                )
            }
        }
        // START_STICKY has the system recreate the service after its process is killed and call
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    /**
     * 用户从最近任务滑掉 app 时系统回调.
     * 调度一个 ELAPSED_REALTIME 闹钟, 1 秒后重启服务.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        AppLog.w(
            TAG,
            "FGS onTaskRemoved (用户划掉任务, 1s 后闹钟重启服务)",
        )
        // Request code 1 keeps this PendingIntent separate from the notification's; ONE_SHOT lets
        // it be sent only once.
        val pi = PendingIntent.getService(
            this,
            1,
            Intent(applicationContext, MqttForegroundService::class.java).apply {
                action = "RESTART_AFTER_TASK_REMOVED"
            },
            PendingIntent.FLAG_IMMUTABLE or
                PendingIntent.FLAG_ONE_SHOT,
        )
        val am = getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
        // ELAPSED_REALTIME is a non-wakeup alarm, so it fires at or after the one-second mark,
        // once the device is awake.
        am.set(
            android.app.AlarmManager.ELAPSED_REALTIME,
            android.os.SystemClock.elapsedRealtime() + 1_000,
            pi,
        )
        super.onTaskRemoved(rootIntent)
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        // 前台服务达到系统时限时回调: 记录日志并自行停止, 否则系统会报错.
        AppLog.w(
            TAG,
            "FGS 达到系统 dataSync 时限 (onTimeout, startId=$startId type=$fgsType), 即将被系统停止",
        )
        super.onTimeout(startId, fgsType)
        stopSelf()
    }

    companion object {
        private const val TAG = "MqttFGS"
        private const val NOTIFICATION_ID = AgentApplication.NOTIF_ID_FGS

        /**
         * The service itself satisfies the foreground obligation in onCreate.
         */
        fun start(context: Context) {
            val intent = Intent(context, MqttForegroundService::class.java)
            context.startForegroundService(intent)
        }

        /**
         * Stopping the service leads to onDestroy and so to the MQTT disconnect.
         */
        fun stop(context: Context) {
            val intent = Intent(context, MqttForegroundService::class.java)
            context.stopService(intent)
        }
    }
}
