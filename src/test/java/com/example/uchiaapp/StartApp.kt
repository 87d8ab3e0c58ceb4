/*
 * Runs the app as its launcher starts it and prints what the screen shows, with an optional login
 * step.
 */
package com.example.uchiaapp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start, `mvn -q test -Dtest=StartApp [-Dkey=K]`: runs the app under Robolectric, its host
 * here, with LicenseClient pointed at the licence server stand-in from stubs/, and prints the launcher
 * screen's texts; with -Dkey it types K, taps the login button and prints the screen again. It asserts
 * nothing, and a plain `mvn test` doesn't run it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        withLicenseServer {
            val activity = launchApp()
            val screen = activity.window.decorView
            // The heading is "--- " plus the activity's simple name, then one text per line.
            println(screenTexts(screen).joinToString("\n", "--- ${activity.javaClass.simpleName}\n"))
            // With no key the test ends here, and withLicenseServer still closes the server.
            val key = System.getProperty("key") ?: return
            logIn(activity, key)
            // Reads the same window again, now showing the answer's message.
            println(screenTexts(screen).joinToString("\n", "--- ${activity.javaClass.simpleName}, key $key\n"))
        }
    }
}
