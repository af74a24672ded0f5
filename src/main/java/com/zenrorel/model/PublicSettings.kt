/*
 * Moshi-mapped public server settings; missing fields take defaults, such as max_body_size 1048576
 * (1024 × 1024) and 7 retention days.
 */
package com.zenrorel.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PublicSettings(
    val ok: Boolean = true,
    val allow_registration: Boolean = true,
    val max_body_size: Int = 1048576,
    val default_retention_days: Int = 7,
    val server_url: String? = null,
    val mqtt_broker: MqttBrokerConfig? = null,
)
