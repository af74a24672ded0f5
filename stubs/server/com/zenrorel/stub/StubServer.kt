// Stand-in for the app's own server (stubs/server, see README): the REST API that net/ApiService
// calls, written from the app's calls alone, keeping its state in memory. HTTPS on localhost with
// a certificate it makes at start (its trust store is written for the JVM that runs the app; the
// MQTT broker's TLS listener uses it too); agents push messages with one of their API keys
// (POST api/push), and each is published on its owner's topic through the MQTT broker (Broker.kt).
// Not part of the app's classes.
package com.zenrorel.stub

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class StubServer(private val port: Int, brokerPort: Int, private val dir: File, private val apkVersion: String) {
    val baseUrl = "https://localhost:$port"
    private val broker = Broker(dir, brokerPort)
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val random = SecureRandom()

    class User(
        val id: Long, val username: String, val email: String?, var password: String,
        val mqttUser: String, val mqttPassword: String, val logSecret: String,
    ) {
        var totpSecret: String? = null
        var pendingSecret: String? = null
        val backupCodes = mutableSetOf<String>()
        var pushedToday = 0
    }

    class Msg(val id: Long, val owner: Long, val title: String, val body: String, val type: String, val url: String?, val createdAt: Long) {
        var read = false
    }

    class Key(val id: Long, val owner: Long, val prefix: String, val hash: String, val label: String?, val createdAt: Long) {
        var revoked = false
    }

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Long>()
    private val challenges = mutableMapOf<String, Pair<Long, Long>>()
    private val failures = mutableMapOf<String, MutableList<Long>>()
    private val messages = mutableListOf<Msg>()
    private val keys = mutableListOf<Key>()
    private val shares = mutableMapOf<String, Long>()
    private val logs = mutableListOf<Map<*, *>>()
    private var nextId = 1L
    private lateinit var apk: ByteArray

    fun start() {
        // Bound first: a second stand-in on a taken port stops here, leaving the running one alone.
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 50)
        dir.mkdirs()
        apk = "stand-in apk $apkVersion\n".repeat(512).toByteArray()
        val cert = HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName("127.0.0.1").build()
        val trust = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", cert.certificate) }
        File(dir, "trust.p12").outputStream().use { trust.store(it, "changeit".toCharArray()) }
        broker.start(cert, trust)
        val tls = HandshakeCertificates.Builder().heldCertificate(cert).build()
        server.httpsConfigurator = HttpsConfigurator(tls.sslContext())
        server.executor = Executors.newFixedThreadPool(8)
        server.createContext("/") { ex ->
            try {
                synchronized(this) { handle(ex) }
            } catch (e: Exception) {
                e.printStackTrace()
                reply(ex, 500, mapOf("ok" to false, "error" to "internal"))
            } finally {
                ex.close()
            }
        }
        server.start()
        File(dir, "ready").writeText(baseUrl)
        println("stand-in server on $baseUrl, MQTT broker on 127.0.0.1:${broker.port}")
    }

    // ───────── plumbing ─────────

    private class Call(val ex: HttpExchange, val body: ByteArray, val query: Map<String, String>) {
        val method: String get() = ex.requestMethod
        val path: String get() = ex.requestURI.path.trimStart('/')
    }

    private class Reply(val status: Int, val body: Any?) : Exception()

    private fun fail(status: Int, error: String): Nothing = throw Reply(status, mapOf("ok" to false, "error" to error))

    private fun reply(ex: HttpExchange, status: Int, body: Any?, type: String = "application/json") {
        val bytes = when (body) {
            is ByteArray -> body
            is String -> body.toByteArray()
            else -> json.toJson(body).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun handle(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val call = Call(ex, ex.requestBody.readBytes(), query)
        try {
            val result = route(call)
            when (result) {
                is Pair<*, *> -> reply(ex, 200, result.first, result.second as String)
                else -> reply(ex, 200, result)
            }
        } catch (r: Reply) {
            reply(ex, r.status, r.body)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun Call.json(): Map<String, Any?> =
        (if (body.isEmpty()) emptyMap<String, Any?>() else json.fromJson(body.decodeToString()) as? Map<String, Any?>)
            ?: fail(400, "bad_request")

    private fun Call.sid(): String? = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
        .map { it.trim() }.firstOrNull { it.startsWith("sid=") }?.substringAfter("sid=")

    private fun Call.user(): User {
        val id = sessions[sid()] ?: fail(401, "unauthorized")
        return users.first { it.id == id }
    }

    private fun startSession(call: Call, user: User) {
        val sid = token()
        sessions[sid] = user.id
        call.ex.responseHeaders.add("Set-Cookie", "sid=$sid; Path=/; Max-Age=2592000; Secure; HttpOnly")
    }

    private fun token(bytes: Int = 24) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also { random.nextBytes(it) })

    private fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    private fun now() = System.currentTimeMillis() / 1000

    private fun ok(vararg pairs: Pair<String, Any?>) = mapOf("ok" to true) + pairs

    // ───────── API ─────────

    private fun route(c: Call): Any? {
        val p = c.path
        val id = Regex("""\d+""").find(p.split('/').getOrNull(1).orEmpty())?.value?.toLongOrNull()
        return when {
            c.method == "POST" && p == "login" -> login(c)
            c.method == "POST" && p == "register" -> register(c)
            c.method == "POST" && p == "logout" -> { sessions.remove(c.sid()); ok() }
            c.method == "GET" && p == "api/settings/public" -> ok(
                "allow_registration" to true, "max_body_size" to 1048576, "default_retention_days" to 7,
                "server_url" to baseUrl, "mqtt_broker" to mapOf("host" to "localhost", "port" to broker.port, "tls" to true),
            )
            c.method == "GET" && p == "api/me" -> me(c.user())
            c.method == "POST" && p == "api/me/password" -> changePassword(c)
            c.method == "GET" && p == "messages" -> list(c)
            c.method == "POST" && p == "messages/read-all" -> count(mine(c).filter { !it.read }.onEach { it.read = true })
            c.method == "POST" && p == "messages/clear-read" -> count(mine(c).filter { it.read }.also { messages.removeAll(it) })
            c.method == "POST" && p == "messages/clear-all" -> count(mine(c).also { messages.removeAll(it) })
            c.method == "POST" && p == "messages/batch-delete" -> {
                val ids = (c.json()["ids"] as? List<*>).orEmpty().map { (it as Number).toLong() }
                count(mine(c).filter { it.id in ids }.also { messages.removeAll(it) })
            }
            c.method == "GET" && p.startsWith("messages/") && id != null -> detail(message(c, id))
            c.method == "POST" && p == "messages/$id/read" -> count(listOf(message(c, id!!)).filter { !it.read }.onEach { it.read = true })
            c.method == "POST" && p == "messages/$id/delete" -> count(listOf(message(c, id!!)).also { messages.removeAll(it) })
            c.method == "POST" && p == "messages/$id/share" -> share(message(c, id!!))
            c.method == "GET" && p.startsWith("s/") -> sharedPage(p.removePrefix("s/"))
            c.method == "GET" && p == "2fa/status" -> mapOf("enabled" to (c.user().totpSecret != null))
            c.method == "POST" && p == "2fa/setup" -> setup2fa(c.user())
            c.method == "POST" && p == "2fa/confirm" -> confirm2fa(c)
            c.method == "POST" && p == "2fa/verify" -> verify2fa(c)
            c.method == "GET" && p == "keys" -> c.user().let { u ->
                mapOf("keys" to keys.filter { it.owner == u.id && !it.revoked }.map {
                    mapOf("id" to it.id, "key_prefix" to it.prefix, "label" to it.label, "created_at" to it.createdAt)
                })
            }
            c.method == "POST" && p == "keys/create" -> createKey(c.user(), c.json()["label"] as String?)
            c.method == "POST" && p == "keys/reset" -> c.user().let { u ->
                keys.filter { it.owner == u.id }.forEach { it.revoked = true }
                createKey(u, null)
            }
            c.method == "POST" && p == "keys/$id/revoke" -> c.user().let { u ->
                (keys.firstOrNull { it.id == id && it.owner == u.id && !it.revoked } ?: fail(404, "not_found")).revoked = true
                ok()
            }
            c.method == "GET" && p == "api/latest-apk" -> mapOf(
                "latest" to mapOf(
                    "version" to apkVersion, "url" to "$baseUrl/download/zenrorel-$apkVersion.apk",
                    "sha256" to sha256(apk), "size_human" to "${apk.size / 1024} KB",
                ),
            )
            c.method == "GET" && p == "download/zenrorel-$apkVersion.apk" -> apk to "application/vnd.android.package-archive"
            c.method == "POST" && p == "api/logs" -> reportLog(c)
            c.method == "POST" && p == "api/push" -> push(c)
            else -> fail(404, "not_found")
        }
    }

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "username" to u.username, "email" to u.email, "role" to "user",
        "tier" to "free", "vip_expires_at" to null,
    )

    private fun mqttJson(u: User) = mapOf(
        "username" to u.mqttUser, "password" to u.mqttPassword, "broker_host" to "localhost",
        "broker_port" to broker.port, "topic" to broker.topicOf(u.mqttUser), "tls" to true,
    )

    private fun signedIn(c: Call, u: User): Map<String, Any?> {
        startSession(c, u)
        return ok("user" to userJson(u), "mqtt" to mqttJson(u), "log_secret" to u.logSecret)
    }

    private fun login(c: Call): Any {
        val body = c.json()
        val identifier = (body["identifier"] as? String).orEmpty().trim().lowercase()
        val recent = failures.getOrPut(identifier) { mutableListOf() }
        recent.removeAll { it < System.currentTimeMillis() - 10 * 60_000 }
        if (recent.size >= 5) fail(429, "rate_limited")
        val user = users.firstOrNull { it.username.lowercase() == identifier || it.email == identifier }
        if (user == null || user.password != body["password"]) {
            recent.add(System.currentTimeMillis())
            fail(401, "invalid_credentials")
        }
        recent.clear()
        if (user.totpSecret != null) {
            val challenge = token()
            challenges[challenge] = user.id to System.currentTimeMillis() + 5 * 60_000
            return ok("two_fa" to mapOf("challenge_token" to challenge, "hint" to "totp"))
        }
        return signedIn(c, user)
    }

    private fun strong(password: String) = password.length >= 12 && password.any { it.isUpperCase() } &&
        password.any { it.isLowerCase() } && password.any { it.isDigit() } && !password.all { it.isLetterOrDigit() }

    private fun register(c: Call): Any {
        val body = c.json()
        val username = (body["username"] as? String).orEmpty()
        val email = (body["email"] as? String)?.lowercase()
        val password = (body["password"] as? String).orEmpty()
        if (!Regex("""[A-Za-z0-9_.-]{3,32}""").matches(username)) fail(400, "invalid_username")
        if (email != null && !Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""").matches(email)) fail(400, "invalid_email")
        if (!strong(password)) fail(400, "weak_password")
        if (users.any { it.username.equals(username, ignoreCase = true) }) fail(409, "username_taken")
        if (email != null && users.any { it.email == email }) fail(409, "email_taken")
        val id = nextId++
        val user = User(id, username, email, password, "u$id", token(12), token())
        broker.addUser(user.mqttUser, user.mqttPassword)
        users.add(user)
        return signedIn(c, user)
    }

    private fun me(u: User) = ok(
        "quota" to mapOf("used" to u.pushedToday, "limit" to QUOTA, "reset_at" to (now() / 86400 + 1) * 86400),
        "retention_days" to 7, "mqtt" to mqttJson(u), "log_secret" to u.logSecret,
    ) + userJson(u)

    private fun changePassword(c: Call): Any {
        val u = c.user()
        val body = c.json()
        if (body["old_password"] != u.password) return mapOf("ok" to false, "error" to "旧密码错误")
        val new = (body["new_password"] as? String).orEmpty()
        if (!strong(new)) return mapOf("ok" to false, "error" to "新密码不合规")
        u.password = new
        return ok()
    }

    private fun mine(c: Call): List<Msg> = c.user().let { u -> messages.filter { it.owner == u.id } }

    private fun message(c: Call, id: Long): Msg = mine(c).firstOrNull { it.id == id } ?: fail(404, "not_found")

    private fun count(affected: List<Msg>) = ok("count" to affected.size)

    private fun msgJson(m: Msg) = mapOf(
        "id" to m.id, "title" to m.title, "body" to m.body, "type" to m.type, "url" to m.url,
        "created_at" to m.createdAt, "read" to m.read,
    )

    private fun detail(m: Msg) = ok() + msgJson(m)

    private fun list(c: Call): Any {
        val filter = c.query["filter"] ?: "all"
        val search = c.query["search"]?.takeIf { it.isNotBlank() }
        val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (c.query["page_size"]?.toIntOrNull() ?: 50).coerceIn(1, 200)
        val all = mine(c).filter {
            when (filter) {
                "unread" -> !it.read
                "read" -> it.read
                else -> true
            }
        }.filter { search == null || it.title.contains(search, true) || it.body.contains(search, true) }
            .sortedWith(compareByDescending<Msg> { it.createdAt }.thenByDescending { it.id })
        return mapOf("messages" to all.drop((page - 1) * size).take(size).map(::msgJson), "total" to all.size, "page" to page)
    }

    private fun share(m: Msg): Any {
        val t = token(9)
        shares[t] = m.id
        return ok("url" to "$baseUrl/s/$t", "token" to t, "expires_at" to null, "views" to 0)
    }

    private fun sharedPage(t: String): Any {
        val m = messages.firstOrNull { it.id == shares[t] } ?: fail(404, "not_found")
        val esc = { s: String -> s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") }
        return "<html><body><h1>${esc(m.title)}</h1><pre>${esc(m.body)}</pre></body></html>" to "text/html; charset=utf-8"
    }

    private fun setup2fa(u: User): Any {
        val secret = Totp.newSecret()
        u.pendingSecret = secret
        val otpauth = "otpauth://totp/ZenroRel:${u.username}?secret=$secret&issuer=ZenroRel"
        val matrix = QRCodeWriter().encode(otpauth, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xffffff)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return mapOf("secret" to secret, "otpauth_url" to otpauth, "qr_base64" to Base64.getEncoder().encodeToString(png))
    }

    private fun confirm2fa(c: Call): Any {
        val u = c.user()
        val secret = u.pendingSecret ?: fail(400, "no_setup")
        if (!Totp.verify(secret, (c.json()["code"] as? String).orEmpty())) fail(400, "invalid_code")
        u.totpSecret = secret
        u.pendingSecret = null
        u.backupCodes.clear()
        repeat(8) { u.backupCodes.add(token(6)) }
        return ok("backup_codes" to u.backupCodes.toList())
    }

    private fun verify2fa(c: Call): Any {
        val body = c.json()
        val (userId, until) = challenges[body["challenge_token"]] ?: fail(401, "invalid_challenge")
        if (until < System.currentTimeMillis()) fail(401, "challenge_expired")
        val u = users.first { it.id == userId }
        val code = (body["code"] as? String).orEmpty().trim()
        if (!Totp.verify(u.totpSecret!!, code) && !u.backupCodes.remove(code)) fail(401, "invalid_code")
        challenges.remove(body["challenge_token"])
        startSession(c, u)
        return ok("trust_until" to null)
    }

    private fun createKey(u: User, label: String?): Any {
        val plaintext = "zr_" + token(24)
        val key = Key(nextId++, u.id, plaintext.take(10), sha256(plaintext.toByteArray()), label, now())
        keys.add(key)
        return ok("id" to key.id, "key_prefix" to key.prefix, "plaintext" to plaintext)
    }

    private fun reportLog(c: Call): Any {
        val u = c.user()
        if (!LogSignature.verify(u.logSecret, c.body, c.ex.requestHeaders.getFirst("X-Sig"))) fail(403, "bad_signature")
        logs.add(c.json() + ("user" to u.username))
        return ok("id" to logs.size)
    }

    private fun push(c: Call): Any {
        val auth = c.ex.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
        val key = keys.firstOrNull { !it.revoked && it.hash == sha256(auth.toByteArray()) } ?: fail(401, "invalid_key")
        val u = users.first { it.id == key.owner }
        val body = c.json()
        val title = (body["title"] as? String)?.takeIf { it.isNotBlank() } ?: fail(400, "title_required")
        val type = (body["type"] as? String) ?: "text"
        if (type !in setOf("text", "md", "html", "link")) fail(400, "invalid_type")
        if (u.pushedToday >= QUOTA) fail(429, "quota_exceeded")
        u.pushedToday++
        val m = Msg(nextId++, u.id, title, (body["body"] as? String).orEmpty(), type, body["url"] as String?, now())
        messages.add(m)
        val payload = msgJson(m) - "read"
        broker.publish(broker.topicOf(u.mqttUser), json.toJson(payload).toByteArray())
        return ok("id" to m.id)
    }

    companion object {
        private const val QUOTA = 1000
    }
}

/** Starts the stand-in: StubServerKt [port] [brokerPort] [dir] [apkVersion]. */
fun main(args: Array<String>) {
    val server = StubServer(
        args.getOrNull(0)?.toInt() ?: 18443,
        args.getOrNull(1)?.toInt() ?: 18883,
        File(args.getOrNull(2) ?: "target/stub"),
        args.getOrNull(3) ?: "0.3.15",
    )
    server.start()
    Thread.currentThread().join()
}
