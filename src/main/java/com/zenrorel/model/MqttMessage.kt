/*
 * Moshi-mapped message where every field except id and title falls back to a default when missing.
 */
package com.zenrorel.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MqttMessage(
    val id: Long,
    val title: String,
    val body: String = "",
    val type: String = "text",
    val url: String? = null,
    val created_at: Long = 0,
) {
    /**
     * Type "link" previews url, or body when url is null; every other type previews body.
     */
    fun previewBody(): String {
        return if (type == "link") (url ?: body) else body
    }
}
