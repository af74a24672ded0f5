/*
 * Moshi-mapped MQTT credentials, broker host and port, topic, and a TLS flag that defaults to
 * false.
 */
package com.zenrorel.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MqttBlock(
    val username: String,
    val password: String,
    val broker_host: String,
    val broker_port: Int,
    val topic: String,
    val tls: Boolean = false,
)
