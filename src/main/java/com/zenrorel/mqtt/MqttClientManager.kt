/*
 * Keeps one MQTT 5 async client per process and passes every received publish both to the shared
 * [incoming] flow and to the message notifier. The client is built lazily under a mutex from the
 * broker settings and credentials in the secure store. It is rebuilt on the next internal lookup
 * once host, port, TLS flag, username or password differ from the cached key. connectIfNeeded uses
 * two atomic flags to skip overlapping attempts, stores the credential topic and starts an async
 * connect. The connected listener subscribes that topic on the first connect and on each automatic
 * reconnect. logoutCleanup disconnects and forgets the topic.
 */
package com.zenrorel.mqtt

import android.content.Context
import com.zenrorel.notify.MessageNotifier
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.hivemq.client.mqtt.MqttClient
import com.hivemq.client.mqtt.MqttGlobalPublishFilter
import com.hivemq.client.mqtt.datatypes.MqttQos
import com.hivemq.client.mqtt.lifecycle.MqttClientDisconnectedContext
import com.hivemq.client.mqtt.mqtt5.Mqtt5AsyncClient
import com.hivemq.client.mqtt.mqtt5.message.publish.Mqtt5Publish
import com.hivemq.client.mqtt.mqtt5.message.subscribe.Mqtt5Subscribe
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * MQTT 客户端单例管理器。
 *
 * 进程级共用一个 Mqtt5AsyncClient。
 * 通过 [incoming] SharedFlow 把收到的消息分发给订阅者。
 */
