/*
 * End-to-end tests of message delivery. Each test registers an account on standIn and drives the
 * real activities through host and the AppTest helpers, waiting on screen or service state. The
 * first test gives the account a key, pushes messages with it and expects them in the list after
 * login, as a list refresh while the app is open, and as a notification that opens the message
 * while the app is in the background. The second test checks that the app reconnects from the
 * stored broker settings after a simulated process restart.
 */
package com.zenrorel

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import com.zenrorel.mqtt.MqttForegroundService
import com.zenrorel.prefs.SecureStore
import com.zenrorel.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    @Test
    fun loginListsPushedMessagesAndAPushWhileInBackgroundNotifies() {
        val account = standIn.register()
        val key = standIn.createKey(account)
        // Pushed before the app is launched, so this message must already be in the list that
        // login leads to.
        standIn.push(key, "before login", "hello")

        host.launch(Intent(host.app, SplashActivity::class.java))
        host.waitFor("login") { host.top is LoginActivity }
        type(R.id.identifierInput, account.username)
        type(R.id.passwordInput, account.password)
        click(R.id.loginButton)
        host.waitFor("messages listed") { host.top is MessagesActivity && screenShows("before login") }

        // The service the app asked for connects with the stored credentials.
        assertTrue(host.services.containsKey(MqttForegroundService::class.java))
        // The pushes that follow are expected to arrive over MQTT, so the test waits for the
        // subscription before sending one.
        awaitSubscribed()

        standIn.push(key, "while open", "second")
        host.waitFor("the list to refresh") { screenShows("while open") }

        // Once the app is in the background, a push is expected to show up as a notification.
        host.background()
        standIn.push(key, "in background", "third")
        val nm = host.app.getSystemService(NotificationManager::class.java)
        host.waitFor("a notification") { shadowOf(nm).allNotifications.any { shadowOf(it).contentTitle == "in background" } }
        val n = shadowOf(nm).allNotifications.first { shadowOf(it).contentTitle == "in background" }
        assertEquals("third", shadowOf(n).contentText)
        // The notification's PendingIntent is unwrapped to its saved Intent and launched directly,
        // as tapping the notification would.
        val open = shadowOf(n.contentIntent).savedIntent
        host.launch(open)
        host.waitFor("the message opened") { host.top is MessageDetailActivity && screenShows("third") }

        // At the platform's time limit for its type, the service stops itself.
        val service = host.services[MqttForegroundService::class.java]!!.get()
        // onTimeout gets a start id and the foreground service type whose time limit ran out.
        service.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun credentialsNamingNoBrokerConnectThroughTheStoredTlsBroker() {
        logIn(standIn.register())
        val store = SecureStore.get(host.app)
        // As a server that leaves the broker fields out of the credentials: host, port and TLS
        // then come from the stored broker settings.
        store.saveMqtt(store.loadMqtt()!!.copy(broker_host = "", broker_port = 0, tls = false))
        // stopHost tears down the host and the MQTT client, and newProcess clears the singletons,
        // so startApp must rebuild its state from SecureStore.
        stopHost()
        newProcess()
        startApp()
        awaitSubscribed()
    }
}
