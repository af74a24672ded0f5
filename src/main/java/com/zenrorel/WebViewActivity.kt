package com.zenrorel

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zenrorel.databinding.ActivityWebviewBinding

/**
 * 内置网页：打开 extra "url"，加载时显示进度条；菜单可在外部浏览器打开或分享链接。
 */
class WebViewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityWebviewBinding
    private var url: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        url = intent.getStringExtra(EXTRA_URL).orEmpty()
        if (url.isBlank()) { finish(); return }

        binding.toolbar.subtitle = url
        binding.toolbar.setNavigationOnClickListener(ActivityClickListener(this, 2))
        binding.toolbar.setOnMenuItemClickListener(MenuItemClickListener(1, this))

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, pageUrl: String?, favicon: Bitmap?) {
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, pageUrl: String?) {
                binding.progressBar.visibility = View.GONE
                view.title?.takeIf { it.isNotBlank() }?.let { binding.toolbar.title = it }
            }
        }
        binding.progressBar.visibility = View.VISIBLE
        binding.webView.loadUrl(url)
    }

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun handleNavigationClick(activity: WebViewActivity, v: View) = with(activity) { finish() }

        @JvmStatic
        fun handleMenuItemClick(activity: WebViewActivity, item: MenuItem): Boolean = with(activity) {
            when (item.itemId) {
                R.id.action_open_external -> {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(this, R.string.webview_no_app, Toast.LENGTH_SHORT).show()
                    }
                    true
                }

                R.id.action_share -> {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, url)
                    }
                    startActivity(Intent.createChooser(send, getString(R.string.webview_share)))
                    true
                }

                else -> false
            }
        }
    }
}
