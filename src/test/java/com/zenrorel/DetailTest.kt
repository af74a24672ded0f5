package com.zenrorel

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.zenrorel.support.AppTest
import com.zenrorel.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DetailTest : AppTest() {

    private lateinit var account: StandIn.Account

    private fun pushAndLogIn(vararg messages: Triple<String, String, String>): List<Long> {
        account = standIn.register()
        val key = standIn.createKey(account)
        messages.forEach { (title, body, type) -> standIn.push(key, title, body, type, "https://localhost:18443/s/x".takeIf { type == "link" }) }
        logIn(account)
        val list = standIn.json(account, "GET", "messages").getJSONArray("messages")
        return (0 until list.length()).map { list.getJSONObject(it).getLong("id") }.reversed()
    }

    private fun open(intent: Intent, title: String) {
        host.launch(intent)
        host.waitFor("detail of $title") { host.top is MessageDetailActivity && text(R.id.titleText).startsWith(title) }
    }

    private fun detail(id: Long) = Intent(host.app, MessageDetailActivity::class.java).putExtra("message_id", id)

    @Test
    fun detailRendersEachTypeAndOpensByLink() {
        val ids = pushAndLogIn(
            Triple("md", "# Head\n**bold** and [site](https://localhost:18443/s/x)", "md"),
            Triple("html", "<p>hi</p>", "html"),
            Triple("link", "see this", "link"),
            Triple("text", "1 < 2 && <b>3</b>\n  line2", "text"),
        )
        open(Intent(Intent.ACTION_VIEW, Uri.parse("zenrorel://message/${ids[0]}")), "md")
        assertEquals("Head\n\nbold and site", text(R.id.bodyText).trim())
        assertEquals(View.GONE, view<View>(R.id.htmlView).visibility)

        open(detail(ids[1]), "html")
        assertEquals(View.VISIBLE, view<View>(R.id.htmlView).visibility)
        assertTrue(shadowOf(view<WebView>(R.id.htmlView)).lastLoadDataWithBaseURL.data.contains("<p>hi</p>"))

        open(detail(ids[2]), "link")
        assertEquals("link\nsee this", text(R.id.titleText))
        click(R.id.openLinkButton)
        assertTrue(host.top is WebViewActivity)
        host.top!!.finish()
        host.pump()

        open(detail(ids[3]), "text")
        assertEquals("1 < 2 && <b>3</b>\n\u00a0 line2", text(R.id.bodyText))
        assertTrue(text(R.id.metaText).startsWith("文本 · "))
        navigateUp()
        assertTrue(host.top is MessageDetailActivity && text(R.id.titleText) == "link\nsee this")
    }

    @Test
    fun shareUsesTheServerLinkOrFallsBackToText() {
        val ids = pushAndLogIn(Triple("T", "# B", "md"))
        open(detail(ids[0]), "T")
        menu(R.id.toolbar, R.id.action_share)
        host.waitFor("share sheet") { host.outside.isNotEmpty() }
        val shared = host.outside.removeAt(0).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.startsWith("T\n${standIn.url}/s/"))
        val page = standIn.call("GET", shared.substringAfter(standIn.url + "/"))
        assertTrue(page.second.contains("# B"))

        standIn.json(account, "POST", "messages/${ids[0]}/delete")
        menu(R.id.toolbar, R.id.action_share)
        host.waitFor("fallback share") { host.outside.isNotEmpty() }
        assertTrue(toast()!!.startsWith("分享链接创建失败"))
        assertEquals("T\n\nB", host.outside[0].getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun deleteFromDetailAfterConfirming() {
        val ids = pushAndLogIn(Triple("gone", "x", "text"), Triple("stays", "y", "text"))
        open(detail(ids[0]), "gone")
        menu(R.id.toolbar, R.id.action_delete)
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(host.top is MessageDetailActivity)
        menu(R.id.toolbar, R.id.action_delete)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("closed") { host.top is MessagesActivity }
        assertEquals(1, standIn.json(account, "GET", "messages").getInt("total"))
    }

    @Test
    fun webPageLoadsAndItsMenuOpensOutsideOrShares() {
        pushAndLogIn()
        host.launch(Intent(host.app, WebViewActivity::class.java).putExtra("url", "https://localhost:18443/s/x"))
        val web = host.top as WebViewActivity
        assertEquals("https://localhost:18443/s/x", shadowOf(view<WebView>(R.id.webView)).lastLoadedUrl)
        menu(R.id.toolbar, R.id.action_open_external)
        assertEquals(Intent.ACTION_VIEW, host.outside.last().action)
        assertEquals("https://localhost:18443/s/x", host.outside.last().dataString)
        menu(R.id.toolbar, R.id.action_share)
        assertEquals("https://localhost:18443/s/x", host.outside.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        navigateUp()
        assertTrue(web.isDestroyed || web.isFinishing)
    }
}
