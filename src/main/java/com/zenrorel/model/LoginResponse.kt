package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * With two_fa set, the password was accepted but user and mqtt come only after the second factor.
 */
@JsonClass(generateAdapter = true)
data class LoginResponse(
    val ok: Boolean = false,
    val user: UserBlock? = null,
    val mqtt: MqttBlock? = null,
    val log_secret: String? = null,
    val two_fa: TwoFaChallenge? = null,
)
