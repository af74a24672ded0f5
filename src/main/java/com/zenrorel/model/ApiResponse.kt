package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * Common reply shape; T names what the call returns beside ok, callers read only these fields.
 */
@JsonClass(generateAdapter = true)
data class ApiResponse<T>(
    val ok: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
