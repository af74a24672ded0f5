package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * Moshi-mapped user record; role defaults to "user", tier defaults to "free", and email and
 * vip_expires_at default to null.
 */
@JsonClass(generateAdapter = true)
data class UserBlock(
    val id: Long,
    val username: String,
    val email: String? = null,
    val role: String = "user",
    val tier: String = "free",
    val vip_expires_at: Long? = null,
)
