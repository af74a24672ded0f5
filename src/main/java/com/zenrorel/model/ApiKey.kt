package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * Only the prefix of a key is ever listed; created_at is in seconds.
 */
@JsonClass(generateAdapter = true)
data class ApiKey(
    val id: Long,
    val key_prefix: String,
    val label: String? = null,
    val created_at: Long = 0,
)

@JsonClass(generateAdapter = true)
data class ApiKeyListResponse(val keys: List<ApiKey> = emptyList())

/**
 * plaintext is the whole key, sent once when it is created or reset.
 */
@JsonClass(generateAdapter = true)
data class ApiKeyCreateResponse(val plaintext: String)
