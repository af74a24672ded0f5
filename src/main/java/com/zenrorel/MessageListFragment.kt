/*
 * Shows one tab's message list, fetched page by page from the API for the fragment's filter
 * argument and an optional search query. onViewCreated sets up the adapter, a left-swipe mark-read
 * gesture, a scroll listener that prefetches the next page and pull-to-refresh, then calls refresh
 * for the first page. The fields page, total, hasMore, loadingMore, currentList and loadGeneration
 * are shared by refresh, loadPage, silentRefresh, mark-read and batch delete. Page loads and
 * silent refreshes apply their result only if loadGeneration is unchanged since they started.
 * Multi-select runs through a support ActionMode: long-press starts it, taps toggle rows, and
 * delete asks for confirmation before removing the selected ids.
 */
package com.zenrorel

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrorel.model.Message
import com.zenrorel.model.applyMarkRead
import com.zenrorel.net.ApiClient
import com.zenrorel.net.ApiService
import com.zenrorel.util.AppLog
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 一个 Tab 的消息列表，按 filter 参数过滤。
 */
class MessageListFragment : Fragment() {

    private val TAG = "MessageListFragment"
    private lateinit var api: ApiClient
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var adapter: MessageAdapter

    /**
     * Used both as the request size and as the number of leading entries silentRefresh replaces.
     */
    private val pageSize = 50
    /**
     * Last page number reported by the server; 0 means nothing is loaded yet, so the next request
     * asks for page 1.
     */
    private var page = 0
    private var total = 0
    /**
     * hasMore false makes loadPage return at once; loadingMore is the in-flight guard that stops
     * repeated scroll events from starting duplicate requests.
     */
    private var hasMore = true
    private var loadingMore = false
    /** Raised by [refresh]; a load started under an older value drops its result. */
    private var loadGeneration = 0
    /** 当前已加载的消息列表（用于分页追加 & markRead 局部 patch）。 */
    private var currentList: List<Message> = emptyList()
    /** 进入时间戳，仅用于第一次加载耗时日志。 */
    private var perfStartMs: Long = 0
    /**
     * Set after the first successful initial load, so the timing line is logged at most once per
     * fragment instance.
     */
    private var perfLogged = false

    /** 搜索关键词；null 表示未搜索。变更时经 [setSearchQuery] 触发 refresh。 */
    private var searchQuery: String? = null

