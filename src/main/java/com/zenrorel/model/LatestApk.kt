package com.zenrorel.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * sha256 is the hex digest of the apk at url.
 */
@JsonClass(generateAdapter = true)
data class LatestApk(
    val version: String? = null,
    val url: String? = null,
    val sha256: String? = null,
    @Json(name = "size_human") val sizeHuman: String? = null,
)

@JsonClass(generateAdapter = true)
data class LatestApkResponse(val latest: LatestApk? = null)
