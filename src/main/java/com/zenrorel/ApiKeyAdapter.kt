/*
 * Shows API keys in a RecyclerView, diffing by id so an updated key with the same id is rebound in
 * place instead of replaced. Each row shows the key prefix, the label and the creation time.
 * Clicks on the row and on the revoke button are wrapped in ItemClickListener objects. The
 * companion functions forward to the copy and revoke callbacks given to the constructor.
 */
package com.zenrorel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenrorel.databinding.ItemApiKeyBinding
import com.zenrorel.model.ApiKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ApiKeyAdapter(
    private val onRevoke: (ApiKey) -> Unit,
    private val onCopyPrefix: (ApiKey) -> Unit,
) : ListAdapter<ApiKey, ApiKeyAdapter.VH>(Diff) {

    object Diff : DiffUtil.ItemCallback<ApiKey>() {
        override fun areItemsTheSame(o: ApiKey, n: ApiKey) = o.id == n.id
        override fun areContentsTheSame(o: ApiKey, n: ApiKey) = o == n
    }

    class VH(val binding: ItemApiKeyBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemApiKeyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val key = getItem(position)
        holder.binding.prefixText.text = key.key_prefix
        holder.binding.metaText.text = "${key.label ?: "(无标签)"} · ${formatTime(key.created_at)}"
        // The third argument tells the two listeners apart: 0 is the whole row and 1 is the revoke
        // button.
        holder.binding.root.setOnClickListener(ItemClickListener(this, key, 0))
        holder.binding.revokeButton.setOnClickListener(ItemClickListener(this, key, 1))
    }

    companion object {
        @JvmStatic
        fun onCopyClick(adapter: ApiKeyAdapter, key: ApiKey, v: View) = with(adapter) { onCopyPrefix(key) }

        @JvmStatic
        fun onRevokeClick(adapter: ApiKeyAdapter, key: ApiKey, v: View) = with(adapter) { onRevoke(key) }
    }

    // created_at 为秒级时间戳
    private fun formatTime(ts: Long): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // Seconds are scaled to the milliseconds that Date expects, so 90 becomes 90000.
        return fmt.format(Date(ts * 1000))
    }
}
