// Launcher host (stubs/launcher, see README): does the device's part for the app under
// Robolectric and nothing of the app's own: launches activities from the intents the app starts,
// lets the main looper run, starts and stops the services the app asks for, moves the app to the
// background and back, completes the downloads it queues, and prints what the screen shows. Used by StartApp and by the tests.
package com.zenrorel.host

import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.zenrorel.prefs.SecureStore
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket
import java.time.Duration

class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()
    val services = mutableMapOf<Class<*>, ServiceController<out Service>>()

    /** Intents the app started that no activity of its own takes (share sheets, browsers, installers). */
    val outside = mutableListOf<Intent>()

    val top: Activity? get() = stack.lastOrNull()?.get()

    /** Points the app at the stand-in: the server URL that the app keeps in SecureStore. */
    fun pointAtStandIn(url: String = standInUrl()) {
        SecureStore.get(app).saveResolvedServerUrl(url)
    }

    fun launch(intent: Intent): Activity {
        // The system's permission dialog: this host leaves it unanswered.
        if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return top!!
        val component = intent.component
        val name = if (component != null) component.className.takeIf { component.packageName == app.packageName }
        else app.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == app.packageName }?.name
        if (name == null) {
            outside.add(intent)
            return top ?: error("nothing takes $intent")
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { it.get().finish() }
        reap()
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        return controller.get()
    }

    /** Runs the main looper for [ms] of app time and serves what the app asked of the host meanwhile. */
    fun pump(ms: Long = 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            launch(intent)
        }
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(cls) { Robolectric.buildService(cls as Class<out Service>, intent).create() }
            controller.withIntent(intent).startCommand(0, services.size)
        }
        while (true) {
            val intent = shadowApp.nextStoppedService ?: break
            services.remove(Class.forName(intent.component!!.className))?.destroy()
        }
        reap()
    }

    /** Pumps until [condition] holds, in real time too (the network runs on its own threads). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            pump()
            if (condition()) return
            Thread.sleep(10)
        }
        error("timed out waiting for $what; screen:\n${screen()}")
    }

    /**
     * The device's DownloadManager: fetches each queued download to its destination, through
     * [transfer] (a faulty network may change the bytes), and announces that it completed.
     */
    fun completeDownloads(transfer: (ByteArray) -> ByteArray = { it }) {
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        for (id in 0L..dm.requestCount) {
            val request = shadowOf(dm.getRequest(id) ?: continue)
            if (request.status == DownloadManager.STATUS_SUCCESSFUL) continue
            val bytes = OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().use { it.body!!.bytes() }
            File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(transfer(bytes))
            request.status = DownloadManager.STATUS_SUCCESSFUL
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        }
        pump()
    }

    /** The user leaves the app (home button) and comes back. */
    fun background() = stack.lastOrNull()?.pause()?.stop()

    fun foreground() = stack.lastOrNull()?.restart()?.resume()

    private fun reap() {
        var removed = false
        for (c in stack.toList()) {
            if (c.get().isFinishing) {
                c.pause().stop().destroy()
                stack.remove(c)
                removed = true
            }
        }
        if (removed) stack.lastOrNull()?.let { if (!it.get().isFinishing) it.restart().resume() }
    }

    fun stop() {
        stack.toList().forEach { it.get().finish() }
        reap()
        services.values.forEach { it.destroy() }
        services.clear()
    }

    /** What the user sees: the top activity's visible texts, an open dialog, and the latest toast. */
    fun screen(): String {
        val out = StringBuilder()
        top?.let { a ->
            out.append("[").append(a.javaClass.simpleName).append("]\n")
            dump(a.window.decorView, out)
        }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { d ->
            out.append("[dialog]\n")
            dump(d.window!!.decorView, out)
        }
        ShadowToast.getTextOfLatestToast()?.let { out.append("[toast] ").append(it).append('\n') }
        return out.toString()
    }

    private fun dump(v: View, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        when (v) {
            is TabLayout -> (0 until v.tabCount).forEach { out.append("  tab: ").append(v.getTabAt(it)?.text).append('\n') }
            is TextView -> {
                val text = v.text?.toString().orEmpty()
                val shown = text.ifEmpty { v.hint?.let { "($it)" }.orEmpty() }
                if (shown.isNotBlank()) out.append("  ").append(v.javaClass.simpleName).append(": ").append(shown).append('\n')
            }
            is ViewGroup -> for (i in 0 until v.childCount) dump(v.getChildAt(i), out)
        }
        if (v is androidx.appcompat.widget.Toolbar && v.title != null) out.append("  title: ").append(v.title).append('\n')
    }

    companion object {
        fun standInUrl(): String = System.getProperty("stub.url") ?: "https://localhost:18443"

        /** Waits until the stand-in that the build started answers. */
        fun awaitStandIn(timeoutMs: Long = 60_000) {
            val ready = File(System.getProperty("stub.dir") ?: "target/stub", "ready")
            val port = standInUrl().substringAfterLast(':').toInt()
            val end = System.nanoTime() + timeoutMs * 1_000_000
            while (System.nanoTime() < end) {
                if (ready.exists() && runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
                Thread.sleep(100)
            }
            error("the server stand-in did not start")
        }
    }
}
