/*
 * launchApp asks the package manager for the launcher intent and builds that activity. screenTexts
 * walks the visible view tree depth first. logIn pumps the main looper until the message view gets
 * text or 15 seconds pass. withLicenseServer closes the server through use, even if block throws.
 */
package com.example.uchiaapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.license.LicenseClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.LicenseServerStub

// Helpers of the start and the tests: run the licence server stand-in, open the app as a launcher does,
// read a screen, try a key.

// Runs block with the stand-in from stubs/ running and LicenseClient pointed at it
inline fun withLicenseServer(block: () -> Unit) = LicenseServerStub("uchia-app").use { server ->
    LicenseClient.serverUrl = server.url
    // block is inlined, so a return inside it leaves the caller's function, and use still closes
    // the server.
    block()
}

fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    // Throws if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    // setup drives the activity through create, start, resume and makes it visible.
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

fun screenTexts(view: View): List<String> = when {
    // A view that is not VISIBLE hides its whole subtree, children included.
    view.visibility != View.VISIBLE -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    // An empty text falls back to the hint; if both are empty, nothing is listed.
    view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
    else -> emptyList()
}

// Types key on the login screen, taps the login button and waits for the message that the answer shows
fun logIn(activity: Activity, key: String): String {
    activity.findViewById<EditText>(R.id.edtKey).setText(key)
    activity.findViewById<View>(R.id.btnLogin).performClick()
    val message = activity.findViewById<TextView>(R.id.txtMessage)
    // After the deadline an empty string comes back.
    val end = System.currentTimeMillis() + 15_000
    while (message.text.isEmpty() && System.currentTimeMillis() < end) {
        // idle runs the tasks posted to the main thread, such as the coroutine's continuation; the
        // sleep gives other threads time to work.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return message.text.toString()
}
