/*
 * Runs the launcher screen under Robolectric to check a refused key and the info button.
 */
package com.example.uchiaapp

import android.view.View
import app.license.SessionManager
import com.example.uchiaapp.info.InfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test
    fun refusedKeyShowsTheMessageAndStaysOnLogin() {
        // LicenseServerStub is started with appid "uchia-app", while LicenseClient sends
        // YOUR_APP_ID, so it answers INVALID_APPID and its message must show.
        withLicenseServer {
            val activity = launchApp()
            assertEquals("App ID không hợp lệ hoặc không hoạt động.", logIn(activity, "KEY-1"))
            assertFalse(SessionManager.isLoggedIn(activity))
            // A refused key starts no activity.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun infoButtonOpensInfoFromLogin() {
        val activity = launchApp()
        // The button must tag the intent with "from" = "login".
        activity.findViewById<View>(R.id.btnInfo).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, started.component?.className)
        assertEquals("login", started.getStringExtra("from"))
    }
}
