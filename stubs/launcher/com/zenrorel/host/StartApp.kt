// Start command's launcher (stubs/launcher, see README): runs the app through its manifest
// (AgentApplication, launcher SplashActivity) against the stand-in and prints the screen.
// -Dapp.identifier / -Dapp.password type a login on the login screen; -Dapp.seconds keeps the app
// running that long, printing the screen each time it changes (pushed messages arrive).
package com.zenrorel.host

import android.content.Intent
import com.google.android.material.textfield.TextInputEditText
import com.zenrorel.LoginActivity
import com.zenrorel.R
import com.zenrorel.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        AppHost.awaitStandIn()
        val host = AppHost()
        host.pointAtStandIn()
        host.launch(Intent(host.app, SplashActivity::class.java).setAction(Intent.ACTION_MAIN))
        host.waitFor("the first screen after Splash") { host.top !is SplashActivity }
        host.pump(500)
        var last = host.screen()
        println(last)
        val identifier = System.getProperty("app.identifier")
        val login = host.top
        if (!identifier.isNullOrBlank() && login is LoginActivity) {
            login.findViewById<TextInputEditText>(R.id.identifierInput).setText(identifier)
            login.findViewById<TextInputEditText>(R.id.passwordInput).setText(System.getProperty("app.password").orEmpty())
            login.findViewById<android.view.View>(R.id.loginButton).performClick()
            host.waitFor("the screen after login", 20_000) { host.top !== login }
            host.pump(1000)
            last = host.screen()
            println(last)
        }
        val end = System.nanoTime() + (System.getProperty("app.seconds")?.toLong() ?: 0) * 1_000_000_000
        while (System.nanoTime() < end) {
            host.pump(50)
            Thread.sleep(50)
            val now = host.screen()
            if (now != last) println(now)
            last = now
        }
        host.stop()
    }
}
