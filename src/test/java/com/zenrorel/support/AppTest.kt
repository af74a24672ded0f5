package com.zenrorel.support

import android.app.Dialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.zenrorel.MessageListFragment
import com.zenrorel.MessagesActivity
import com.zenrorel.R
import com.zenrorel.SplashActivity
import android.widget.TextView
import com.zenrorel.host.AppHost
import com.zenrorel.mqtt.MqttClientManager
import com.zenrorel.net.ApiClient
import com.zenrorel.notify.MessageNotifier
import com.zenrorel.prefs.SecureStore
import com.zenrorel.util.AppLog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs the app as its manifest joins it, on the host of stubs/launcher, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var host: AppHost
    val standIn = StandIn()

    @Before
    fun startHost() {
        AppHost.awaitStandIn()
        newProcess()
        host.pointAtStandIn()
    }

    /** As after the app's process was killed: the singletons and caches of static state go. */
    fun newProcess() {
        for (cls in listOf(ApiClient::class.java, SecureStore::class.java, MqttClientManager::class.java, MessageNotifier::class.java)) {
            cls.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        host = AppHost()
    }

    @After
    fun stopHost() {
        host.stop()
        runBlocking { MqttClientManager.get(host.app).disconnect() }
    }

    /** Starts the app from its launcher, as a user taps its icon, and waits past Splash. */
    fun startApp() {
        host.launch(Intent(host.app, SplashActivity::class.java).setAction(Intent.ACTION_MAIN))
        host.waitFor("Splash to hand over") { host.top !is SplashActivity }
    }

    /** Logs in on the login screen and waits for the message list. */
    fun logIn(account: StandIn.Account) {
        startApp()
        type(R.id.identifierInput, account.username)
        type(R.id.passwordInput, account.password)
        click(R.id.loginButton)
        host.waitFor("the message list") { host.top is MessagesActivity && fragment(0)?.isResumed == true }
        // The list checks for updates on opening, and the stand-in offers a newer version.
        host.waitFor("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        if (!keepUpdateDialog) dialogButton(DialogInterface.BUTTON_NEGATIVE)
    }

    var keepUpdateDialog = false

    /** Waits until the app's MQTT client has subscribed to the user's topic. */
    fun awaitSubscribed() = host.waitFor("MQTT subscribed") {
        MqttClientManager.get(host.app).isConnected() &&
            AppLog.logDirFile().listFiles()!!.any { it.readText().contains("MQTT 已订阅") }
    }

    fun fragment(tab: Int): MessageListFragment? =
        (host.top as? MessagesActivity)?.supportFragmentManager?.findFragmentByTag("f$tab") as? MessageListFragment

    /** The latest dialog that is still showing. */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { check(it.isShowing) { "no dialog showing" } }

    fun dialogButton(which: Int) {
        (dialog() as AlertDialog).getButton(which).performClick()
        host.pump()
    }

    fun menu(toolbar: Int, item: Int) {
        view<Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
        host.pump()
    }

    /** Taps the toolbar's navigation (up) button. */
    fun navigateUp() {
        val toolbar = view<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        host.pump()
    }

    fun clipboard(): String = host.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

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
