/*
 * Optional broker host and port, both null when absent, with TLS defaulting to off.
 */
package com.zenrorel.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MqttBrokerConfig(
    val host: String? = null,
    val port: Int? = null,
    val tls: Boolean = false,
)
