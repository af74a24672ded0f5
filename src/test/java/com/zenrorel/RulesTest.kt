/*
 * Checks rules the app applies, run inside the same app host: log reports packed by level and
 * budget, version comparison, log signatures, mark-read and markdown stripping, list time
 * formatting, detail links and share text, what SecureStore keeps across clearAll, and how
 * ApiClient handles 401 responses and log signing. Most tests call companion or top-level
 * functions directly. The last test makes real HTTP calls through ApiClient's Retrofit service
 * against standIn and catches failures with expect.
 */
package com.zenrorel

import android.content.Intent
import android.net.Uri
import com.zenrorel.model.ApiResponse
import com.zenrorel.model.Message
import com.zenrorel.model.UserBlock
import com.zenrorel.model.applyMarkRead
import com.zenrorel.model.stripMarkdownToPlainText
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.prefs.SecureStore
import com.zenrorel.stub.LogSignature
import com.zenrorel.support.AppTest
import com.zenrorel.util.Hmac
import com.zenrorel.util.LogUploader
import com.zenrorel.util.UpdateChecker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.HttpException
import java.time.LocalDateTime
import java.time.ZoneId

class RulesTest : AppTest() {

    /**
     * Builds a logcat-style line (date, time, level letter, tag). parseLogByLevel sorts lines into
     * groups by the level letter.
     */
    private fun line(level: Char, text: String) = "01-15 14:30:22.001 $level/Tag: $text"

    @Test
    fun logReportsArePackedByLevelWithinTheirBudget() {
        // A budget of zero reports yields nothing, and so does a log that holds only blank lines.
        assertTrue(LogUploader.buildReports(line('E', "x"), 0).isEmpty())
        assertTrue(LogUploader.buildReports("\n \n", 8).isEmpty())

        val log = listOf(line('E', "boom"), "\tat Foo.bar", "Caused by: X", line('D', "debug"), line('W', "warn"), "   more").joinToString("\n")
        val byLevel = LogUploader.parseLogByLevel(log)
        // Lines without a header, such as stack frames and Caused by, join the group of the header
        // line above them.
        assertEquals(listOf(line('E', "boom"), "\tat Foo.bar", "Caused by: X"), byLevel['E'])
        assertEquals(listOf(line('W', "warn"), "   more"), byLevel['W'])
        // D lines are filed under 'I', so debug output is reported as INFO.
        assertEquals(listOf(line('D', "debug")), byLevel['I'])
        // Reports come ordered ERROR, WARN, INFO. There is one of each here because every group
        // fits in a single report.
        assertEquals(listOf("ERROR", "WARN", "INFO"), LogUploader.buildReports(log, 8).map { it.first })

        // INFO keeps the newest text and splits it into 3800-character reports.
        val info = (1..400).joinToString("\n") { line('I', "n$it " + "x".repeat(40)) }
        // 400 lines of about 70 characters come to roughly 28,000 characters, far more than two
        // 3800-character reports, so most of the text is dropped.
        val reports = LogUploader.buildReports(info, 2)
        assertEquals(listOf(3800, 3800), reports.map { it.second.length })
        // The last report ends with the newest line, so INFO text is trimmed at its old end.
        assertTrue(reports.last().second.endsWith("n400 " + "x".repeat(40)))

        // Errors keep their beginning; with 8 reports ERROR gets at most 2 and WARN at most 3.
        val errors = (1..400).joinToString("\n") { line('E', "e$it " + "y".repeat(40)) }
        val warns = (1..400).joinToString("\n") { line('W', "w$it " + "z".repeat(40)) }
        val mixed = LogUploader.buildReports(errors + "\n" + warns + "\n" + info, 8)
        // Every level here overflows its share, and a budget of 8 reports is split as 2 ERROR, 3
        // WARN and 3 INFO.
        assertEquals(listOf("ERROR", "ERROR", "WARN", "WARN", "WARN", "INFO", "INFO", "INFO"), mixed.map { it.first })
        // ERROR keeps its oldest lines, the reverse of INFO.
        assertTrue(mixed[0].second.startsWith(line('E', "e1 ")))
    }

    @Test
    fun versionsCompareSegmentBySegment() {
        assertTrue(UpdateChecker.isNewerVersion("0.3.15", "0.3.14"))
        assertFalse(UpdateChecker.isNewerVersion("0.3.14", "0.3.14"))
        // Missing trailing segments do not count as greater, so 1.0 is not newer than 1.0.0.
        assertFalse(UpdateChecker.isNewerVersion("1.0", "1.0.0"))
        // A non-numeric segment gives false rather than an exception.
        assertFalse(UpdateChecker.isNewerVersion("0.3.x", "0.3.1"))
        // A longer version with the same leading segments is newer.
        assertTrue(UpdateChecker.isNewerVersion("0.3.14.1", "0.3.14"))
    }

    @Test
    fun logSignaturesVerifyOnlyForTheirSecretAndBody() {
        val body = "{\"type\":\"log\"}".toByteArray()
        val sig = Hmac.sign("secret", body)
        // 64 characters matches a hex-encoded 32-byte MAC.
        assertEquals(64, sig.length)
        assertTrue(LogSignature.verify("secret", body, sig))
        assertFalse(LogSignature.verify("other", body, sig))
        assertFalse(LogSignature.verify("secret", body + ' '.code.toByte(), sig))
        // Signing the same body twice gives different strings, yet verify accepts sig, so a
        // signature is not a plain function of the secret and the body.
        assertTrue(sig != Hmac.sign("secret", body))
    }

