/*
 * Declares the client's REST surface as a Retrofit interface of suspend functions, together with
 * the JSON request and response classes they exchange. Each call suspends until Moshi's generated
 * adapter decodes the body, and a non-2xx status makes Retrofit throw instead of returning. Paths
 * have no leading slash, so they resolve under the base URL the Retrofit instance is built with.
 * Property names are snake_case so they match the JSON keys without renaming annotations.
 */
package com.zenrorel.net

import com.zenrorel.model.ApiKeyCreateResponse
import com.zenrorel.model.ApiKeyListResponse
import com.zenrorel.model.ApiResponse
import com.zenrorel.model.LatestApkResponse
import com.zenrorel.model.LoginResponse
import com.zenrorel.model.MessageDetailEnvelope
import com.zenrorel.model.MessagesListEnvelope
import com.zenrorel.model.MqttBlock
import com.zenrorel.model.PublicSettings
import com.squareup.moshi.JsonClass
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * agent REST 接口的 Retrofit 定义。
 *
 * DTO 一律 `@JsonClass(generateAdapter = true) data class`。
 */
interface ApiService {

    // ---------------- Auth ----------------

    @POST("login")
    suspend fun login(@Body req: LoginRequest): LoginResponse

    /**
     * Registration decodes into the same LoginResponse type as login.
     */
    @POST("register")
    suspend fun register(@Body req: RegisterRequest): LoginResponse

    @POST("logout")
    suspend fun logout(): ApiResponse<Unit>

    // ---------------- User ----------------

    @GET("api/me")
    suspend fun me(): MeResponse

    @POST("api/me/password")
    suspend fun changePassword(@Body req: ChangePasswordRequest): ApiResponse<Unit>

    // ---------------- Messages ----------------

    @GET("messages")
    suspend fun listMessages(
        @Query("filter") filter: String = "all",
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
        @Query("search") search: String? = null,
    ): MessagesListEnvelope

    @GET("messages/{id}")
    suspend fun getMessage(@Path("id") id: Long): MessageDetailEnvelope

    /**
     * The id fills the {id} path segment, while read-all, clear-read and clear-all take no id.
     */
    @POST("messages/{id}/read")
    suspend fun markRead(@Path("id") id: Long): ApiResponse<CountResponse>

    @POST("messages/read-all")
    suspend fun markAllRead(): ApiResponse<CountResponse>

    @POST("messages/{id}/delete")
    suspend fun delete(@Path("id") id: Long): ApiResponse<CountResponse>

    @POST("messages/clear-read")
    suspend fun clearRead(): ApiResponse<CountResponse>

    @POST("messages/clear-all")
    suspend fun clearAll(): ApiResponse<CountResponse>

    /**
     * Unlike delete, the ids go in the JSON body: BatchDeleteRequest(listOf(3, 7)) is sent as
     * {"ids":[3,7]}. An empty list is still sent.
     */
    @POST("messages/batch-delete")
    suspend fun deleteBatch(@Body req: BatchDeleteRequest): ApiResponse<CountResponse>

    /**
     * Called without a body, the default ShareCreateRequest() is sent with ttl "message". The
     * result is a ShareEnvelope, not an ApiResponse.
     */
    @POST("messages/{id}/share")
    suspend fun createShare(
        @Path("id") id: Long,
        @Body req: ShareCreateRequest = ShareCreateRequest(),
    ): ShareEnvelope

    // ---------------- 2FA ----------------

    @GET("2fa/status")
    suspend fun get2FAStatus(): TwoFaStatusResponse

    @POST("2fa/setup")
    suspend fun setup2FA(): TwoFaSetupResponse

    @POST("2fa/confirm")
    suspend fun confirm2FA(@Body req: TwoFaConfirmRequest): ApiResponse<Unit>

    /**
     * The code is sent together with a challenge_token, and trust_until in the payload stays null
     * when absent.
     */
    @POST("2fa/verify")
    suspend fun verify2FA(@Body req: TwoFaVerifyRequest): ApiResponse<TwoFaVerifyResponse>

    @POST("2fa/disable")
    suspend fun disable2FA(@Body req: TwoFaDisableRequest): ApiResponse<Unit>

    // ---------------- Keys ----------------

    @GET("keys")
    suspend fun listKeys(): ApiKeyListResponse

    /**
     * Calling createKey() with no argument sends a CreateKeyRequest whose label is null.
     */
    @POST("keys/create")
    suspend fun createKey(@Body req: CreateKeyRequest = CreateKeyRequest()): ApiKeyCreateResponse

    @POST("keys/reset")
    suspend fun resetKeys(): ApiKeyCreateResponse

