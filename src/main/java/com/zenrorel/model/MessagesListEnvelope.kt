package com.zenrorel.model

import com.squareup.moshi.JsonClass

/**
 * page is 1-based; total counts every message of the filter and search, not only this page.
 */
@JsonClass(generateAdapter = true)
data class MessagesListEnvelope(
    val messages: List<Message> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
)
