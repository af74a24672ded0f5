package com.zenrorel.prefs

import android.content.Context
import android.content.SharedPreferences
import com.zenrorel.model.MqttBlock
import com.zenrorel.model.QuotaBlock
import com.zenrorel.model.UserBlock
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.UUID

/**
 * 本地存储 (SharedPreferences)：设备 id、服务器地址、MQTT broker、登录用户、MQTT 凭据、log_secret。
 *
 * clearAll 清掉账号数据 (用户、配额、MQTT 凭据、log_secret)；设备 id 与服务器配置保留。
 */
class SecureStore private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("agent_secure", Context.MODE_PRIVATE)

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val userAdapter = moshi.adapter(UserBlock::class.java)
    private val quotaAdapter = moshi.adapter(QuotaBlock::class.java)
    private val mqttAdapter = moshi.adapter(MqttBlock::class.java)

    @Synchronized
    fun getOrCreateDeviceId(): String =
        prefs.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }

    /** Splash 保存的 server_url，下次启动时作为 base URL。 */
    fun loadServerUrlOverride(): String? = prefs.getString(KEY_SERVER_URL, null)

    fun saveResolvedServerUrl(url: String) = prefs.edit().putString(KEY_SERVER_URL, url).apply()

    fun saveMqttBrokerHost(host: String) = prefs.edit().putString(KEY_BROKER_HOST, host).apply()

    fun loadMqttBrokerHost(): String? = prefs.getString(KEY_BROKER_HOST, null)

    fun saveMqttBrokerPort(port: Int) = prefs.edit().putInt(KEY_BROKER_PORT, port).apply()

    /** 未保存时为 0。 */
    fun loadMqttBrokerPort(): Int = prefs.getInt(KEY_BROKER_PORT, 0)

    fun saveMqttBrokerTls(tls: Boolean) = prefs.edit().putBoolean(KEY_BROKER_TLS, tls).apply()

    fun loadMqttBrokerTls(): Boolean = prefs.getBoolean(KEY_BROKER_TLS, false)

    fun isLoggedIn(): Boolean = prefs.contains(KEY_USER)

    fun saveUser(user: UserBlock, quota: QuotaBlock? = null) {
        prefs.edit().apply {
            putString(KEY_USER, userAdapter.toJson(user))
            if (quota != null) putString(KEY_QUOTA, quotaAdapter.toJson(quota)) else remove(KEY_QUOTA)
        }.apply()
    }

    fun loadUser(): UserBlock? = prefs.getString(KEY_USER, null)?.let { userAdapter.fromJson(it) }

    fun saveMqtt(mqtt: MqttBlock) = prefs.edit().putString(KEY_MQTT, mqttAdapter.toJson(mqtt)).apply()

    fun loadMqtt(): MqttBlock? = prefs.getString(KEY_MQTT, null)?.let { mqttAdapter.fromJson(it) }

    fun saveLogSecret(secret: String) = prefs.edit().putString(KEY_LOG_SECRET, secret).apply()

    fun loadLogSecret(): String? = prefs.getString(KEY_LOG_SECRET, null)

    fun clearAll() {
        prefs.edit()
            .remove(KEY_USER)
            .remove(KEY_QUOTA)
            .remove(KEY_MQTT)
            .remove(KEY_LOG_SECRET)
            .apply()
    }

    companion object {
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_SERVER_URL = "server_url"
        private const val KEY_BROKER_HOST = "mqtt_broker_host"
        private const val KEY_BROKER_PORT = "mqtt_broker_port"
        private const val KEY_BROKER_TLS = "mqtt_broker_tls"
        private const val KEY_USER = "user"
        private const val KEY_QUOTA = "quota"
        private const val KEY_MQTT = "mqtt"
        private const val KEY_LOG_SECRET = "log_secret"

        @Volatile private var INSTANCE: SecureStore? = null

        fun get(context: Context): SecureStore =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SecureStore(context.applicationContext).also { INSTANCE = it }
            }
    }
}
