package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * The message's fields sit at the top level beside ok; error and message explain a failure.
 */
@JsonClass(generateAdapter = true)
data class MessageDetailEnvelope(
    val ok: Boolean = false,
    val id: Long = 0,
    val type: String = "text",
    val error: String? = null,
    val message: String? = null,
    val title: String = "",
    val body: String = "",
    val url: String? = null,
    val created_at: Long = 0,
    val read: Boolean = false,
) {
    fun toMessage(): Message = Message(id, title, body, type, url, created_at, read)
}
