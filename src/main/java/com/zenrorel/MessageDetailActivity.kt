/*
 * Shows one message fetched from the backend by id. onCreate takes the id from a deep-link URI or
 * the EXTRA_ID extra, locks down the WebView and calls load(). load() fetches the message through
 * ApiClient and hands it to bind(), which chooses a renderer by type: Markdown through Markwon,
 * HTML in the WebView, a link with an open button, or escaped plain text. bind() also stores the
 * message in `message`, which the toolbar's share action needs before it can run. Link taps in
 * Markdown and HTML bodies open in WebViewActivity instead of leaving the app.
 */
package com.zenrorel

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.format.DateFormat
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.zenrorel.databinding.ActivityMessageDetailBinding
import com.zenrorel.model.Message
import com.zenrorel.model.stripMarkdownToPlainText
import com.zenrorel.net.ApiClient
import com.zenrorel.util.AppLog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import io.noties.markwon.Markwon
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.ext.tasklist.TaskListPlugin

import kotlinx.coroutines.launch

import java.util.Date

class MessageDetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Fallback source of the id; it is only read when the intent's data URI yields no numeric
         * id.
         */
        const val EXTRA_ID = "message_id"
        private const val TAG = "MessageDetailActivity"

        // HTML body 样式是该页面独有的，字符串保留硬编码。
        private const val HTML_CSS_LIGHT = """
            body { font-family: -apple-system, sans-serif; padding: 12px; font-size: 14px; color: #1f2328; }
            pre, code { background: #f6f8fa; padding: 2px 6px; border-radius: 3px; font-family: ui-monospace, monospace; }
            h1 { font-size: 20px; border-bottom: 1px solid #e1e4e8; padding-bottom: 6px; }
            h2 { font-size: 17px; border-bottom: 1px solid #eaeef2; padding-bottom: 4px; }
            a { color: #0969da; }
        """

        /**
         * Same rules as the light sheet with dark colours; wrapHtmlBody picks one per call from
         * the current night-mode flag.
         */
        private const val HTML_CSS_DARK = """
            body { font-family: -apple-system, sans-serif; padding: 12px; font-size: 14px; color: #e6edf3; }
            pre, code { background: #0d1117; padding: 2px 6px; border-radius: 3px; font-family: ui-monospace, monospace; }
            h1 { font-size: 20px; border-bottom: 1px solid #30363d; padding-bottom: 6px; }
            h2 { font-size: 17px; border-bottom: 1px solid #21262d; padding-bottom: 4px; }
            a { color: #2f81f9; }
        """

        /**
         * Ignores the clicked view and just closes the screen.
         */
        @JvmStatic
        fun onNavigationClicked(activity: MessageDetailActivity, v: View) = with(activity) { finish() }

        /**
         * Returning true marks share and delete as handled; any other item returns false so it is
         * left to default handling.
         */
        @JvmStatic
        fun onToolbarMenuItemSelected(activity: MessageDetailActivity, item: MenuItem): Boolean = with(activity) {
            when (item.itemId) {
                R.id.action_share -> {
                    shareMessage()
                    true
                }

                R.id.action_delete -> {
                    confirmAndDelete()
                    true
                }

                else -> false
            }
        }

        /**
         * For link messages the target is `url`, or `body` when `url` is null; a blank target
         * makes the tap do nothing.
         */
        @JvmStatic
        fun openLinkClicked(m: Message, activity: MessageDetailActivity, v: View) = with(activity) {
            val url = m.url ?: m.body
            if (url.isNotBlank()) {
                startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra(WebViewActivity.EXTRA_URL, url)
                )
            }
        }

        /**
         * Runs the delete on the activity's lifecycle scope; any exception is swallowed, so the
         * screen closes whether or not the server deleted the message.
         */
        @JvmStatic
        fun onDeleteConfirmed(activity: MessageDetailActivity, dialog: DialogInterface, which: Int) = with(activity) {
            lifecycleScope.launch {
                try { api.api.delete(messageId) } catch (_: Exception) {}
                finish()
            }
        }

        /** 分享文本：标题与链接各自去空白后按行拼接，任一为空则只用另一个。 */
        internal fun buildShareText(title: String, url: String): String {
            val t = title.trim()
            val u = url.trim()
            return when {
                t.isEmpty() -> u
                u.isEmpty() -> t
                else -> "$t\n$u"
            }
        }

        /**
         * The body is inserted into the page as given, without escaping; the viewport meta tag
         * makes the page lay out at device width.
         */
        internal fun wrapHtmlBody(body: String, isDark: Boolean): String =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>" +
                (if (isDark) HTML_CSS_DARK else HTML_CSS_LIGHT) +
                "</style></head><body>" + body + "</body></html>"
    }

    private lateinit var binding: ActivityMessageDetailBinding
    private lateinit var api: ApiClient
    /**
     * -1 means no id; onCreate finishes before load() while the id is negative.
     */
    private var messageId: Long = -1L
    /**
     * Null until bind() succeeds; shareMessage only shows a loading toast while it is null.
     */
    private var message: Message? = null
    /**
     * Start time for the elapsed-ms value logged after a successful load.
     */
    private var perfStartMs: Long = 0

    /**
     * Lazy, so Markwon with table, strikethrough and task-list support is only built when the
     * first Markdown body is rendered.
     */
    private val markwon by lazy {
        Markwon.builder(this)
            .usePlugin(TablePlugin.create(this))
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(TaskListPlugin.create(this))
            .build()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        api = ApiClient.get(this)

        binding.toolbar.setNavigationOnClickListener(ActivityClickListener(this, 0))
        binding.toolbar.setOnMenuItemClickListener(MenuItemClickListener(0, this))

        val fromIntent = parseMessageId(intent)
        // A numeric id in the data URI wins; otherwise the extra is used, defaulting to -1.
        messageId = fromIntent ?: intent.getLongExtra(EXTRA_ID, -1L)
        if (messageId < 0) { finish(); return }

        // HTML bodies run with JavaScript off and no file or content access, and are later loaded
        // with a null base URL.
        binding.htmlView.settings.apply {
            javaScriptEnabled = false
            allowFileAccess = false
            allowContentAccess = false
        }
        // 透明背景让 CSS 控制
        binding.htmlView.setBackgroundColor(Color.TRANSPARENT)

        // HTML 渲染暗色跟随：API 33+ 给 WebView 开启暗色
        if (isNightMode(resources) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Any exception from the setter is ignored, which leaves the page without algorithmic
            // darkening.
            runCatching {
                binding.htmlView.settings.isAlgorithmicDarkeningAllowed = true
            }
        }

        // 性能埋点：进入后开始计时
        perfStartMs = android.os.SystemClock.elapsedRealtime()

        load()
    }

    /**
     * The mask keeps only the night bits, so UI_MODE_NIGHT_YES gives true and NO or UNDEFINED give
     * false.
     */
    private fun isNightMode(resources: Resources): Boolean =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    private fun parseMessageId(intent: Intent): Long? {
        val uri: Uri = intent.data ?: return null
        return when (uri.scheme) {
            "zenrorel" -> uri.pathSegments.firstOrNull()?.toLongOrNull()
            "http", "https" -> uri.pathSegments.lastOrNull()?.toLongOrNull()
                ?: uri.pathSegments.getOrNull(1)?.toLongOrNull()
            else -> null
        }
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        // The finally block hides the spinner on success, server error and exception alike.
        lifecycleScope.launch {
            try {
                val env = api.api.getMessage(messageId)
                // A reply counts as loaded only when ok is set and the id is positive; otherwise
                // the error, then the message, then a generic text is shown.
                if (env.ok && env.id > 0) {
                    bind(env.toMessage())
                    AppLog.i(TAG, "详情页加载成功: id=$messageId type=${env.type} 耗时=${android.os.SystemClock.elapsedRealtime() - perfStartMs}ms")
                } else {
                    binding.titleText.text = "加载失败"
                    binding.bodyText.text = env.error ?: env.message ?: "未知错误"
                    AppLog.w(TAG, "详情页加载失败: id=$messageId ${env.error ?: "未知"}")
                }
            } catch (e: Exception) {
                binding.titleText.text = "加载失败"
                binding.bodyText.text = e.message ?: "网络错误"
                AppLog.w(TAG, "详情页加载异常: id=$messageId ${e.message}")
            } finally {
                binding.progress.visibility = View.GONE
            }
        }
    }

    private fun bind(m: Message) {
        message = m
        binding.titleText.text = m.title
        // formatTime returns "" for a missing timestamp, leaving a trailing " · ".
        binding.metaText.text = formatType(m.type) + " · " + formatTime(m.created_at)

        when (m.type) {
            "md" -> {
                binding.bodyText.visibility = View.VISIBLE
                binding.htmlView.visibility = View.GONE
                // Markwon must set the spanned text first, because interceptMdLinks rewrites the
                // URL spans already in the view.
                markwon.setMarkdown(binding.bodyText, m.body)
                // 拦截链接点击走内置 WebView
                binding.bodyText.interceptMdLinks()
            }

            "html" -> {
                // Only this branch hides the scroll container and shows the WebView in its place.
                binding.scrollContent.visibility = View.GONE
                binding.bodyText.visibility = View.GONE
                binding.htmlView.visibility = View.VISIBLE
                binding.htmlView.webViewClient = object : WebViewClient() {
                    // Returning true for every navigation keeps the WebView on the message and
                    // opens each target in WebViewActivity; a null URL is simply dropped.
                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest,
                    ): Boolean {
                        val url = request.url
                        if (url != null) {
                            startActivity(
                                Intent(this@MessageDetailActivity, WebViewActivity::class.java)
                                    .putExtra(WebViewActivity.EXTRA_URL, url.toString())
                            )
                        }
                        return true
                    }
                }
                binding.htmlView.loadDataWithBaseURL(null, wrapHtml(m.body), "text/html", "utf-8", null)
            }

            "link" -> {
                binding.bodyText.visibility = View.GONE
                binding.htmlView.visibility = View.GONE
                binding.openLinkButton.visibility = View.VISIBLE
                binding.openLinkButton.setOnClickListener(MessageClickListener(this, m))
                // The link branch shows the title and the link text together, on two lines in the
                // title view.
                binding.titleText.text = m.title + "\n" + m.body
            }

            else -> { // text 或未知类型
                binding.bodyText.visibility = View.VISIBLE
                binding.htmlView.visibility = View.GONE
                // Example: "a<b\nc" escapes to "a&lt;b&#10;c", becomes "a&lt;b<br>c", and displays
                // as "a<b", a line break, then "c".
                binding.bodyText.text = Html.fromHtml(
                    // 普通换行处理 (escapeHtml writes a line break as &#10; and keeps runs of spaces)
                    Html.escapeHtml(m.body).replace("&#10;", "<br>"),
                    Html.FROM_HTML_MODE_LEGACY,
                )
                binding.bodyText.typeface = Typeface.SANS_SERIF
            }
        }
    }

    private fun wrapHtml(body: String): String = wrapHtmlBody(body, isNightMode(resources))

    /**
     * 调后端创建分享链接，优先用分享链接替代原文；失败时回退到纯文本分享。
     */
    private fun shareMessage() {
        // Sharing needs the loaded message for its title and fallback text.
        val m = message ?: run {
            Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            var failReason: String? = null
            try {
                val env = api.api.createShare(messageId)
                // A share link is used only when the call succeeds and returns a non-blank URL;
                // returning here skips the fallback.
                if (env.ok && !env.url.isNullOrBlank()) {
                    dispatchShare(buildShareText(m.title, env.url))
                    return@launch
                }
                // Reached when the server refuses; the reason is shown in the fallback toast, or a
                // generic reason if both fields are null.
                failReason = env.error ?: env.message
            } catch (e: Exception) {
                AppLog.w(TAG, "createShare failed, fallback to text share: ${e.message}")
                failReason = e.message
            }
            // 分享失败：提示用户后回退普通文本分享
            Toast.makeText(
                this@MessageDetailActivity,
                getString(R.string.share_link_fallback, failReason ?: getString(R.string.share_link_fallback_unknown)),
                Toast.LENGTH_SHORT,
            ).show()
            dispatchShare(plainShareText(m))
        }
    }

    /**
     * The chooser always appears; if no activity can take it, the exception becomes a toast.
     */
    private fun dispatchShare(text: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        try {
            startActivity(Intent.createChooser(send, getString(R.string.action_share)))
        } catch (e: Exception) {
            Toast.makeText(this, R.string.webview_no_app, Toast.LENGTH_SHORT).show()
        }
    }

    /** 兜底分享文本：md 走 stripMarkdownToPlainText，html 转为纯文本，link 带上链接，其余直接发 body。 */
    private fun plainShareText(m: Message): String {
        // Builds the fallback text: Markdown is stripped, HTML is reduced to plain text, a link
        // message gives its target followed by the title, and any other type sends the body as is.
        val plain = when (m.type) {
            "md" -> stripMarkdownToPlainText(m.body)
            "html" -> Html.fromHtml(m.body, Html.FROM_HTML_MODE_LEGACY).toString().trim()
            "link" -> {
                val target = m.url ?: m.body
                "$target\n\n${m.title}"
            }
            else -> m.body
        }
        // 截断过长的正文
        val truncated = plain.take(2000)
        return "${m.title}\n\n$truncated"
    }

    private fun confirmAndDelete() {
        // The cancel button has no listener, so it only dismisses the dialog.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.confirm_delete_title)
            .setMessage(R.string.confirm_delete_message)
            .setNegativeButton(R.string.action_cancel, null)
            .setPositiveButton(R.string.message_delete, ConfirmClickListener(this, 1))
            .show()
    }

    private fun formatTime(ts: Long): String {
        // Timestamps are in seconds; 1_700_000_000 becomes 1_700_000_000_000 ms before formatting,
        // and zero or negative gives an empty string.
        if (ts <= 0) return ""
        return DateFormat.format("yyyy-MM-dd HH:mm", Date(ts * 1000)).toString()
    }

    /**
     * Unknown types are shown by their raw type string.
     */
    private fun formatType(t: String): String = when (t) {
        "md" -> getString(R.string.message_type_md)
        "html" -> getString(R.string.message_type_html)
        "link" -> getString(R.string.message_type_link)
        "text" -> getString(R.string.message_type_text)
        else -> t
    }

    /** 把 markwon 渲染出来的链接改为内置 WebView 打开 */
    private fun android.widget.TextView.interceptMdLinks() {
        // Without a Spannable there are no spans to rewrite, so the text is left as it is.
        val sp = (text as? android.text.Spannable) ?: return
        val spans = sp.getSpans(0, sp.length, android.text.style.URLSpan::class.java)
        for (span in spans) {
            val url = span.url
            val start = sp.getSpanStart(span)
            val end = sp.getSpanEnd(span)
            // Each URL span is replaced by a clickable span over the same range that captures that
            // span's URL and opens it in WebViewActivity.
            sp.removeSpan(span)
            sp.setSpan(object : android.text.style.ClickableSpan() {
                override fun onClick(widget: android.view.View) {
                    startActivity(
                        Intent(this@MessageDetailActivity, WebViewActivity::class.java)
                            .putExtra(WebViewActivity.EXTRA_URL, url)
                    )
                }
            }, start, end, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Clickable spans only receive taps when the view uses a link movement method.
        movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }
}
