/*
 * Installs a process-wide uncaught-exception handler that writes one JSON file per crash into
 * filesDir/logs. It then hands the exception to whichever handler was installed before, so the
 * usual crash behaviour still follows. crashFiles and isCrashFile let other code find those files
 * later; crashFiles returns an empty list until install has set the directory.
 */
package com.zenrorel.util

import android.content.Context
import android.os.Build
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

import com.zenrorel.LogFileFilter

/**
 * 未捕获异常处理器。
 *
 * 安装后将崩溃信息写入 `crash-*.json` 文件。
 */
object CrashHandler {

    private const val TAG = "CrashHandler"
    private const val CRASH_PREFIX = "crash-"
    private const val CRASH_SUFFIX = ".json"

    private var logDir: File? = null

    fun install(context: Context) {
        logDir = File(context.filesDir, "logs").apply { mkdirs() }
        // Captured before being replaced; if it is null, the crash is only written to the file.
        val default = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            try {
                writeCrash(thread, ex)
            } catch (e: Exception) {
                Log.e(TAG, "写 crash 文件失败", e)
            }
            default?.uncaughtException(thread, ex)
        }
        Log.i(TAG, "CrashHandler 已安装")
    }

    fun crashFiles(): List<File> =
        logDir?.listFiles(LogFileFilter(1))?.sorted() ?: emptyList()

    @JvmStatic
    fun isCrashFile(it: File): Boolean =
            it.name.startsWith(CRASH_PREFIX) && it.name.endsWith(CRASH_SUFFIX)

    private fun writeCrash(thread: Thread, ex: Throwable) {
        val dir = logDir ?: return
        // Millisecond precision keeps two crashes in the same second from overwriting each other's
        // file.
        val ts = SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(Date())
        val file = File(dir, "$CRASH_PREFIX$ts$CRASH_SUFFIX")
        // A null message gives, for example, "java.lang.IllegalStateException: (no message)".
        val errMsg = "${ex.javaClass.name}: ${ex.message ?: "(no message)"}"
        val json = JSONObject().apply {
            put("thread", thread.name)
            put("message", errMsg)
            put("stack_trace", Log.getStackTraceString(ex))
            put("device", "${Build.MANUFACTURER} ${Build.MODEL}")
            put("android", "API ${Build.VERSION.SDK_INT} (${Build.VERSION.RELEASE})")
            // Epoch milliseconds, kept separately from the local-time file name.
            put("ts", System.currentTimeMillis())
        }
        // Written synchronously on the crashing thread before the previous handler runs.
        FileOutputStream(file).use {
            it.write(json.toString().toByteArray())
        }
    }
}
