/*
 * Builds one process-wide OkHttp client and Retrofit ApiService with a persistent cookie jar, and
 * lets the server address change at runtime. Every request passes the interceptors in order: the
 * Accept header is forced to JSON, bodies sent to /api/logs are signed with the stored log secret
 * into X-Sig, 401 responses outside login and public-settings paths fire onUnauthorized, and then
 * the logging interceptor runs. setBaseUrl swaps the Retrofit instance and api over the same
 * OkHttp client, so cookies and interceptors carry over. logout clears cookies and the secure
 * store together, and get hands out the single instance.
 */
package com.zenrorel.net

import com.zenrorel.BuildConfig
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import com.zenrorel.util.Hmac
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.squareup.moshi.Moshi

import android.content.Context

import java.util.concurrent.TimeUnit

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import okio.Buffer

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * 全局 HTTP 客户端。职责：
 *  - PersistentCookieJar 持久化 Cookie(SharedPrefs 持久化)
 *  - 401 拦截:除登录接口和公开设置接口外出现 401 触发 [onUnauthorized]
 *  - 动态 BaseUrl:运行时通过 [setBaseUrl] 重建 Retrofit
 *  - /api/logs 请求体用 log_secret 做 HMAC 签名, 放入 X-Sig 头
 */
class ApiClient private constructor(context: Context) {

    private val appContext = context.applicationContext

    /** 拦截器读 log_secret (HMAC 签名), 登出时清空. */
    private val secureStore = SecureStore.get(context.applicationContext)

    /**
     * Cookies are cached in memory and persisted in the agent_cookies preferences file, so the
     * session survives app restarts until logout clears it.
     */
    private val cookieJar = PersistentCookieJar(
        SetCookieCache(),
        SharedPrefsCookiePersistor(context.applicationContext.getSharedPreferences("agent_cookies", Context.MODE_PRIVATE)),
    )

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * header replaces any Accept value already set, so every call asks for JSON.
     */
    private fun interceptAcceptJson(chain: Interceptor.Chain): Response {
        val newReq = chain.request().newBuilder().apply {
            header("Accept", "application/json")
        }.build()
        return chain.proceed(newReq)
    }

    private val acceptJsonInterceptor = Interceptor { chain -> interceptAcceptJson(chain) }

    private val unauthorizedInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        // The response is returned unchanged in every case; only the onUnauthorized side effect
        // differs. Matching uses contains, so a path like /api/login/refresh is excluded as well.
        if (response.code == 401) {
            val path = chain.request().url.encodedPath
            if (!path.contains("/login") && !path.contains("/settings/public")) {
                AppLog.w(TAG, "收到 401, 触发登出: $path")
                // Runs on the calling thread once per qualifying 401, so several concurrent
                // failing calls can invoke it several times.
                onUnauthorized?.invoke()
            }
        }
        response
    }

    // --- HMAC 签名: 只对 /api/logs 签名, 其它接口原样放行 ───

    private fun interceptLogSig(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestUrl = original.url
        // The query is not part of encodedPath, so /api/logs?x=1 is still signed, while
        // /api/logs/batch is not.
        if (!requestUrl.encodedPath.endsWith("/api/logs")) {
            return chain.proceed(original)  // 其它接口不签
        }
        // A request with no body, such as a GET, goes out unsigned.
        val body = original.body ?: return chain.proceed(original)

        val sec = secureStore.loadLogSecret()
        if (sec == null) {
            AppLog.w(TAG, "log_secret 未存, 无法签 X-Sig (重登后才有). 路径: ${requestUrl.encodedPath}")
            return chain.proceed(original)
        }

        // 请求体整体读入内存后签名, 再用同一份字节重建请求体
        val buffer = Buffer()
        // The body is written once into memory and the same bytes become the new body, so the
        // signature covers exactly the bytes that are sent.
        body.writeTo(buffer)
        val bytes = buffer.readByteArray(buffer.size)
        val sig = Hmac.sign(sec, bytes)
        // The original content type is kept, so the server sees the same media type.
        val newBody = RequestBody.create(body.contentType(), bytes)
        val newReq = original.newBuilder().apply {
            header("X-Sig", sig)
            method(original.method, newBody)
        }.build()
        return chain.proceed(newReq)
    }

    private val logSigInterceptor = Interceptor { chain -> interceptLogSig(chain) }

    private val loggingInterceptor = HttpLoggingInterceptor()

    /**
     * Interceptors run in the order they are added: signing sees the request after Accept is set,
     * and the 401 check sees the response coming back through the logging interceptor.
     */
    val okHttp: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .addInterceptor(acceptJsonInterceptor)
        .addInterceptor(logSigInterceptor)
        .addInterceptor(unauthorizedInterceptor)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /** 当前生效的 base url — 由 [setBaseUrl] 更新. */
    @Volatile var currentBaseUrl: String = BuildConfig.API_BASE_URL.trimEnd('/')
        private set

    /**
     * Retrofit requires a base URL ending in a slash, hence the trimmed value plus "/".
     */
    @Volatile private var retrofit: Retrofit = Retrofit.Builder()
        .baseUrl("$currentBaseUrl/")
        .client(okHttp)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    @Volatile var api: ApiService = retrofit.create(ApiService::class.java)
        private set

    /** 非登录/公开设置接口收到 401 时调用. */
    var onUnauthorized: (() -> Unit)? = null

    /**
     * 登出: 清空 cookie 和 SecureStore。
     */
    fun logout() {
        cookieJar.clear()
        secureStore.clearAll()
    }

    /** 切换服务器地址,重建 Retrofit。非 https 地址被拒绝, 保持原地址. */
    @Synchronized
    fun setBaseUrl(newBaseUrl: String) {
        val trimmed = newBaseUrl.trimEnd('/')
        // 只允许 https
        if (!trimmed.startsWith("https://")) {
            AppLog.w(TAG, "setBaseUrl 拒绝非 https (release), 保持原地址: $trimmed")
            return
        }
        // An unchanged address returns early and keeps the existing api instance.
        if (trimmed == currentBaseUrl) return
        currentBaseUrl = trimmed
        // retrofit and api are volatile, so other threads see the new instances once assigned;
        // code that already holds the old api keeps using the old address.
        retrofit = Retrofit.Builder()
            .baseUrl("$currentBaseUrl/")
            .client(okHttp)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
        api = retrofit.create(ApiService::class.java)
    }

    companion object {
        private const val TAG = "ApiClient"

        @Volatile private var INSTANCE: ApiClient? = null
        /**
         * Double-checked locking: the volatile INSTANCE is read without the lock, and the second
         * check inside synchronized stops two threads from each building a client.
         */
        fun get(context: Context): ApiClient =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ApiClient(context.applicationContext).also { INSTANCE = it }
            }
    }
}
