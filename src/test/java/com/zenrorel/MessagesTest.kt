package com.zenrorel

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.zenrorel.mqtt.MqttClientManager
import com.zenrorel.mqtt.MqttForegroundService
import com.zenrorel.prefs.SecureStore
import com.zenrorel.support.AppTest
import com.zenrorel.support.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessagesTest : AppTest() {

    private fun list(tab: Int): RecyclerView = fragment(tab)!!.requireView().findViewById(R.id.recyclerView)

    private fun titles(tab: Int): List<String> = (list(tab).adapter as MessageAdapter).currentList.map { it.title }

    private fun tabs(): List<String> = view<TabLayout>(R.id.tabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun serverTotal(account: StandIn.Account, filter: String = "all") =
        standIn.json(account, "GET", "messages?filter=$filter").getInt("total")

    private fun pagerTo(tab: Int) {
        view<androidx.viewpager2.widget.ViewPager2>(R.id.pager).setCurrentItem(tab, false)
        host.waitFor("tab $tab") { fragment(tab)?.isResumed == true && list(tab).adapter != null }
    }

    @Test
    fun listPagesWhileScrollingAndCountsTabs() {
        val account = standIn.register()
        val key = standIn.createKey(account)
        repeat(55) { standIn.push(key, "m$it") }
        standIn.json(account, "POST", "messages/read-all")
        repeat(2) { standIn.push(key, "new$it") }
        logIn(account)

        host.waitFor("first page") { list(0).adapter!!.itemCount == 50 }
        assertEquals(listOf("全部 (50)", "未读 (2)", "已读 (48)"), tabs())
        list(0).scrollBy(0, 100_000)
        host.waitFor("second page") { list(0).adapter!!.itemCount == 57 }
        assertEquals("全部 (57)", tabs()[0])

        pagerTo(1)
        host.waitFor("unread tab") { titles(1).toSet() == setOf("new0", "new1") }

        standIn.push(key, "after refresh")
        val swipe = fragment(0)!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        host.waitFor("refreshed") { list(0).adapter!!.itemCount == 50 && titles(0).first() == "after refresh" }
    }

    @Test
    fun emptyListSaysSoAndSearchFiltersEveryTab() {
        val account = standIn.register()
        logIn(account)
        host.waitFor("empty text") { fragment(0)!!.requireView().findViewById<View>(R.id.emptyText).visibility == View.VISIBLE }

        pagerTo(1)
        pagerTo(0)
        // Each arrival over MQTT reloads the tabs; once those are over, a search applied while a
        // reload of the tabs still runs must replace that reload's results.
        awaitSubscribed()
        val arrived = AtomicInteger()
        val counting = CoroutineScope(Dispatchers.Unconfined).launch {
            MqttClientManager.get(host.app).incoming.collect { arrived.incrementAndGet() }
        }
        val key = standIn.createKey(account)
        standIn.push(key, "find the needle", "x")
        standIn.push(key, "hay", "nothing")
        standIn.push(key, "more hay", "a NEEDLE inside")
        host.waitFor("the pushes to arrive") { arrived.get() == 3 }
        counting.cancel()
        host.waitFor("the tabs to reload") {
            titles(0).size == 3 && (0..1).none { fragment(it)!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }
        }
        (host.top as MessagesActivity).apply { refreshAllFragments(); applySearchToFragments("needle") }
        host.waitFor("search results") { titles(0).toSet() == setOf("find the needle", "more hay") }
        type(R.id.searchInput, "hay")
        host.pump(400)
        pagerTo(1)
        host.waitFor("unread tab searched too") { titles(1).toSet() == setOf("hay", "more hay") }
    }

    @Test
    fun swipeMarksReadAndLongPressDeletesTheSelection() {
        val account = standIn.register()
        val key = standIn.createKey(account)
        listOf("a", "b", "c", "d").forEach { standIn.push(key, it) }
        logIn(account)
        host.waitFor("list") { titles(0) == listOf("d", "c", "b", "a") }

        val touch = (0 until list(0).itemDecorationCount).map { list(0).getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touch) as ItemTouchHelper.Callback
        callback.onSwiped(list(0).findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        host.waitFor("marked read") { screenShows("已标为已读") && tabs()[1] == "未读 (3)" }
        assertEquals(3, serverTotal(account, "unread"))
        // Swiping a row that is already read puts it back in place.
        val redrawn = AtomicInteger()
        list(0).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { redrawn.incrementAndGet() }
        })
        callback.onSwiped(list(0).findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        host.pump()
        assertTrue(redrawn.get() > 0)

        list(0).getChildAt(1).performLongClick()
        host.pump()
        list(0).getChildAt(2).performClick()
        host.pump()
        host.top!!.window.decorView.findViewById<View>(R.id.action_delete).performClick()
        host.pump()
        assertTrue(screenShows("确定删除选中的 2 条消息?"))
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("deleted") { titles(0) == listOf("d", "a") }
        assertEquals(2, serverTotal(account))
    }

    @Test
    fun listMenuActsOnTheServerAndLogsOut() {
        val account = standIn.register()
        val key = standIn.createKey(account)
        listOf("a", "b", "c").forEach { standIn.push(key, it) }
        standIn.json(account, "POST", "messages/${standIn.json(account, "GET", "messages").getJSONArray("messages").getJSONObject(0).getLong("id")}/read")
        logIn(account)
        host.waitFor("list") { titles(0).size == 3 }

        menu(R.id.toolbar, R.id.action_clear_read)
        host.waitFor("read cleared") { titles(0) == listOf("b", "a") }
        menu(R.id.toolbar, R.id.action_mark_all_read)
        host.waitFor("all read") { serverTotal(account, "unread") == 0 && tabs()[1] == "未读 (0)" }
        menu(R.id.toolbar, R.id.action_clear_all)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("cleared") { serverTotal(account) == 0 && titles(0).isEmpty() }

        menu(R.id.toolbar, R.id.action_keys)
        assertTrue(host.top is KeysActivity)
        host.top!!.finish()
        host.pump()
        menu(R.id.toolbar, R.id.action_settings)
        assertTrue(host.top is SettingsActivity)
        host.top!!.finish()
        host.pump()

        menu(R.id.toolbar, R.id.action_logout)
        host.waitFor("login") { host.top is LoginActivity }
        assertFalse(SecureStore.get(host.app).isLoggedIn())
        assertFalse(host.services.containsKey(MqttForegroundService::class.java))
    }

    @Test
    fun aLoginSurvivesARestartAndA401SendsBackToLogin() {
        val account = standIn.register()
        logIn(account)
        stopHost()
        newProcess()
        startApp()
        assertTrue(host.top is MessagesActivity)

        stopHost()
        newProcess()
        com.zenrorel.net.ApiClient.get(host.app).logout()
        SecureStore.get(host.app).saveUser(com.zenrorel.model.UserBlock(1, account.username))
        startApp()
        assertTrue(host.top is LoginActivity)
    }
}
