/*
 * Sends JSON requests with OkHttp to the server at url, optionally carrying a session cookie or a
 * bearer key, and builds fixtures on top of that: registered accounts, created keys and pushes.
 */
package com.zenrorel.support

import com.zenrorel.host.AppHost
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.UUID

/** Talks to the server stand-in as a user on another device or an agent would. */
class StandIn(val url: String = AppHost.standInUrl()) {
    private val http = OkHttpClient()

    /**
     * cookie is the session captured at registration and is sent on calls made as this user.
     */
    class Account(val username: String, val password: String, val cookie: String)

    /**
     * Returns the status and the body text. A POST without a body sends {}, because OkHttp
     * requires a body for POST, while other methods send none.
     */
    fun call(method: String, path: String, body: String? = null, cookie: String? = null, bearer: String? = null): Pair<Int, String> {
        val req = Request.Builder().url("$url/$path")
            .method(method, (body ?: "{}".takeIf { method == "POST" })?.toRequestBody("application/json".toMediaType()))
            .apply { cookie?.let { header("Cookie", it) }; bearer?.let { header("Authorization", "Bearer $it") } }
            .build()
        http.newCall(req).execute().use { resp ->
            val setCookie = resp.header("Set-Cookie")?.substringBefore(';')
            // A response without Set-Cookie leaves the previous cookie in place.
            lastCookie = setCookie ?: lastCookie
            return resp.code to resp.body!!.string()
        }
    }

    private var lastCookie: String? = null

    fun register(password: String = PASSWORD): Account {
        // A random 8-character suffix keeps usernames distinct across tests that share the server.
        val name = "u" + UUID.randomUUID().toString().take(8)
        val (code, _) = call("POST", "register", JSONObject().put("username", name).put("password", password).toString())
        check(code == 200) { "register $code" }
        // The cookie set by the register response becomes the account's session.
        return Account(name, password, lastCookie!!)
    }

    fun createKey(account: Account): String =
        JSONObject(call("POST", "keys/create", "{}", account.cookie).second).getString("plaintext")

    fun push(key: String, title: String, body: String = "", type: String = "text", url: String? = null): Int =
        call("POST", "api/push", JSONObject().put("title", title).put("body", body).put("type", type).put("url", url).toString(), bearer = key).first

    fun json(account: Account, method: String, path: String, body: String? = null): JSONObject =
        JSONObject(call(method, path, body, account.cookie).second)

    companion object {
        const val PASSWORD = "Correct-Horse-9"
    }
}
