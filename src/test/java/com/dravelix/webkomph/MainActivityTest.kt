/*
 * Robolectric tests that drive MainActivity through its WebView's shadow. Each test gets the
 * activity at the end of the launch chain. It then calls the registered WebViewClient,
 * WebChromeClient or JavaScript bridge directly, as the page or engine would. It checks the result
 * through Robolectric's recorded state: last loaded URL, clipboard, started activities, toasts and
 * dialogs.
 */
package com.dravelix.webkomph

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance for every test, so each test launches its own app and starts
     * from a fresh activity.
     */
    private val controller = launch()
    private val activity = controller.get() as MainActivity
    private val webView = activity.findViewById<WebView>(R.id.webview)!!
    private val shadow = shadowOf(webView)

    @Test
    fun opensOnTheSite() {
        // The activity must load the site on start, with JavaScript on and mixed content blocked.
        assertEquals("https://www.comicreader.example", shadow.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
    }

    @Test
    fun copyUrlFillsTheClipboard() {
        (shadow.getJavascriptInterface("androidApp") as MainActivity.JsWebInterface).copyUrl("https://a.example/1")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("https://a.example/1", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun intentLinksOpenTheirFallback() {
        val link = "intent://x#Intent;scheme=app;S.browser_fallback_url=https%3A%2F%2Fb.example;end"
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webView, link))
        assertEquals("https://b.example", shadow.lastLoadedUrl)
        // A link with no fallback, or with no ;end terminator, is left unhandled, so the override
        // returns false.
        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=app;end"))
        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=app"))
    }

    @Test
    fun backGoesBackThenLeaves() {
        // There are two history entries. The first back press steps to the first entry, where no
        // history is left but the activity stays open. The second press finds nothing to go back
        // to and finishes the activity.
        shadow.pushEntryToHistory("https://www.comicreader.example")
        shadow.pushEntryToHistory("https://www.comicreader.example/2")
        activity.onBackPressed()
        assertFalse(webView.canGoBack())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickedFileReachesThePage() {
        var picked: Array<Uri>? = null
        // The callback stands in for the page's file input. picked stays null unless a result
        // reaches it.
        shadow.webChromeClient.onShowFileChooser(webView, { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        })
        // The chooser must start an activity for result. Feeding back RESULT_OK with a content URI
        // should hand exactly that URI to the page's callback.
        val request = shadowOf(activity).nextStartedActivityForResult
        val file = Uri.parse("content://files/1")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)
    }

    @Test
    fun lifecycleReachesTheWebView() {
        // Each lifecycle step of the activity must reach the WebView, which the shadow records.
        controller.pause()
        assertTrue(shadow.wasOnPauseCalled())
        controller.resume()
        assertTrue(shadow.wasOnResumeCalled())
        controller.pause().stop().destroy()
        assertTrue(shadow.wasDestroyCalled())
    }

    /**
     * Clicks a button of the newest dialog, then drains the main looper so the click's posted work
     * runs before the test checks anything.
     */
    private fun click(button: Int) {
        getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadErrorsShowTheirDialogAndTryAgainReloads() {
        // A timeout and a failed host lookup must give different toast and dialog texts, one for a
        // general error and one for no connection.
        shadow.webViewClient.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "", "")
        assertEquals("Error occured!", getTextOfLatestToast())
        assertEquals("Error occured", shadowOf(getLatestAlertDialog()).title)
        shadow.webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "")
        assertEquals("No Internet Access!", getTextOfLatestToast())
        assertEquals("No Internet Access", shadowOf(getLatestAlertDialog()).title)
        // Loading about:blank first shows that "try again" really reloads the site, not just
        // leaves the last URL in place.
        webView.loadUrl("about:blank")
        click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Reloading...", getTextOfLatestToast())
        assertEquals("https://www.comicreader.example", shadow.lastLoadedUrl)
    }

    @Test
    fun sslErrorDialogNamesTheCauseAndItsButtonsAnswer() {
        // Records which handler method the dialog's button called.
        var answer = ""
        val handler = object : SslErrorHandler() {
            override fun proceed() { answer = "proceed" }
            override fun cancel() { answer = "cancel" }
        }
        val error = SslError(SslError.SSL_EXPIRED, SslCertificate("a", "b", "c", "d"), "https://a.example")
        // The same expired-certificate error is raised once per button, because each click closes
        // its dialog. The positive button must proceed and the negative one must cancel.
        for ((button, expected) in listOf(AlertDialog.BUTTON_POSITIVE to "proceed", AlertDialog.BUTTON_NEGATIVE to "cancel")) {
            shadow.webViewClient.onReceivedSslError(webView, handler, error)
            assertEquals("The certificate has expired. Do you want to continue anyway?", shadowOf(getLatestAlertDialog()).message)
            click(button)
            assertEquals(expected, answer)
        }
    }
}
