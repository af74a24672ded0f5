/*
 * Shows the user's API keys in a list and lets them create a key, revoke one, or reset all of
 * them. onCreate wires the toolbar and buttons through KeysClickListener and the list rows through
 * ApiKeyAdapter callbacks. Each server call runs in lifecycleScope through api.api; a failure
 * shows a toast and the list stays as it was. After a successful create, revoke or reset, refresh
 * reloads the list. The plaintext returned by create or reset is only shown in a dialog that can
 * copy it, while the row action copies just key_prefix.
 */
package com.zenrorel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenrorel.databinding.ActivityKeysBinding
import com.zenrorel.model.ApiKey
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import kotlinx.coroutines.launch

class KeysActivity : AppCompatActivity() {

    /**
     * These lateinit fields are assigned in onCreate before refresh or any click handler reads
     * them.
     */
    private lateinit var binding: ActivityKeysBinding
    private lateinit var api: ApiClient
    private lateinit var adapter: ApiKeyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityKeysBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // api.api is the service object behind every server call in this activity.
        api = ApiClient.get(this)

        binding.toolbar.setNavigationOnClickListener(KeysClickListener(this, 0))

        // Revoke asks for confirmation first, and the server call only happens from
        // onRevokeConfirmed. Copy places only key_prefix on the clipboard, under a different clip
        // label than the full key.
        adapter = ApiKeyAdapter(
            onRevoke = { key ->
                confirmRevoke(key)
            },
            onCopyPrefix = { key ->
                val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("api_key_prefix", key.key_prefix))
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
            }
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        binding.createButton.setOnClickListener(KeysClickListener(this, 1))

        binding.resetButton.setOnClickListener(KeysClickListener(this, 2))

        // Loads the list on first display, and again on each recreation.
        refresh()
    }

    private fun refresh() {
        // The coroutine is cancelled along with the activity's lifecycle, so a pending request
        // does not reach a destroyed activity.
        lifecycleScope.launch {
            try {
                val resp = api.api.listKeys()
                // submitList replaces the shown rows with the server's current list.
                adapter.submitList(resp.keys)
            } catch (e: Exception) {
                Toast.makeText(this@KeysActivity, "加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A null label is sent when the request comes from onCreateClick.
     */
    private fun createKey(label: String?) {
        lifecycleScope.launch {
            try {
                val resp = api.api.createKey(ApiService.CreateKeyRequest(label))
                // The dialog opens before refresh, and refresh starts its own coroutine, so the
                // list reloads behind the dialog.
                showPlaintextDialog(resp.plaintext)
                refresh()
            } catch (e: Exception) {
                Toast.makeText(this@KeysActivity, "创建失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun confirmRevoke(key: ApiKey) {
        // The negative button has a null listener, so it only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("撤销 Key ${key.key_prefix}?")
            .setMessage("Agent 推送将立即失败")
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.keys_revoke, ConfirmDialogListener(1, this, key))
            .show()
    }

    private fun confirmReset() {
        AlertDialog.Builder(this)
            .setTitle("重置全部 Key?")
            .setMessage("所有现有 Key 会被撤销, 生成一个新 Key")
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.keys_reset, ConfirmClickListener(this, 0))
            .show()
    }

    private fun showPlaintextDialog(plaintext: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.keys_plaintext_warn)
            .setMessage(plaintext)
            .setPositiveButton(R.string.keys_copy, ConfirmDialogListener(0, this, plaintext))
            .setNegativeButton(R.string.action_cancel, null)
            .show()
    }

    /**
     * These handlers take the activity explicitly and use with(activity) to reach its private
     * members. Their View, DialogInterface and which parameters are not read.
     */
    companion object {
        @JvmStatic
        fun onNavigateBackClick(activity: KeysActivity, v: View) = with(activity) { finish() }

        @JvmStatic
        fun onCreateClick(activity: KeysActivity, v: View) = with(activity) {
            createKey(null)
        }

        @JvmStatic
        fun onResetClick(activity: KeysActivity, v: View) = with(activity) {
            confirmReset()
        }

        @JvmStatic
        fun onRevokeConfirmed(activity: KeysActivity, key: ApiKey, dialog: DialogInterface, which: Int) = with(activity) {
            lifecycleScope.launch {
                try {
                    // The revoke request is keyed by key.id, not by the prefix shown in the dialog
                    // title.
                    api.api.revokeKey(key.id)
                    refresh()
                } catch (e: Exception) {
                    // this@with is the activity passed in, used here as the toast's Context.
                    Toast.makeText(this@with, "撤销失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        @JvmStatic
        fun onResetConfirmed(activity: KeysActivity, dialog: DialogInterface, which: Int) = with(activity) {
            lifecycleScope.launch {
                try {
                    // A successful reset returns one new plaintext key, which is shown the same
                    // way createKey shows it.
                    val resp = api.api.resetKeys()
                    showPlaintextDialog(resp.plaintext)
                    refresh()
                } catch (e: Exception) {
                    Toast.makeText(this@with, "重置失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }

        @JvmStatic
        fun onCopyConfirmed(activity: KeysActivity, plaintext: String, dialog: DialogInterface, which: Int) = with(activity) {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The full plaintext key is copied under the label "api_key".
            cm.setPrimaryClip(ClipData.newPlainText("api_key", plaintext))
            Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
    }
}
