/*
 * Shows a splash screen, loads public server settings, caches them, and then opens either the
 * login or the messages screen. onCreate sets up the shared ApiClient and its unauthorized
 * callback before scheduling bootstrap, so `api` is ready when bootstrap runs. bootstrap fetches
 * settings off the main thread, applies them only if the fetch returns a value, and always ends in
 * checkAndGo. A failed fetch still lets startup continue.
 */
package com.zenrorel

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.zenrorel.model.PublicSettings
import com.zenrorel.net.ApiClient
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Splash 流程：
 *  1) 读本地保存的 server_url
 *  2) 尝试 GET /api/settings/public 拿 server_url + mqtt_broker
 *  3) 落本地缓存后跳 Login / Messages
 */
class SplashActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "SplashActivity"
    }

    private lateinit var api: ApiClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        api = ApiClient.get(this)
        // runOnUiThread makes goLogin start the activity on the main thread, whichever thread
        // invokes this callback.
        api.onUnauthorized = {
            runOnUiThread {
                goLogin()
            }
        }

        // bootstrap runs on the main looper 200 ms after onCreate.
        Handler(Looper.getMainLooper()).postDelayed({ bootstrap() }, 200)
    }

    private fun bootstrap() {
        val store = SecureStore.get(this)
        val saved = store.loadServerUrlOverride()
        if (!saved.isNullOrBlank()) api.setBaseUrl(saved)
        // The fetch URL is the saved override if it is non-blank; otherwise it is the built-in
        // default. For example, a saved value of "" leads to the default.
        val candidate = saved?.takeIf { it.isNotBlank() } ?: "https://notify.example"

        // 异步拉一次 public 配置；失败不影响启动
        lifecycleScope.launch {
            val settings = try {
                fetchSettings(candidate)
            } catch (e: Exception) {
                AppLog.w(TAG, "拉 settings 失败 ($candidate): ${e.message}")
                null
            }
            if (settings != null) applySettings(store, settings)
            checkAndGo()
        }
    }

    /**
     * 直接用 OkHttp 拉 /api/settings/public，用 Moshi 解析；失败返回 null。
     */
    private suspend fun fetchSettings(baseUrl: String): PublicSettings? = withContext(Dispatchers.IO) {
        try {
            val moshi = com.squareup.moshi.Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()
            val adapter = moshi.adapter(PublicSettings::class.java)
            val base = baseUrl.trimEnd('/')
            val req = okhttp3.Request.Builder()
                .url("$base/api/settings/public")
                .get()
                .header("Accept", "application/json")
                .build()
            // use closes the response on every path. A non-2xx status or a missing body returns
            // null, and a JSON parse exception is caught below and also becomes null.
            api.okHttp.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@use null
                val body = resp.body?.string() ?: return@use null
                adapter.fromJson(body)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun applySettings(store: SecureStore, settings: PublicSettings) {
        // server_url 非空时切换 base URL 并保存
        if (!settings.server_url.isNullOrBlank()) {
            api.setBaseUrl(settings.server_url)
            store.saveResolvedServerUrl(settings.server_url)
        }
        // MQTT broker：来自 settings.mqtt_broker
        val mb = settings.mqtt_broker
        // TLS is saved whenever a broker object is present. A blank host or null port leaves the
        // previously stored value unchanged.
        if (mb != null) {
            if (!mb.host.isNullOrBlank()) store.saveMqttBrokerHost(mb.host)
            if (mb.port != null) store.saveMqttBrokerPort(mb.port)
            store.saveMqttBrokerTls(mb.tls)
        }
    }

    private fun checkAndGo() {
        val store = SecureStore.get(this)
        // Without a login, the app goes straight to login with no network call.
        if (!store.isLoggedIn()) {
            goLogin()
            return
        }
        // 已登录，先 /me 验证 token
        lifecycleScope.launch {
            try {
                // Only success matters here, and the returned user is ignored. Any exception,
                // including a network error, sends the user to login.
                api.api.me()
                goMessages()
            } catch (e: Exception) {
                // token 失效等情况：回到登录页
                goLogin()
            }
        }
    }

    private fun goLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun goMessages() {
        startActivity(Intent(this, MessagesActivity::class.java))
        finish()
    }
}