    /**
     * Falls back to "all" when the fragment has no arguments or no filter key; newInstance is what
     * sets it.
     */
    private val filter: String get() = arguments?.getString(ARG_FILTER) ?: "all"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, s: Bundle?): View? =
        inflater.inflate(R.layout.fragment_message_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        perfStartMs = SystemClock.elapsedRealtime()
        api = ApiClient.get(requireContext())
        swipeRefresh = view.findViewById(R.id.swipeRefresh)
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyText = view.findViewById(R.id.emptyText)

        // Taps go through handleClick, which branches on multi-select mode; long-press starts or
        // extends the selection.
        adapter = MessageAdapter(
            onItemClick = { msg -> handleClick(msg) },
            onLongClick = { msg -> enterMultiSelect(msg) },
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // 左滑标记已读
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT,
        ) {
            // Drag directions are 0, so returning false keeps rows from being reordered.
            override fun onMove(
                rv: RecyclerView,
                vh: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean = false

            override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
                // The row is looked up in the adapter's list, which is what is on screen, rather
                // than in currentList.
                val pos = vh.bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return
                // getOrNull 越界返回 null
                val msg = adapter.currentList.getOrNull(pos) ?: return
                markReadLocal(msg)
            }
        }
        ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView)

        // 接近末尾（剩 5 条）就预加载下一页
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rvv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count; upward scrolls and layout passes with zero delta
                // are ignored.
                if (dy <= 0) return
                val lm = rvv.layoutManager as? LinearLayoutManager ?: return
                val itemCount = lm.itemCount
                val last = lm.findLastVisibleItemPosition()
                // Example: with 50 rows loaded, last visible position 45 satisfies 45 >= 50 - 5
                // and requests page 2. Further calls while that request runs are dropped by
                // loadPage's guards.
                if (itemCount > 0 && last >= itemCount - 5) loadPage(initial = false)
            }
        })

        // Pull-to-refresh and the first display both go through the full reset in refresh.
        swipeRefresh.setOnRefreshListener { refresh() }
        refresh()
    }

    /**
     * 重置并加载第一页；用于下拉刷新、搜索关键词变更等。
     */
    fun refresh() {
        // These resets let loadPage pass its guards and request page 1 again; a load still running
        // belongs to the old generation and drops its result.
        loadGeneration++
        loadingMore = false
        page = 0
        currentList = emptyList()
        total = 0
        hasMore = true
        loadPage(initial = true)
    }

    /**
     * 设置搜索关键词；变更立即触发 [refresh]。
     * 关键词为 null 或空白时清除搜索，回到无过滤状态。
     */
    fun setSearchQuery(q: String?) {
        // The raw argument is compared before blank input is turned into null. So "  " with no
        // search set still differs from null and refreshes, while the stored value stays null.
        if (searchQuery == q) return
        searchQuery = q?.takeIf { it.isNotBlank() }
        refresh()
    }

    /**
     * 静默刷新：重新拉取第一页，替换当前列表的前 pageSize 条并保留已加载的更深页；
     * 不展示 swipeRefresh 转圈动画，不重置 page。
     *
     * 失败不抛异常，只记日志。
     */
    fun silentRefresh() {
        // Captured before the request so that a refresh during it makes this result be discarded.
        val generation = loadGeneration
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = api.api.listMessages(filter = filter, page = 1, pageSize = pageSize, search = searchQuery)
                if (generation != loadGeneration) return@launch
                total = resp.total
                // 第一页数据替换列表前 pageSize 条，保留用户已加载的更深页
                currentList = resp.messages + currentList.drop(pageSize)
                // Recomputed from the merged size, so a shrunken total can stop further paging.
                hasMore = currentList.size < total
                // The callback runs after the adapter has committed the new list.
                adapter.submitList(currentList) { updateTabBadgesInActivity() }
                emptyText.visibility = if (currentList.isEmpty()) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                AppLog.w(TAG, "silentRefresh failed: ${e.message}")
            }
        }
    }

    /** 加载下一页；initial=true 为首屏（替换列表），initial=false 时为滚动到底部触发的分页追加。 */
    private fun loadPage(initial: Boolean) {
        // Both guards are reset by refresh, so only an in-flight load or a fully loaded list
        // blocks a call here.
        if (loadingMore || !hasMore) return
        loadingMore = true
        if (initial) swipeRefresh.isRefreshing = true
        // The page number is computed before launching, so the log on failure names the page that
        // was asked for.
        val targetPage = page + 1
        val generation = loadGeneration
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = api.api.listMessages(filter = filter, page = targetPage, pageSize = pageSize, search = searchQuery)
                if (generation != loadGeneration) return@launch
                // The page number is taken from the response rather than from targetPage.
                page = resp.page
                total = resp.total
                // Example: total 120, 100 rows loaded and 20 arriving gives 120 < 120, false, so
                // paging stops. On an initial load currentList has just been emptied by refresh,
                // so only the response counts.
                hasMore = (currentList.size + resp.messages.size) < total
                // 合并：initial=true 直接替换；分页则把新增项追加到末尾
                val merged = if (initial) resp.messages else currentList + resp.messages
                currentList = merged
                adapter.submitList(merged) {
                    // Scrolling waits until the diff is applied, so a replaced list is shown from
                    // its first row.
                    if (initial) recyclerView.scrollToPosition(0)
                }
                emptyText.visibility = if (currentList.isEmpty()) View.VISIBLE else View.GONE
                updateTabBadgesInActivity()
                if (initial && !perfLogged) {
                    perfLogged = true
                    val cost = SystemClock.elapsedRealtime() - perfStartMs
                    AppLog.i(TAG, "[$filter] 列表首次加载耗时 ${cost}ms, 条数=${currentList.size}/总${total}")
                }
            } catch (e: Exception) {
                // A failed page leaves currentList, page and hasMore as they were, so the next
                // scroll retries the same page.
                AppLog.w(TAG, "loadPage($targetPage) failed: ${e.message}")
            } finally {
                // Cleared even on failure so a later scroll or refresh can try again; a dropped
                // load leaves both to the load that replaced it.
                if (generation == loadGeneration) {
                    loadingMore = false
                    // isAdded is checked because this can run while the fragment is being
                    // detached.
                    if (isAdded) swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    private fun handleClick(msg: Message) {
        // In multi-select mode a tap toggles the row instead of opening it, and clearing the last
        // selected row ends the mode.
        if (actionMode != null) {
            adapter.toggle(msg.id)
            val pos = adapter.positionOf(msg.id)
            if (pos >= 0) adapter.notifyItemChanged(pos)
            val count = adapter.selectedCount()
            if (count == 0) actionMode?.finish() else actionMode?.title = getString(R.string.multi_select_title, count)
        } else {
            // Outside multi-select a tap opens the detail screen with only the message id.
            startActivity(Intent(requireContext(), MessageDetailActivity::class.java).putExtra(MessageDetailActivity.EXTRA_ID, msg.id))
        }
    }

    /**
     * 局部更新：后端 markRead 后，patch 当前列表中该条消息并提交给 adapter；
     * 未命中当前列表时降级为全量 [refresh]。
     */
    private fun markReadLocal(msg: Message) {
        // Already-read messages send no request and show no Snackbar; the swiped row is put back.
        if (msg.read) {
            adapter.notifyItemChanged(adapter.positionOf(msg.id))
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Local state is touched only after this request succeeds.
                api.api.markRead(msg.id)
            } catch (e: Exception) {
                // A failed request puts the row back unread and shows the error; a cancelled one
                // (the view is gone) touches nothing.
                if (e !is CancellationException) {
                    adapter.notifyItemChanged(adapter.positionOf(msg.id))
                    Toast.makeText(requireContext(), getString(R.string.error_network) + ": " + e.message, Toast.LENGTH_SHORT).show()
                }
                return@launch
            }

            // 客户端 patch：把当前列表中匹配 id 的项翻转 read=true，构造新 List 提交给 ListAdapter
            val newList = applyMarkRead(currentList, msg.id)
            // Getting the same list instance back is taken to mean the id was not in the loaded
            // rows.
            if (newList === currentList) {
                // 当前列表未命中 → 降级全量刷新
                refresh()
            } else {
                // currentList is updated before submitting, so currentListSize and
                // currentUnreadCount already see the read flag.
                currentList = newList
                adapter.submitList(newList) { updateTabBadgesInActivity() }
            }

            // 底部 Snackbar 1500ms 短提示，告知用户已标记已读
            val snackbarText = recyclerView.resources.getText(R.string.mark_read_toast)
            Snackbar
                .make(recyclerView, snackbarText, 1500)
                .show()
        }
    }

    /**
     * Does nothing when the host is not MessagesActivity.
     */
    private fun updateTabBadgesInActivity() {
        (activity as? MessagesActivity)?.updateTabBadges()
    }

    /** 当前 Tab 已加载的列表项数。 */
    fun currentListSize(): Int = currentList.size
    /** 当前 Tab 已加载部分里的未读数。 */
    fun currentUnreadCount(): Int = currentList.count { !it.read }

    // ====================== 多选删除 ======================

    private var actionMode: ActionMode? = null

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_multi_select, menu)
            return true
        }
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The title is refreshed from the adapter's selection count whenever the mode is
            // prepared.
            mode.title = getString(R.string.multi_select_title, adapter.selectedCount())
            return true
        }
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                // Delete does not end the mode by itself; confirmBatchDelete or the successful
                // deletion finishes it.
                R.id.action_delete -> {
                    confirmBatchDelete()
                    true
                }
                else -> false
            }
        }
        override fun onDestroyActionMode(mode: ActionMode) {
            // All rows are rebound only when clearSelection reports true. Clearing actionMode lets
            // the next long-press start a new mode.
            if (adapter.clearSelection()) adapter.notifyDataSetChanged()
            actionMode = null
        }
    }

    fun enterMultiSelect(msg: Message) {
        if (actionMode == null) {
            // Casts the host to AppCompatActivity; any other host throws ClassCastException.
            actionMode = (requireActivity() as AppCompatActivity)
                .startSupportActionMode(actionModeCallback)
        }
        // A long-press on a row that is already selected deselects it. If nothing is left
        // selected, the mode finishes below.
        adapter.toggle(msg.id)
        val pos = adapter.positionOf(msg.id)
        if (pos >= 0) adapter.notifyItemChanged(pos)
        actionMode?.title = getString(R.string.multi_select_title, adapter.selectedCount())
        if (adapter.selectedCount() == 0) actionMode?.finish()
    }

    override fun onPause() {
        super.onPause()
        // 翻页 / 后台 → 退出多选模式（防 ActionMode 残留）
        actionMode?.finish()
    }

    private fun confirmBatchDelete() {
        // Copied into a list so the dialog and the request use a fixed set of ids.
        val ids = adapter.snapshotSelectedIds().toList()
        // With nothing selected there is nothing to confirm, so the mode just ends.
        if (ids.isEmpty()) {
            actionMode?.finish()
            return
        }
        // The negative button has no listener and only dismisses; the positive one receives this
        // fragment and the copied ids.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.confirm_batch_delete_title)
            .setMessage(getString(R.string.confirm_batch_delete_message, ids.size))
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.message_delete, ConfirmDialogListener(2, this, ids))
            .show()
    }

    /** 单条删除：发请求后刷新列表。 */
    private fun deleteLocal(msg: Message) {
        lifecycleScope.launch {
            try {
                api.api.delete(msg.id)
            } catch (e: Exception) {
                // 静默失败
            }
            refresh()
        }
    }

    companion object {
        private const val ARG_FILTER = "filter"
        /**
         * The filter travels in the arguments bundle, which the filter property reads back.
         */
        fun newInstance(filter: String): MessageListFragment =
            MessageListFragment().apply { arguments = Bundle().apply { putString(ARG_FILTER, filter) } }

        @JvmStatic
        fun confirmBatchDeleteConfirmed(fragment: MessageListFragment, ids: List<Long>, dialog: DialogInterface, which: Int) = with(fragment) {
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    api.api.deleteBatch(ApiService.BatchDeleteRequest(ids))
                } catch (e: Exception) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.error_network) + ": " + e.message,
                        Toast.LENGTH_SHORT,
                    ).show()
                    // After a failure the whole list is reloaded from page 1, and the action mode
                    // stays open.
                    refresh()
                    return@launch
                }
                // On success the deleted ids are removed locally without refetching, and finishing
                // the mode clears the selection.
                currentList = currentList.filterNot { it.id in ids }
                adapter.submitList(currentList) { updateTabBadgesInActivity() }
                actionMode?.finish()
            }
        }
    }
}
