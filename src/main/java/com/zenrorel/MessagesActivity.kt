/*
 * Hosts a three-tab message list (all, unread, read) on a pager and keeps those tabs in step with
 * server actions, MQTT pushes, search text and the activity lifecycle. onCreate wires the toolbar,
 * pager, tab titles, notification permission, the MQTT foreground service, the incoming-message
 * collector, search debouncing and a launch-time update check. Every refresh, search and count
 * path reaches the fragments by looking up the tags "f0" to "f2". Tab counters are recomputed from
 * the first tab's cached list. The companion functions let outside callers reach the private menu
 * handler and the clear-all server call.
 */
package com.zenrorel

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.zenrorel.databinding.ActivityMessagesBinding
import com.zenrorel.model.LatestApk
import com.zenrorel.mqtt.MqttClientManager
import com.zenrorel.mqtt.MqttForegroundService
import com.zenrorel.net.ApiClient
import com.zenrorel.notify.MessageNotifier
import com.zenrorel.util.AppLog
import com.zenrorel.util.UpdateChecker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

class MessagesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMessagesBinding
    private lateinit var api: ApiClient
    /**
     * Set to true in onResume and to false in onPause, mirroring what is passed to
     * MessageNotifier.
     */
    private var foreground: Boolean = false

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val requestNotificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // No-op: the result is not used.
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        api = ApiClient.get(this)

        binding.toolbar.setOnMenuItemClickListener(MessagesMenuItemListener(this))

        binding.pager.adapter = MessagesPagerAdapter(this)
        // Positions 0 to 2 get plain titles here, and updateTabBadges later overwrites them with
        // counted labels.
        TabLayoutMediator(binding.tabs, binding.pager) { tab, pos ->
            tab.text = when (pos) {
                0 -> getString(R.string.tab_all)
                1 -> getString(R.string.tab_unread)
                2 -> getString(R.string.tab_read)
                else -> ""
            }
        }.attach()

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        MqttForegroundService.start(this)
        observeMqttIncoming()
        setupSearchInput()

        // 启动后异步检查更新（不阻塞 UI）
        checkUpdateOnLaunch()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        foreground = true
        // Tell the notifier we're in the foreground.
        MessageNotifier.get(this).setForeground(true)
        // A silent refresh is used on resume, while MQTT pushes and menu actions call the
        // non-silent refresh.
        silentRefreshAllFragments()
        updateTabBadges()
    }

    override fun onPause() {
        super.onPause()
        foreground = false
        MessageNotifier.get(this).setForeground(false)
    }

    // ────────── fragment refresh ──────────

    internal fun refreshAllFragments() {
        (supportFragmentManager.findFragmentByTag("f0") as? MessageListFragment)?.refresh()
        (supportFragmentManager.findFragmentByTag("f1") as? MessageListFragment)?.refresh()
        (supportFragmentManager.findFragmentByTag("f2") as? MessageListFragment)?.refresh()
    }

    /**
     * The tags follow ViewPager2's "f" plus item id naming, which equals the position under the
     * default ids. A page that has not been created yet returns null and is skipped.
     */
    internal fun silentRefreshAllFragments() {
        (supportFragmentManager.findFragmentByTag("f0") as? MessageListFragment)?.silentRefresh()
        (supportFragmentManager.findFragmentByTag("f1") as? MessageListFragment)?.silentRefresh()
        (supportFragmentManager.findFragmentByTag("f2") as? MessageListFragment)?.silentRefresh()
    }

    private fun setupSearchInput() {
        // The job lives in this closure, so each text change cancels the pending search before
        // scheduling a new one 300 ms out.
        var debounceJob: kotlinx.coroutines.Job? = null
        binding.searchInput.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                debounceJob?.cancel()
                debounceJob = lifecycleScope.launch {
                    // Debounce: only the last edit within the delay is applied
                    delay(300)
                    // Surrounding whitespace is trimmed and an empty result becomes null. For
                    // example, "  ab " searches "ab", while "   " clears the filter.
                    val q = s?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                    applySearchToFragments(q)
                }
            }
        })
    }

    /**
     * The same query goes to all three tabs, so switching tabs keeps one consistent filter.
     */
    fun applySearchToFragments(q: String?) {
        for (tag in listOf("f0", "f1", "f2")) {
            val f = supportFragmentManager.findFragmentByTag(tag) as? MessageListFragment
            f?.setSearchQuery(q)
        }
    }

    /** 从“全部”tab 当前缓存的 messages list 读取计数 */
    internal fun updateTabBadges() {
        val tabs = binding.tabs
        val fAll = supportFragmentManager.findFragmentByTag("f0") as? MessageListFragment
        // If the first tab's fragment does not exist yet, both counts fall back to 0.
        val totalFromApi = fAll?.currentListSize() ?: 0
        val unreadFromApi = fAll?.currentUnreadCount() ?: 0
        // For example, total 10 and unread 3 give read 7. If unread ever exceeds total, the result
        // is clamped to 0 instead of going negative.
        val readCount = (totalFromApi - unreadFromApi).coerceAtLeast(0)       // 保证非负

        // Tab 0: 全部消息总数
        tabs.getTabAt(0)?.text = "全部 (${totalFromApi})"
        // Tab 1: 未读消息数
        tabs.getTabAt(1)?.text = "未读 (${unreadFromApi})"
        // Tab 2: 已读 = total - unread
        tabs.getTabAt(2)?.text = "已读 (${readCount})"

        binding.pager.requestLayout()
    }

    // ────────── MQTT incoming ──────────

    private fun observeMqttIncoming() {
        lifecycleScope.launch {
            // The collector runs for as long as lifecycleScope does, and each emission refreshes
            // every tab before recounting the badges.
            MqttClientManager.get(this@MessagesActivity).incoming.collect {
                // 有新消息到达 → 刷新全部 tab
                refreshAllFragments()
                updateTabBadges()
            }
        }
    }

    // ────────── menu handlers ──────────

    private fun onMenuItemClicked(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_mark_all_read -> { markAllRead(); true }
        R.id.action_clear_read -> { clearRead(); true }
        R.id.action_clear_all -> { confirmClearAll(); true }
        R.id.action_keys -> {
            startActivity(Intent(this, KeysActivity::class.java)); true
        }
        R.id.action_settings -> {
            startActivity(Intent(this, SettingsActivity::class.java)); true
        }
        R.id.action_logout -> { doLogout(); true }
        else -> false
    }

    private fun markAllRead() {
        lifecycleScope.launch {
            // A failed call only shows a toast, and the lists are refreshed either way so they
            // reflect the server's current state.
            try { api.api.markAllRead() } catch (e: Exception) { toast("同步失败: ${e.message}") }
            refreshAllFragments()
        }
    }

    private fun clearRead() {
        lifecycleScope.launch {
            try { api.api.clearRead() } catch (e: Exception) { toast("同步失败: ${e.message}") }
            refreshAllFragments()
        }
    }

    private fun confirmClearAll() {
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.confirm_clear_all_title)
            .setMessage(R.string.confirm_clear_all_message)
            .setPositiveButton(R.string.message_clear_all, ConfirmClickListener(this, 2))
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * Runs the logout steps in a fixed order. Server and MQTT failures are logged and skipped so
     * that the local logout and the return to login always happen.
     */
    private fun doLogout() {
        lifecycleScope.launch {
            // 1. 通知后端登出
            try { api.api.logout() } catch (e: Exception) {
                AppLog.w("MessagesActivity", "logout API 失败 (继续本地登出): ${e.message}")
            }
            // 2. MQTT 清理
            try {
                MqttClientManager.get(this@MessagesActivity).logoutCleanup()
            } catch (e: Exception) {
                AppLog.w("MessagesActivity", "MQTT logoutCleanup 失败: ${e.message}")
            }
            // 3. 停止 MQTT 后台服务
            MqttForegroundService.stop(this@MessagesActivity)
            // 4. 本地登出
            api.logout()
            // 5. 跳转登录
            startActivity(
                Intent(this@MessagesActivity, LoginActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            finish()
        }
    }

    /**
     * Static entry points that let other classes trigger the activity's private menu handling and
     * the clear-all action.
     */
    companion object {
        @JvmStatic
        fun onMenuItemClicked(activity: MessagesActivity, item: MenuItem): Boolean = activity.onMenuItemClicked(item)

        @JvmStatic
        fun confirmClearAllClicked(activity: MessagesActivity, dialog: DialogInterface, which: Int) = with(activity) {
            lifecycleScope.launch {
                try { api.api.clearAll() } catch (e: Exception) { toast("清空失败: ${e.message}") }
                refreshAllFragments()
            }
        }
    }

    // ────────── 启动更新检查 ──────────

    private fun checkUpdateOnLaunch() {
        lifecycleScope.launch {
            var updateInfo: LatestApk? = null
            try {
                // A failed check is only logged, and a null result ends the coroutine without a
                // dialog.
                updateInfo = UpdateChecker.check(api)
            } catch (e: Exception) {
                AppLog.w("MessagesActivity", "启动检查更新失败: ${e.message}")
            }
            // The coroutine stops quietly if there is no info, if the version is null, or if the
            // version is blank.
            val info = updateInfo ?: return@launch
            val serverVer = info.version ?: return@launch
            if (serverVer.isBlank()) return@launch
            // The dialog appears only when the server version compares newer than the installed one.
            if (UpdateChecker.isNewerVersion(
                    serverVer, BuildConfig.VERSION_NAME)) {
                runOnUiThread {
                    // Shows the dialog only after isNewerVersion has judged the server version
                    // newer than BuildConfig.VERSION_NAME.
                    UpdateChecker.showUpdateDialog(
                        this@MessagesActivity, info)
                }
            }
        }
    }

}

/**
 * Short toast from any Context. Inside the companion, with(activity) supplies the activity as the
 * receiver.
 */
internal fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
