/*
 * Moshi-mapped usage count against a limit, with reset_at defaulting to 0.
 */
package com.zenrorel.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuotaBlock(
    val used: Int,
    val limit: Int,
    val reset_at: Long = 0,
)