    @POST("keys/{id}/revoke")
    suspend fun revokeKey(@Path("id") id: Long): ApiResponse<Unit>

    // ---------------- Settings ----------------

    @GET("api/settings/public")
    suspend fun getPublicSettings(): PublicSettings

    // ---------------- Devices ----------------

    @POST("api/devices")
    suspend fun registerDevice(@Body req: RegisterDeviceRequest): ApiResponse<Unit>

    /**
     * This is the only DELETE request in the interface; every other mutation here is a POST.
     */
    @DELETE("api/devices/{id}")
    suspend fun unregisterDevice(@Path("id") id: Long): ApiResponse<Unit>

    // ---------------- App updates & log reporting ----------------

    @GET("api/latest-apk")
    suspend fun getLatestApk(): LatestApkResponse

    @POST("api/logs")
    suspend fun reportLogs(@Body req: LogReportRequest): ApiResponse<LogReportResponse>

    // ============================== DTOs ==============================

    @JsonClass(generateAdapter = true)
    data class LoginRequest(
        val identifier: String,
        val password: String,
        val device_id: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class RegisterRequest(
        val username: String,
        val email: String? = null,
        val password: String,
    )

    @JsonClass(generateAdapter = true)
    data class ChangePasswordRequest(
        val old_password: String,
        val new_password: String,
    )

    @JsonClass(generateAdapter = true)
    data class BatchDeleteRequest(val ids: List<Long>)

    @JsonClass(generateAdapter = true)
    data class TwoFaConfirmRequest(val code: String)

    @JsonClass(generateAdapter = true)
    data class TwoFaVerifyRequest(val challenge_token: String, val code: String)

    @JsonClass(generateAdapter = true)
    data class TwoFaDisableRequest(val current_password: String)

    @JsonClass(generateAdapter = true)
    data class CreateKeyRequest(val label: String? = null)

    @JsonClass(generateAdapter = true)
    data class ShareCreateRequest(val ttl: String = "message")

    @JsonClass(generateAdapter = true)
    data class RegisterDeviceRequest(
        val vendor: String,
        val token: String,
        val device_info: Map<String, String>? = null,
    )

    /**
     * Only type and message are required. Here device_info is a single string, unlike the map in
     * RegisterDeviceRequest.
     */
    @JsonClass(generateAdapter = true)
    data class LogReportRequest(
        val type: String,
        val level: String? = null,
        val message: String,
        val stack_trace: String? = null,
        val app_version: String? = null,
        val device_id: String? = null,
        val device_info: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class LogReportResponse(val id: Long? = null)

    /**
     * ok, id, username, role and tier have no defaults, so a body missing any of them fails to
     * decode. retention_days falls back to 7, and quota is null unless present, in which case all
     * three of its fields are required.
     */
    @JsonClass(generateAdapter = true)
    data class MeResponse(
        val ok: Boolean,
        val id: Long,
        val username: String,
        val email: String? = null,
        val role: String,
        val tier: String,
        val vip_expires_at: Long? = null,
        val quota: QuotaInfo? = null,
        val retention_days: Int = 7,
        // mqtt 字段可为空，缺省为 null。
        val mqtt: MqttBlock? = null,
        val log_secret: String? = null,
    ) {
        @JsonClass(generateAdapter = true)
        data class QuotaInfo(
            val used: Int,
            val limit: Int,
            val reset_at: Long,
        )
    }

    /**
     * Every field has a default, so even {} decodes, as ok=false with the rest null. Decoding
     * alone therefore never signals failure, and ok, error and message must be checked.
     */
    @JsonClass(generateAdapter = true)
    data class ShareEnvelope(
        val ok: Boolean = false,
        val url: String? = null,
        val token: String? = null,
        val expires_at: Long? = null,
        val views: Long? = null,
        val error: String? = null,
        val message: String? = null,
    )

    /**
     * A body without enabled reads as 2FA off.
     */
    @JsonClass(generateAdapter = true)
    data class TwoFaStatusResponse(val enabled: Boolean = false)

    /**
     * secret and otpauth_url are required, while qr_base64 is null when omitted.
     */
    @JsonClass(generateAdapter = true)
    data class TwoFaSetupResponse(
        val secret: String,
        val otpauth_url: String,
        val qr_base64: String? = null,
    )

    @JsonClass(generateAdapter = true)
    data class TwoFaVerifyResponse(val trust_until: Long? = null)

    /**
     * Missing fields read as success: {} decodes to CountResponse(ok=true, count=0).
     */
    @JsonClass(generateAdapter = true)
    data class CountResponse(val ok: Boolean = true, val count: Int = 0)
}
