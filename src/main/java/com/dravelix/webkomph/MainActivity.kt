package com.dravelix.webkomph

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import im.delight.android.webview.AdvancedWebView

import java.net.URISyntaxException

import kotlin.system.exitProcess

class MainActivity : Activity(), AdvancedWebView.Listener {

    /**
     * Stays null until onCreate assigns it, so the lifecycle overrides use safe calls and skip the
     * view before then.
     */
    private var mWebView: AdvancedWebView? = null
    private val target_url = "https://www.comicreader.example"

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mWebView = findViewById(R.id.webview)
        // Registers this activity both as the host activity and as the Listener that receives the
        // page callbacks declared below.
        mWebView!!.setListener(this, this)
        mWebView!!.setMixedContentAllowed(false)

        // The transparent color is followed by the splash drawable, so the drawable is what
        // remains as the view's background.
        mWebView!!.setBackgroundColor(Color.TRANSPARENT)
        mWebView!!.setBackgroundResource(R.drawable.background_splash)

        val webSettings = mWebView!!.settings
        // Pinch zoom is enabled while the next line hides the on-screen zoom buttons.
        webSettings.builtInZoomControls = true
        webSettings.setDisplayZoomControls(false)
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        mWebView!!.webViewClient = UriWebViewClient()
        mWebView!!.loadUrl(target_url)

        // Enable Javascript
        webSettings.javaScriptEnabled = true


        // Add a Javascript interface and listeners
        mWebView!!.addJavascriptInterface(JsWebInterface(this), "androidApp")
        mWebView!!.webViewClient = object : UriWebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                var ret = false
                if (url.startsWith("intent://")) {
                    // Parse for intent or browser_fallback_url.
                    val intent = try { Intent.parseUri(url, Intent.URI_INTENT_SCHEME) } catch (e: URISyntaxException) { null }
                    if (intent != null) {
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl)
                            ret = true
                        }
                    }
                }
                return ret
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
    }

    override fun onPause() {
        mWebView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mWebView?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        mWebView?.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        // AdvancedWebView returns false when it could step back in its own history and true when
        // none is left, so the activity only handles Back once page history is exhausted.
        if (mWebView?.onBackPressed()!!) {
            super.onBackPressed()
        }
    }

    override fun onPageStarted(url: String, favicon: Bitmap?) {

    }

    override fun onPageFinished(url: String) {

    }

    override fun onPageError(errorCode: Int, description: String, failingUrl: String) {

    }

    override fun onDownloadRequested(
        url: String,
        suggestedFilename: String,
        mimeType: String,
        contentLength: Long,
        contentDisposition: String,
        userAgent: String
    ) {

    }

    override fun onExternalPageRequest(url: String) {

    }

    /** Class to interface with Javascript. */
    inner class JsWebInterface(context: Context) {

        /**
         * Page scripts call this as androidApp.copyUrl(text). It places the text on the system
         * clipboard as a plain-text clip labelled "copied url".
         */
        @JavascriptInterface
        fun copyUrl(message: String?) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("copied url", message)
            clipboard.setPrimaryClip(clip)
        }
    }

    /** Check page load status */
    open inner class UriWebViewClient : WebViewClient() {

        /**
         * ERROR_HOST_LOOKUP, a failed DNS lookup, gets the no-internet wording, and every other
         * error code gets the generic wording. Both cases show a toast and then the same
         * two-button dialog.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                Toast.makeText(this@MainActivity.applicationContext, "No Internet Access!", Toast.LENGTH_SHORT).show()
                builder.setTitle("No Internet Access")
                builder.setMessage("AWIT! Please check your internet connection and try again. ")
            } else {
                Toast.makeText(this@MainActivity.applicationContext, "Error occured!", Toast.LENGTH_SHORT).show()
                builder.setTitle("Error occured")
                builder.setMessage("Error occured. Please try again later. If the issue continues please contact the admins.")
            }
            builder.setPositiveButton("Try again") { dialog, which ->
                Toast.makeText(
                    this@MainActivity.applicationContext,
                    "Reloading...", Toast.LENGTH_SHORT
                ).show()
                // Reloads the fixed start URL rather than the failing URL.
                view.loadUrl(target_url)
            }
            builder.setNegativeButton("Close") { dialog, which ->
                Toast.makeText(
                    this@MainActivity.applicationContext,
                    "See you next time!.", Toast.LENGTH_SHORT
                ).show()
                // Sends the task to the background and then ends the whole process with status -1.
                this@MainActivity.moveTaskToBack(true)
                exitProcess(-1)
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            val builder = AlertDialog.Builder(this@MainActivity)
            builder.setTitle("WebKom")

            // Maps the primary error to a message, and any other code falls through to the generic
            // text.
            val message = when (error.primaryError) {
                SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                SslError.SSL_EXPIRED -> "The certificate has expired."
                SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                else -> "SSL Certificate error."
            }
            builder.setMessage("$message Do you want to continue anyway?")

            // The certificate decision is left to the user: proceed continues the load, and cancel
            // stops it.
            builder.setPositiveButton("continue") { dialog, _ ->
                handler.proceed()
            }

            builder.setNegativeButton("cancel") { dialog, _ ->
                handler.cancel()
            }

            val dialog = builder.create()
            dialog.show()
        }
    }
}
