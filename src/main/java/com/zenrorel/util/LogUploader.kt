/*
 * Gathers the app's current log files and saved crash files and sends them through the API's
 * reportLogs call. uploadCurrentLog reads and joins the log files, and buildReports splits the
 * joined text into ERROR, WARN and INFO buckets with parseLogByLevel. Each bucket is then cut by
 * packLevel into messages of at most 3800 characters, within that bucket's share of the report
 * count. Crash uploads run on a shared background IO scope, and each crash file is deleted only
 * after its report call returns.
 */
package com.zenrorel.util

import android.content.Context
import android.os.Build

import com.zenrorel.BuildConfig
import com.zenrorel.LogFileFilter
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.prefs.SecureStore

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.json.JSONObject

object LogUploader {

    private const val TAG = "LogUploader"
    /**
     * The SupervisorJob keeps one failed crash-upload coroutine from cancelling the scope, so
     * later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 单次上报最多条数上限 */
    const val MAX_REPORTS_PER_UPLOAD = 8

    private fun appVersion(): String {
        return BuildConfig.VERSION_NAME
    }

    private fun deviceInfo(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL} / Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    }

    /** 单条上报最大字符数 */
    private const val MAX_MESSAGE_LEN = 3800

    /**
     * 把同 level 的行集合打包为 [MAX_MESSAGE_LEN] 字符以内的 message 列表。
     * [keepTail] = true 时取最接近当前的内容（INFO 场景）；false 取开头片段（ERROR/WARN 场景）。
     */
    private fun packLevel(
        level: String,
        lines: List<String>,
        budget: Int,
        keepTail: Boolean = false,
    ): List<Pair<String, String>> {
        if (lines.isEmpty() || budget <= 0) return emptyList()
        val joined = lines.joinToString("\n")
        // The total character allowance is the budget times the per-message size, e.g. a budget of
        // 2 gives 7600 characters.
        val limit = budget * MAX_MESSAGE_LEN
        // 超 limit 的部分：INFO 取末尾（最近的状态），错误/警告取开头（最早的问题）
        val body = if (joined.length <= limit) joined
        else if (keepTail) joined.substring(joined.length - limit)
        else joined.substring(0, limit)
        // Text that fits in one message is sent whole, without splitting.
        if (body.length <= MAX_MESSAGE_LEN) return listOf(level to body)
        // 需要进一步分段
        val result = mutableListOf<Pair<String, String>>()
        var start = 0
        // The body is already clipped to the budget times 3800, so the loop makes at most that
        // many pieces. For example, 9000 characters with a budget of 3 become pieces of 3800, 3800
        // and 1400.
        while (start < body.length && result.size < budget) {
            val end = minOf(start + MAX_MESSAGE_LEN, body.length)
            result.add(level to body.substring(start, end))
            start = end
        }
        return result
    }

    /** 从单行日志中提取 level 字母 (D/I/W/E) */
    private fun parseLevel(line: String): Char? {
        // 格式: 01-15 14:30:22.001 I/TAG(1234): ...
        val match = Regex("""^\d{2}-\d{2} \d{2}:\d{2}:\d{2}\.\d{3} ([DIWE])/.""").find(line)
        // Returns the captured level letter, or null when the line lacks the timestamp-and-level
        // prefix, such as the "=== name ===" file banners.
        return match?.groupValues?.get(1)?.get(0)
    }

    /**
     * 把整份日志按 ERROR/WARN/INFO 分桶后打包为多条上报。
     * - ERROR：有 ERROR 则优先上报（最少 1 条）
     * - WARN：有 WARN 则最少上报 1 条
     * - INFO：填充剩余预算，优先取末尾
     * 总条数不超过 [maxReports]。
     */
    internal fun buildReports(content: String, maxReports: Int): List<Pair<String, String>> {
        if (maxReports <= 0) return emptyList()
        val byLevel = parseLogByLevel(content)
        val errorLines = byLevel['E'].orEmpty()
        val warnLines = byLevel['W'].orEmpty()
        val infoLines = byLevel['I'].orEmpty()

        // 有内容才分配配额
        if (errorLines.isEmpty() && warnLines.isEmpty() && infoLines.isEmpty()) return emptyList()

        // With maxReports 8, ERROR gets max(1, 8/3) = 2 and WARN gets max(1, (8-2)/2) = 3. INFO
        // then gets whatever count is left after the actual ERROR and WARN messages, so unused
        // slots go to INFO.
        val errorBudget = if (errorLines.isNotEmpty()) maxOf(1, maxReports / 3) else 0
        val warnBudget  = if (warnLines.isNotEmpty())  maxOf(1, (maxReports - errorBudget) / 2) else 0

        val reports = mutableListOf<Pair<String, String>>()
        reports += packLevel("ERROR", errorLines, errorBudget)
        reports += packLevel("WARN",  warnLines,  warnBudget)
        // keepTail makes INFO keep the newest text when clipped, while ERROR and WARN keep their
        // oldest text.
        reports += packLevel("INFO",  infoLines,  maxReports - reports.size, keepTail = true)
        return reports
    }

    /**
     * 解析时每行保留上一条有效 level，用于修正续行归属。
     */
    internal fun parseLogByLevel(content: String): Map<Char, MutableList<String>> {
        val result = mutableMapOf<Char, MutableList<String>>(
            'E' to mutableListOf(),
            'W' to mutableListOf(),
            'I' to mutableListOf(),
        )
        // Starting at 'I' sends lines that come before the first parsed line to INFO. Lines
        // without a parsable prefix keep the previous level.
        var lastLevel = 'I'
        for (line in content.lines()) {
            if (line.isBlank()) continue
            // 续行继承上一条有效行的 level（无论 lastLevel 是什么）
            val isContinuation = line.startsWith("\t") || line.startsWith("   ") ||
                line.startsWith("Caused by:")
            if (isContinuation) {
                result[lastLevel]?.add(line)
                continue
            }
            val level = parseLevel(line)
            if (level != null) {
                lastLevel = if (level == 'D') 'I' else level
            }
            result[lastLevel]?.add(line)
        }
        return result
    }

    // ---------- 上报当前日志的结果 ----------
    data class UploadStats(
        val error: Int = 0,
        val warn: Int = 0,
        val info: Int = 0,
        val success: Boolean = false,
    ) {
        /**
         * The sum of messages sent at each level, not the number of log lines.
         */
        val total: Int get() = error + warn + info
    }

    /**
     * 分条上报：ERROR → WARN → INFO（填充剩余预算）。
     * 同一份日志最多发 [MAX_REPORTS_PER_UPLOAD] 条。
     */
    suspend fun uploadCurrentLog(context: Context): UploadStats {
        val api = ApiClient.get(context).api
        val deviceId = SecureStore.get(context).getOrCreateDeviceId()

        // 只上报 app-*.log
        val allFiles = AppLog.logDirFile()
            .listFiles(LogFileFilter(2))
            ?.sorted() ?: emptyList()

        // Having no log files counts as a failure, while files with no usable lines return success
        // below.
        if (allFiles.isEmpty()) return UploadStats(0, 0, 0, false)

        // 合并所有当前日志文件
        val content = buildString {
            for (f in allFiles) {
                append("=== ${f.name} ===\n")
                append(f.readText())
                append("\n")
            }
        }

        val reports = buildReports(content, MAX_REPORTS_PER_UPLOAD)
        if (reports.isEmpty()) return UploadStats(0, 0, 0, true)

        val version = appVersion()
        // Counts are kept per message sent, so the returned stats reflect reports actually
        // delivered.
        var sentE = 0; var sentW = 0; var sentI = 0

        // Any exception returns the default stats with success false and zero counts, even if some
        // messages were already sent.
        return try {
            for ((level, msg) in reports) {
                api.reportLogs(
                    ApiService.LogReportRequest(
                        type = "log",
                        level = level,
                        message = msg,
                        app_version = version,
                        device_id = deviceId,
                        device_info = deviceInfo()
                    )
                )
                when (level) {
                    "ERROR" -> sentE++
                    "WARN"  -> sentW++
                    else    -> sentI++
                }
            }
            AppLog.i(TAG, "日志分条上报成功: E=$sentE W=$sentW I=$sentI (源 ${allFiles.size} 文件)")
            UploadStats(sentE, sentW, sentI, true)
        } catch (e: Exception) {
            AppLog.w(TAG, "日志上报失败: ${e.message}")
            UploadStats()
        }
    }

    /**
     * Lets Java code call this as a plain static method on LogUploader.
     */
    @JvmStatic
    fun isAppLogFile(file: File): Boolean = file.name.startsWith("app-") && file.name.endsWith(".log")

    // ---------- 上报 pending crash ----------
    fun uploadPendingCrashes(context: Context) {
        val files = CrashHandler.crashFiles()
        if (files.isEmpty()) return
        AppLog.i(TAG, "发现 ${files.size} 个待上报 crash 文件")
        // Returns at once, and the uploads run in the background with no result reported to the
        // caller.
        scope.launch {
            val api = ApiClient.get(context).api
            val deviceId = SecureStore.get(context).getOrCreateDeviceId()
            for (file in files) {
                try {
                    val obj = JSONObject(file.readText())
                    // Missing fields fall back to "(crash)" for the message, and a blank stack
                    // trace is sent as null.
                    val message = obj.optString("message", "(crash)")
                    val stack = obj.optString("stack_trace").takeIf { it.isNotBlank() }
                    api.reportLogs(
                        ApiService.LogReportRequest(
                            type = "crash",
                            level = "ERROR",
                            message = message,
                            stack_trace = stack,
                            app_version = appVersion(),
                            device_id = deviceId,
                            device_info = "${obj.optString("device")} / ${obj.optString("android")}"
                        )
                    )
                    // Deleting only after a successful send keeps the file for a later retry if
                    // the call throws.
                    file.delete()
                    AppLog.i(TAG, "crash 上报成功: ${file.name}")
                } catch (e: Exception) {
                    AppLog.w(TAG, "crash 上报失败 ${file.name}: ${e.message}")
                    // The first failure stops the loop, so the remaining files wait for the next
                    // call.
                    break
                }
            }
        }
    }
}
