package com.zenrorel

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenrorel.model.ApiKey
import com.zenrorel.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class KeysTest : AppTest() {

    private fun keys(): List<ApiKey> = (view<RecyclerView>(R.id.recyclerView).adapter as ApiKeyAdapter).currentList

    /** The key that the showing plaintext dialog holds, or "" while none shows. */
    private fun shownKey(): String = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.startsWith("zr_") }.orEmpty()

    @Test
    fun createCopyRevokeAndResetKeys() {
        val account = standIn.register()
        logIn(account)
        menu(R.id.toolbar, R.id.action_keys)

        click(R.id.createButton)
        host.waitFor("the new key") { shownKey().isNotEmpty() && keys().size == 1 }
        val first = shownKey()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(first, clipboard())
        assertEquals(first.take(10), keys()[0].key_prefix)
        assertEquals(200, standIn.push(first, "with the new key"))

        view<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        assertEquals(first.take(10), clipboard())
        assertEquals("已复制", toast())

        view<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.revokeButton).performClick()
        host.pump()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("revoked") { keys().isEmpty() }
        assertEquals(401, standIn.push(first, "refused"))

        click(R.id.createButton)
        host.waitFor("another key") { shownKey().isNotEmpty() && keys().size == 1 }
        val second = shownKey()
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        click(R.id.resetButton)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        host.waitFor("reset key") { shownKey().isNotEmpty() && shownKey() != second && keys().size == 1 }
        assertEquals(401, standIn.push(second, "refused after reset"))
        assertEquals(200, standIn.push(shownKey(), "with the reset key"))

        navigateUp()
        assertTrue(host.top is MessagesActivity)
    }
}
