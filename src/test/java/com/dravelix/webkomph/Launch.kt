/*
 * Starts the app as the launcher would, then follows each activity a screen starts at once, so
 * tests get the screen the user finally sees. The one test prints that activity's class and its
 * WebView's last URL.
 */
package com.dravelix.webkomph

import android.app.Activity
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as the launcher does, then each activity that the one shown asks for. */
@Suppress("UNCHECKED_CAST")
fun launch(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
    lateinit var shown: ActivityController<Activity>
    while (intent != null) {
        // Each activity is built from the intent that asked for it, so any extras reach it.
        // setup() then takes it through create, start and resume.
        shown = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        intent = shadowOf(shown.get()).nextStartedActivity
    }
    return shown
}

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = launch().get()
        val url = shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        println("${activity.javaClass.simpleName} shows $url")
    }
}
