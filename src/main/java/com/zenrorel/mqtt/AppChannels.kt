package com.zenrorel.mqtt

import com.zenrorel.AgentApplication

/**
 * Notification channels the services post on. AgentApplication creates the push channel at
 * start, so the foreground service's notification uses it.
 */
object AppChannels {
    const val CHANNEL_FGS = AgentApplication.CHANNEL_ID_PUSH
}
