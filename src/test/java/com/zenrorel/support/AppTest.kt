package com.zenrorel.support

import android.view.View
import android.widget.TextView
import com.zenrorel.host.AppHost
import com.zenrorel.mqtt.MqttClientManager
import com.zenrorel.net.ApiClient
import com.zenrorel.notify.MessageNotifier
import com.zenrorel.prefs.SecureStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Runs the app as its manifest joins it, on the host of stubs/launcher, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var host: AppHost
    val standIn = StandIn()

    @Before
    fun startHost() {
        AppHost.awaitStandIn()
        // The sandbox outlives a test: singletons made for an earlier test's application go.
        for (cls in listOf(ApiClient::class.java, SecureStore::class.java, MqttClientManager::class.java, MessageNotifier::class.java)) {
            cls.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        host = AppHost()
        host.pointAtStandIn()
    }

    @After
    fun stopHost() {
        host.stop()
        runBlocking { MqttClientManager.get(host.app).disconnect() }
    }

    fun <T : View> view(id: Int): T = host.top!!.findViewById(id)

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun click(id: Int) {
        view<View>(id).performClick()
        host.pump()
    }

    fun type(id: Int, value: String) = view<TextView>(id).setText(value)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun screenShows(s: String) = host.screen().contains(s)
}
