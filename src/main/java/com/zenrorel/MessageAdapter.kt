/*
 * Binds a list of Message items into RecyclerView rows and keeps a set of selected message ids
 * beside the list. ListAdapter diffs each submitted list through Diff, and onBindViewHolder fills
 * a row from its message, colouring the selection marker when isSelected finds the id. toggle and
 * clearSelection change only the set and rebind nothing, so a row's marker changes only when that
 * row is bound again; positionOf gives its index. Row times come from formatListTime, which
 * compares the message date with today's date in the device time zone.
 */
package com.zenrorel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenrorel.databinding.ItemMessageBinding
import com.zenrorel.model.Message

class MessageAdapter(
    private val onItemClick: (Message) -> Unit,
    private val onLongClick: ((Message) -> Unit)? = null,
) : ListAdapter<Message, MessageAdapter.VH>(Diff) {

    /**
     * The linked set keeps ids in the order they were first selected, and adding an id that is
     * already present does nothing.
     */
    private val selectedIds: MutableSet<Long> = linkedSetOf()

    fun isSelected(id: Long): Boolean = selectedIds.contains(id)

    companion object {
        @JvmStatic
        fun onMessageClick(adapter: MessageAdapter, msg: Message, v: View) = with(adapter) { onItemClick(msg) }

        fun formatListTime(ts: Long, now: Long): String {
            // A zero or negative timestamp means no time and gives an empty label.
            if (ts <= 0) return ""
            val zone = java.time.ZoneId.systemDefault()
            // Both arguments are epoch seconds, which is why formatTime divides the millisecond
            // clock by 1000.
            val msgDate = java.time.Instant.ofEpochSecond(ts).atZone(zone).toLocalDate()
            val nowDate = java.time.Instant.ofEpochSecond(now).atZone(zone).toLocalDate()
            val timePart = java.time.format.DateTimeFormatter.ofPattern("HH:mm", java.util.Locale.getDefault())
                .format(java.time.Instant.ofEpochSecond(ts).atZone(zone))
            // Checks run from newest to oldest: the same day shows HH:mm, the previous day adds 昨天
            // before it, another day this year shows MM-dd HH:mm, and an earlier year shows only
            // yyyy-MM-dd with no time.
            return when {
                msgDate == nowDate -> timePart
                msgDate == nowDate.minusDays(1) -> "昨天 $timePart"
                msgDate.year == nowDate.year ->
                    java.time.format.DateTimeFormatter.ofPattern("MM-dd HH:mm", java.util.Locale.getDefault())
                        .format(msgDate.atTime(java.time.Instant.ofEpochSecond(ts).atZone(zone).toLocalTime()))
                else ->
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd", java.util.Locale.getDefault())
                        .format(msgDate)
            }
        }
    }

    object Diff : DiffUtil.ItemCallback<Message>() {
        /**
         * Identity is the id alone, so a changed message with the same id is updated in place
         * rather than removed and inserted again.
         */
        override fun areItemsTheSame(oldItem: Message, newItem: Message) = oldItem.id == newItem.id
        /**
         * Any difference found by equals makes that row bind again.
         */
        override fun areContentsTheSame(oldItem: Message, newItem: Message) = oldItem == newItem
    }

    class VH(val binding: ItemMessageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        return VH(ItemMessageBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val msg = getItem(position)
        val ctx = holder.itemView.context
        val binding = holder.binding
        binding.titleText.text = msg.title
        binding.unreadDot.visibility = if (msg.read) View.GONE else View.VISIBLE
        binding.timeText.text = formatTime(msg.created_at)
        // Known types map to string resources, and any other type is shown as its raw value.
        binding.typeBadge.text = when (msg.type) {
            "html" -> ctx.getString(AppResources.string.message_type_html)
            "md" -> ctx.getString(AppResources.string.message_type_md)
            "text" -> ctx.getString(AppResources.string.message_type_text)
            "link" -> ctx.getString(AppResources.string.message_type_link)
            else -> msg.type
        }

        val selected = isSelected(msg.id)
        binding.selectionIndicator.setBackgroundColor(
            if (selected) ctx.getColor(AppResources.color.brand_primary)
            else ctx.getColor(android.R.color.transparent)
        )

        binding.root.setOnClickListener(MessageClickListener(this, msg))
        // Returning true consumes the long press even when no onLongClick handler was given.
        binding.root.setOnLongClickListener {
            onLongClick?.invoke(msg)
            true
        }
    }

    private fun formatTime(ts: Long): String {
        return formatListTime(ts, System.currentTimeMillis() / 1000)
    }

    fun clearSelection(): Boolean {
        if (selectedIds.isEmpty()) return false
        selectedIds.clear()
        return true
    }

    /**
     * Returns -1 when the id is not in the current list.
     */
    fun positionOf(id: Long): Int = currentList.indexOfFirst { it.id == id }

    // Adds the id if absent, otherwise removes it; returns whether it is selected afterwards.
    fun toggle(id: Long): Boolean {
        // add returns false when the id was already present, so remove runs and its result is
        // dropped in favour of false.
        return if (selectedIds.add(id)) true else selectedIds.remove(id).let { false }
    }

    fun selectedCount(): Int = selectedIds.size

    /**
     * Returns a copy, so later toggles do not change a set the caller already holds.
     */
    fun snapshotSelectedIds(): Set<Long> = selectedIds.toSet()
}