    @Test
    fun markReadAndMarkdownStripping() {
        val list = listOf(Message(1, "a"), Message(2, "b"))
        // With no message of id 3, the very same list instance comes back.
        assertSame(list, applyMarkRead(list, 3))
        val marked = applyMarkRead(list, 2)
        assertEquals(listOf(false, true), marked.map { it.read })
        // applyMarkRead returns new Message objects, and the input's element stays unread.
        assertFalse(list[1].read)

        val md = "# Title\n> quoted **bold**\n- item with `code`\n1. [link](https://x) and ![img](https://y/p.png)\n- [x] done\n```\nplain_snake_case *em*"
        // Heading, quote, list and task markers, emphasis, inline code, and link and image syntax
        // are removed, keeping their text. The fence line becomes an empty line, while underscores
        // inside words stay.
        assertEquals("Title\nquoted bold\nitem with code\nlink and img\ndone\n\nplain_snake_case em", stripMarkdownToPlainText(md))
    }

    @Test
    fun listTimesReadAsTodayYesterdayThisYearOrOlder() {
        val zone = ZoneId.systemDefault()
        fun at(y: Int, mo: Int, d: Int, h: Int, mi: Int) = LocalDateTime.of(y, mo, d, h, mi).atZone(zone).toEpochSecond()
        val now = at(2026, 6, 15, 12, 0)
        // A timestamp of 0 formats as an empty string.
        assertEquals("", MessageAdapter.formatListTime(0, now))
        // With now at noon on 2026-06-15: the same day shows hour:minute, the previous day a
        // prefixed time, an earlier date this year month-day and time, and an older year the full
        // date.
        assertEquals("08:05", MessageAdapter.formatListTime(at(2026, 6, 15, 8, 5), now))
        assertEquals("昨天 23:59", MessageAdapter.formatListTime(at(2026, 6, 14, 23, 59), now))
        assertEquals("01-02 03:04", MessageAdapter.formatListTime(at(2026, 1, 2, 3, 4), now))
        assertEquals("2025-12-31", MessageAdapter.formatListTime(at(2025, 12, 31, 23, 0), now))
    }

    @Test
    fun detailTakesItsIdFromLinksAndBuildsShareText() {
        fun opens(uri: String): Boolean {
            // The link is passed as the intent's data. A link the activity cannot take an id from
            // makes it finish at once, so isFinishing tells rejection apart from success.
            val detail = host.launch(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(host.app, MessageDetailActivity::class.java))
            return !detail.isFinishing
        }
        assertTrue(opens("zenrorel://m/42"))
        // Both the custom-scheme form and the https form work, with or without a trailing /view.
        assertTrue(opens("https://h/m/42/view"))
        assertTrue(opens("https://h/m/42"))
        assertFalse(opens("zenrorel://m/abc"))
        assertFalse(opens("ftp://h/42"))

        // Title and URL are trimmed and joined by a newline. A blank part is left out together
        // with the newline.
        assertEquals("T\nhttps://u", MessageDetailActivity.buildShareText(" T ", " https://u "))
        assertEquals("T", MessageDetailActivity.buildShareText("T", " "))
        assertEquals("https://u", MessageDetailActivity.buildShareText("", "https://u"))
    }

    @Test
    fun storeKeepsTheServerUrlAndTellsLoginState() {
        val store = SecureStore.get(host.app)
        store.saveResolvedServerUrl("https://a.example")
        assertEquals("https://a.example", store.loadServerUrlOverride())
        assertFalse(store.isLoggedIn())
        store.saveUser(UserBlock(1, "alice"))
        store.saveLogSecret("s")
        assertTrue(store.isLoggedIn())
        val id = store.getOrCreateDeviceId()
        // clearAll drops the login state and the log secret but keeps the server URL and the
        // device id.
        store.clearAll()
        assertFalse(store.isLoggedIn())
        assertEquals(null, store.loadLogSecret())
        assertEquals("https://a.example", store.loadServerUrlOverride())
        assertEquals(id, store.getOrCreateDeviceId())
    }

    @Test
    fun apiClientReports401OutsideLoginAndSignsOnlyLogs() {
        val account = standIn.register()
        val client = ApiClient.get(host.app)
        client.setBaseUrl("http://localhost:18443")
        assertEquals("https://server.example", client.currentBaseUrl)
        client.setBaseUrl(standIn.url)
        var unauthorized = 0
        client.onUnauthorized = { unauthorized++ }
        runBlocking {
            // A 401 from login does not trigger onUnauthorized, but a 401 from another endpoint
            // does.
            expect(401) { client.api.login(ApiService.LoginRequest(account.username, "wrong")) }
            assertEquals(0, unauthorized)
            expect(401) { client.api.me() }
            assertEquals(1, unauthorized)

            val resp = client.api.login(ApiService.LoginRequest(account.username, account.password))
            val report = ApiService.LogReportRequest(type = "log", message = "m")
            // reportLogs gets 403 until the log secret from the login response is stored, and gets
            // 403 again once a wrong secret is stored. The request's signature therefore comes
            // from the stored secret.
            expect(403) { client.api.reportLogs(report) }
            SecureStore.get(host.app).saveLogSecret(resp.log_secret!!)
            assertTrue(client.api.reportLogs(report).ok)
            SecureStore.get(host.app).saveLogSecret("not the secret")
            expect(403) { client.api.reportLogs(report) }
            // me() still succeeds while the wrong log secret is stored, since only log reports are
            // checked against it.
            assertTrue(client.api.me().ok)
            // logout's response is typed with Unit data and still parses with ok set.
            val none: ApiResponse<Unit> = client.api.logout()
            assertTrue(none.ok)
        }
    }

    /**
     * Fails the test unless call throws HttpException with exactly this status. Any other
     * exception propagates.
     */
    private suspend fun expect(code: Int, call: suspend () -> Unit) {
        try {
            call()
            fail("expected HTTP $code")
        } catch (e: HttpException) {
            assertEquals(code, e.code())
        }
    }
}
