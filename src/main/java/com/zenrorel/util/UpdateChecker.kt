/*
 * Fetches the server's latest APK record, compares dotted version strings and shows a Material
 * dialog whose download button hands the record to ApkDownloader. Callers can pass check()'s
 * result to isNewerVersion with the local version, then to showUpdateDialog.
 */
package com.zenrorel.util

import android.app.Activity
import android.widget.Toast
import com.zenrorel.BuildConfig
import com.zenrorel.R
import com.zenrorel.model.LatestApk
import com.zenrorel.net.ApiClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * 检查服务端是否有新版本.
 */
object UpdateChecker {
    private const val TAG = "UpdateChecker"

    /**
     * 返回最新版本信息 (null = 服务端没数据或版本号为空).
     */
    suspend fun check(api: ApiClient): LatestApk? {
        val resp = api.api.getLatestApk()
        // A record whose version is null or blank is dropped, so a non-null result always carries
        // a usable version.
        return resp.latest?.takeIf { !it.version.isNullOrBlank() }
    }

    /** 简单版本比较: 「0.2.0」 vs 「0.1.5」. 解析失败或缺少的段按 0 处理. */
    fun isNewerVersion(remote: String, local: String): Boolean {
        // Non-numeric segments count as 0, e.g. "1.2.beta" becomes [1, 2, 0].
        val r = remote.split(".").map { it.toIntOrNull() ?: 0 }
        val l = local.split(".").map { it.toIntOrNull() ?: 0 }
        val max = maxOf(r.size, l.size)
        // The first differing segment decides: "0.2.0" vs "0.1.5" gives 2 > 1, true. Missing
        // segments pad with 0, so "1.0" vs "1.0.0" returns false.
        for (i in 0 until max) {
            val rv = r.getOrElse(i) { 0 }
            val lv = l.getOrElse(i) { 0 }
            if (rv != lv) return rv > lv
        }
        return false
    }

    /** 弹出版本信息对话框. hasNew=true 时提示新版本, false 提示「已是最新」. */
    fun showUpdateDialog(activity: Activity, latest: LatestApk, hasNew: Boolean = true) {
        val sb = StringBuilder()
        sb.append(if (hasNew) "发现新版本 v${latest.version}" else "当前已是最新版")
        latest.sizeHuman?.takeIf { it.isNotBlank() }?.let { sb.append("  (${latest.sizeHuman})") }
        sb.append("\n当前: v${BuildConfig.VERSION_NAME}")
        if (hasNew) {
            sb.append("\n\n点击「下载」后台下载, 完成后自动校验并弹出安装.")
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.update_dialog_title)
            .setMessage(sb.toString())
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.update_download) { _, _ ->
                val res = ApkDownloader.download(activity, latest)
                // -2 shows nothing, -1 shows update_install_failed, and any other value shows the
                // downloading toast with the version.
                when (res) {
                    -2L -> Unit
                    -1L -> Toast.makeText(activity, R.string.update_install_failed, Toast.LENGTH_LONG).show()
                    else -> Toast.makeText(activity, activity.getString(R.string.update_downloading, latest.version), Toast.LENGTH_SHORT).show()
                }
            }
            .show()
    }
}
