/*
 * Keeps one login flag in the private "session" preferences; nothing here clears it, and it reads
 * false until setLoggedIn runs.
 */
package app.license

import android.content.Context

/**
 * Lưu trạng thái đăng nhập (SharedPreferences).
 */
object SessionManager {
    private const val PREFS = "session"
    private const val KEY_LOGGED_IN = "logged_in"

    fun setLoggedIn(context: Context) {
        // apply updates the in-memory preferences at once, so a following isLoggedIn sees true
        // before the disk write ends.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOGGED_IN, true).apply()
    }

    fun isLoggedIn(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LOGGED_IN, false)
}