class MqttClientManager private constructor(appContext: Context) {
    companion object {
        private const val TAG = "MqttClientManager"

        @Volatile private var INSTANCE: MqttClientManager? = null

        /**
         * Logs the disconnect cause as class name and message, or the fallback text when the
         * context carries no cause.
         */
        @JvmStatic
        fun handleDisconnected(ctx: MqttClientDisconnectedContext) {
            val reason = ctx.cause?.let { "${it.javaClass.simpleName}: ${it.message}" } ?: "未知"
            AppLog.w(TAG, "MQTT 意外断开: $reason (将按自动重连策略重试)")
        }

        /**
         * Double-checked locking: the unlocked read serves the common case, and the second read
         * inside synchronized ensures only one instance is ever created.
         */
        fun get(context: Context): MqttClientManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: MqttClientManager(context.applicationContext).also { INSTANCE = it }
            }
    }

    private val appContext: Context = appContext.applicationContext

    private val store     = SecureStore.get(appContext)
    private val notifier  = MessageNotifier.get(appContext)

    @Volatile private var client: Mqtt5AsyncClient? = null
    /**
     * Set true only by a successful connect and false only by disconnect().
     */
    private val connected = AtomicBoolean(false)
    /**
     * Claimed by compareAndSet in connectIfNeeded and released on every exit path, so at most one
     * connect attempt runs at a time.
     */
    private val connecting = AtomicBoolean(false)

    private val receivedCount = AtomicInteger(0)
    private val connectCount  = AtomicInteger(0)

    /** 待订阅的 topic, 供自动重连时恢复。 */
    @Volatile private var topicToSubscribe: String? = null

    /** 收到的 MQTT 消息, 供订阅者收集。 */
    private val _incoming = MutableSharedFlow<Mqtt5Publish>(extraBufferCapacity = 64)
    val incoming: SharedFlow<Mqtt5Publish> = _incoming.asSharedFlow()

    /**
     * 按 broker 维度缓存当前 client 对应的连接 key ("host:port:tls:user:pwd")。
     * key 变化 (比如退出再登录 / 换了个 broker) 强制重建 client,避免旧凭据继续用。
     */
    @Volatile private var currentBrokerKey: String = ""
    /**
     * Serialises client(), so two concurrent callers cannot both build a client and leave one
     * orphaned.
     */
    private val clientLock = Mutex()

    private suspend fun client(): Mqtt5AsyncClient = clientLock.withLock {
        val cfg = resolveBrokerCfg()
        val mq = store.loadMqtt()
        // Without stored credentials, the username interpolates as "null" and the password as "",
        // giving a key such as "broker.example:8883:true:null:".
        val key = "${cfg.host}:${cfg.port}:${cfg.tls}:${mq?.username}:${mq?.password ?: ""}"
        if (client == null || key != currentBrokerKey) {
            // 凭据变化 → 销毁旧 client 强制重连以清理认证态
            client?.let {
                // Waits up to 5 seconds for the old client; any failure or timeout is swallowed so
                // the rebuild still proceeds.
                runCatching { it.disconnect().get(5, TimeUnit.SECONDS) }
            }
            currentBrokerKey = key
            val builder = MqttClient.builder()
                .useMqttVersion5()
                .identifier("agent-notification-${UUID.randomUUID()}")
                .serverHost(cfg.host)
                .serverPort(cfg.port)
                // 启用自动重连 (默认配置)
                .automaticReconnectWithDefaultConfig()
                // 连接成功回调: 恢复订阅
                .addConnectedListener { ctx ->
                    val n = connectCount.incrementAndGet()
                    // n > 1 means automatic reconnect brought the session back, which is when the
                    // lost subscription must be restored.
                    AppLog.i(TAG, "MQTT 连接就绪 (第 $n 次), 订阅 topic${if (n > 1) " [重连]" else ""}")
                    resubscribe()
                }
                // 断开回调: disconnect listener 是日志钩子, 具体重连由 automaticReconnect 接管
                .addDisconnectedListener(DisconnectListener())
            // Simple auth is attached only when credentials exist; otherwise the client connects
            // anonymously.
            mq?.let { auth ->
                builder.simpleAuth()
                    .username(auth.username)
                    .password(auth.password.toByteArray())
                    .applySimpleAuth()
            }
            if (cfg.tls) builder.sslWithDefaultConfig()

            val newClient = builder.build().toAsync()
            // tryEmit never suspends. With no collector the publish is simply dropped, and when a
            // slow collector fills the 64-slot buffer it returns false. In both cases the notifier
            // is still called.
            newClient.publishes(MqttGlobalPublishFilter.ALL) { publish ->
                _incoming.tryEmit(publish)
                notifier.onMessageReceived(publish.payloadAsBytes)
                val n = receivedCount.incrementAndGet()
                if (n % 10 == 0) AppLog.i(TAG, "MQTT 累计接收 $n 条消息")
            }
            client = newClient
        }
        // Non-null here, because the branch above assigns client whenever it was null.
        client!!
    }

    /** 优先用凭据里的字段, 都没配置则回落到默认 broker (8883 TLS)。 */
    private fun resolveBrokerCfg(): BrokerCfg {
        val mq = store.loadMqtt()
        // broker_host 为空串视作未配置,回落到预设; TLS follows the broker whose host is used.
        val named = mq?.takeIf { it.broker_host.isNotBlank() }
        val host = named?.broker_host ?: store.loadMqttBrokerHost() ?: "broker.example"
        val port = mq?.broker_port?.takeIf { it > 0 } ?: store.loadMqttBrokerPort().takeIf { it > 0 } ?: 8883
        val tls  = named?.tls ?: store.loadMqttBrokerTls()
        return BrokerCfg(host, port, tls)
    }

    data class BrokerCfg(val host: String, val port: Int, val tls: Boolean)

    /** 重连成功后恢复订阅。 */
    private fun resubscribe() {
        topicToSubscribe?.let { subscribeTopic(it) }
    }

    private fun subscribeTopic(topic: String) {
        // Does nothing before the first client() call has built a client.
        val c = client ?: return
        val sub = Mqtt5Subscribe.builder()
            .topicFilter(topic)
            .qos(MqttQos.AT_LEAST_ONCE)
            .build()
        c.subscribe(sub).whenComplete { _, e ->
            if (e != null) AppLog.e(TAG, "MQTT 订阅失败: ${e.message}")
            else AppLog.i(TAG, "MQTT 已订阅 $topic")
        }
    }

    /** 未连接且不在连接中时, 建立连接。 */
    suspend fun connectIfNeeded() {
        if (connected.get()) return
        if (!connecting.compareAndSet(false, true)) return
        try {
            val mq = store.loadMqtt() ?: run {
                AppLog.w(TAG, "MQTT 凭据未存 (未登录), 跳过连接")
                // The return jumps out of try without reaching catch, so the flag must be released
                // here.
                connecting.set(false)
                return
            }
            // Set before connecting, so the connected listener can find the topic when the
            // connection comes up.
            topicToSubscribe = mq.topic
            AppLog.i(TAG, "MQTT 开始连接: ${mq.broker_host}:${mq.broker_port} tls=${mq.tls} user=${mq.username} pwLen=${mq.password.length} topic=${mq.topic}")
            val c = client()
            // The suspend function returns once the connect is sent. Both flags are updated later
            // in the completion callback, so connecting stays true until the broker answers.
            c.connectWith()
                .keepAlive(30)
                .send()
                .whenComplete { _, e ->
                    if (e != null) {
                        val cause = if (e.cause != null) " / caused by ${e.cause!!::class.java.name}: ${e.cause!!.message}" else ""
                        AppLog.e(TAG, "MQTT 连接失败: user=${mq.username} pwLen=${mq.password.length} ${e::class.java.name}: ${e.message}$cause")
                        connecting.set(false)
                    } else {
                        AppLog.i(TAG, "MQTT 已连接: ${mq.broker_host}:${mq.broker_port}")
                        connected.set(true)
                        connecting.set(false)
                    }
                }
        } catch (e: Exception) {
            AppLog.e(TAG, "MQTT connectIfNeeded 异常: ${e::class.java.name}: ${e.message}", e)
            connecting.set(false)
        }
    }

    suspend fun disconnect() {
        try {
            // With no client, this is a no-op that still logs and clears the connected flag.
            client?.disconnect()?.get(5, TimeUnit.SECONDS)
            AppLog.i(TAG, "MQTT 已断开")
        } catch (e: Exception) {
            AppLog.w(TAG, "disconnect 异常: ${e.message}")
        }
        connected.set(false)
    }

    fun isConnected(): Boolean = connected.get()

    /** 登出时断开连接并清空待订阅 topic。 */
    suspend fun logoutCleanup() {
        disconnect()
        // Cleared after disconnect so that no later reconnect restores the old subscription.
        topicToSubscribe = null
    }
}
