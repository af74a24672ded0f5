/*
 * Moshi-mapped challenge token with an optional hint that defaults to null.
 */
package com.zenrorel.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TwoFaChallenge(
    val challenge_token: String,
    val hint: String? = null,
)
