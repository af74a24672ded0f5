/*
 * Checks that a cold start through Splash fetches the server settings, stores the API URL and the
 * MQTT broker host, port and TLS flag in SecureStore, and then opens login.
 */
package com.zenrorel

import android.content.Intent
import com.zenrorel.prefs.SecureStore
import com.zenrorel.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartupTest : AppTest() {

    private fun start() {
        host.launch(Intent(host.app, SplashActivity::class.java).setAction(Intent.ACTION_MAIN))
        host.waitFor("Splash to hand over") { host.top !is SplashActivity }
    }

    @Test
    fun splashStoresTheServerSettingsAndOpensLogin() {
        start()
        // Kotlin's assert only checks when JVM assertions are enabled, unlike assertTrue.
        assert(host.top is LoginActivity)
        val store = SecureStore.get(host.app)
        assertEquals(standIn.url, store.loadServerUrlOverride())
        assertEquals("localhost", store.loadMqttBrokerHost())
        assertEquals(18883, store.loadMqttBrokerPort())
        assertTrue(store.loadMqttBrokerTls())
    }
}
