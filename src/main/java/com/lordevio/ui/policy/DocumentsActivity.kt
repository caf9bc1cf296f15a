/*
 * Shows a document URL in a WebView under a toolbar whose title depends on which document it is.
 * Callers open it through Launcher.start, which passes the URL as the "link" extra that onCreate
 * reads back.
 */
package com.lordevio.ui.policy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.lordevio.ui.base.BaseActivity
import photo.and.video.collage.R

internal class DocumentsActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Stores the given URL under the "link" extra that onCreate reads.
         */
        fun start(context: Context, doc: String) {
            Intent(context, DocumentsActivity::class.java).apply {
                putExtra("link", doc)
                context.startActivity(this)
            }
        }
    }

    @SuppressLint("RestrictedApi", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.v2_activity_privacy_policy)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Without the extra, the bundled privacy policy page is shown.
        val link = intent.getStringExtra("link") ?: "file:///android_asset/docs/policy.html"
        // Only the exact policy asset URL gets the privacy title; any other link is titled as
        // terms of use.
        val titleId = when (link) {
            "file:///android_asset/docs/policy.html" -> R.string.privacy_policy_premium
            else -> R.string.terms_of_use_premium
        }
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(false)
            show()
            setTitle(titleId)
        }
        // These settings are applied before loadUrl below, so they hold for the first page load.
        findViewById<WebView?>(R.id.webview)?.settings?.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }
        val color = ContextCompat.getColor(this, R.color.policy_background)
        findViewById<WebView?>(R.id.webview)?.setBackgroundColor(color)
        findViewById<WebView>(R.id.webview).loadUrl(link)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    // The toolbar's up arrow behaves like the back button.
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
}
