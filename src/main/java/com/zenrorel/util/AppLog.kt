/*
 * Mirrors each log call to logcat and, once init has set the directory, appends a timestamped line
 * to a per-day file under filesDir/logs. All file work runs under one lock, so the shared date
 * formatter and the append-then-rotate step are never interleaved across threads. init must run
 * first: it creates the directory and deletes files past the retention window, and that is the
 * only place pruning happens.
 */
package com.zenrorel.util

import android.content.Context
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 应用日志。
 *
 * 写入 `app-yyyy-MM-dd.log` 文件，保留 [MAX_RETAIN_DAYS] 天，超 [MAX_FILE_SIZE] 自动轮转。
 */
object AppLog {

    private const val LOG_DIR = "logs"
    /**
     * 512 * 1024 = 524,288 bytes; the size is checked after appending, so a rotated file can
     * exceed it by up to one line.
     */
    private const val MAX_FILE_SIZE = 512 * 1024L
    private const val MAX_RETAIN_DAYS = 7
    private const val DATE_FMT = "yyyy-MM-dd"

    private lateinit var logDir: File
    /**
     * This single SimpleDateFormat is only used from currentLogFile inside the lock, because the
     * class is not thread-safe.
     */
    private val dateFmt = SimpleDateFormat(DATE_FMT, Locale.US)
    private val lock = Any()

    fun init(context: Context) {
        logDir = File(context.filesDir, LOG_DIR).apply { mkdirs() }
        cleanupOldFiles()
    }

    fun d(tag: String, msg: String, t: Throwable? = null) = write('D', tag, msg, t)
    fun i(tag: String, msg: String, t: Throwable? = null) = write('I', tag, msg, t)
    fun w(tag: String, msg: String, t: Throwable? = null) = write('W', tag, msg, t)
    fun e(tag: String, msg: String, t: Throwable? = null) = write('E', tag, msg, t)

    /**
     * Throws UninitializedPropertyAccessException if called before init.
     */
    fun logDirFile(): File = logDir

    private fun write(level: Char, tag: String, msg: String, t: Throwable?) {
        when (level) {
            'D' -> Log.d(tag, msg, t)
            'I' -> Log.i(tag, msg, t)
            'W' -> Log.w(tag, msg, t)
            'E' -> Log.e(tag, msg, t)
        }

        try {
            val line = buildString {
                append(SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date()))
                append(' ')
                append(level)
                append('/')
                append(tag)
                append(": ")
                append(msg)
                if (t != null) {
                    append('\n')
                    append(Log.getStackTraceString(t))
                }
                append('\n')
            }
            synchronized(lock) {
                // 未初始化时只输出到 logcat
                if (!::logDir.isInitialized) return
                // The name is recomputed on every write, so the first line after midnight lands in
                // the next day's file.
                val f = currentLogFile()
                f.appendText(line)
                if (f.length() > MAX_FILE_SIZE) {
                    // The full file becomes app-yyyy-MM-dd.old-<ms>.log, so the next write that day
                    // starts a fresh file and earlier rotated files of the day stay.
                    f.renameTo(
                        File(logDir, f.name.substringBeforeLast(".", f.name) + ".old-${System.currentTimeMillis()}.log")
                    )
                }
            }
        } catch (_: Exception) {
        }
    }

    private fun currentLogFile(): File =
        File(logDir, "app-${dateFmt.format(Date())}.log")

    private fun cleanupOldFiles() {
        try {
            // 7 days is 604,800,000 ms; this also sweeps crash files, because CrashHandler writes
            // to the same logs directory.
            val cutoff = System.currentTimeMillis() - MAX_RETAIN_DAYS.toLong() * 24 * 60 * 60 * 1000L
            logDir.listFiles()?.forEach {
                if (it.isFile && it.lastModified() < cutoff) it.delete()
            }
        } catch (_: Exception) {
        }
    }
}
