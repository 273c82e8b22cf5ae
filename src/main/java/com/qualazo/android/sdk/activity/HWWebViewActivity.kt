package com.qualazo.android.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.qualazo.android.sdk.R
import com.qualazo.android.sdk.base.BaseActivity

/**
 * The SDK's web page: a title bar over a WebView that loads the "url" extra. Links with other
 * schemes go to the apps that handle them, and back steps through the page history before
 * closing.
 */
open class HWWebViewActivity : BaseActivity() {

    protected lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The terms screen's layout, without its two tabs.
        setContentView(R.layout.yq_activity_user_terms)
        initTitleBar()
        findViewById<View>(R.id.ib_close).setOnClickListener { finish() }
        findViewById<View>(R.id.userTermsBtn).visibility = View.GONE
        findViewById<View>(R.id.policyBtn).visibility = View.GONE
        val loading = findViewById<View>(R.id.loading)

        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : YQUserTermsActivity.ExternalLinkClient(this) {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loading.visibility = View.GONE
            }
        }

        val title = intent.getStringExtra("title")
        if (!title.isNullOrEmpty()) {
            setTitleTv(title)
        }
        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            loading.visibility = View.GONE
        } else {
            webView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun openActivityByUrl(activity: Activity, title: String?, url: String?) {
            val intent = Intent(activity, HWWebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }
    }
}
