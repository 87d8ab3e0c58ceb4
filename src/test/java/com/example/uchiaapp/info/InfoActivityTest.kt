/*
 * Tests InfoActivity under Robolectric. open builds it through setup with a given "from" extra,
 * which may be null. startedBy takes the next intent it started. The tests cover the pulsing login
 * card, version, developer list, coloured policy headings, falling flakes, the two link buttons
 * and where navigation leads.
 */
package com.example.uchiaapp.info

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.license.SessionManager
import com.example.uchiaapp.LoginActivity
import com.example.uchiaapp.MainActivity
import com.example.uchiaapp.R
import com.example.uchiaapp.SnowFallView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A null String extra reads back as null, the same as opening with no origin.
     */
    private fun open(from: String?): InfoActivity = Robolectric.buildActivity(
        InfoActivity::class.java, Intent(app, InfoActivity::class.java).putExtra("from", from)
    ).setup().get()

    /**
     * Robolectric removes the intent it returns, so a second call gives the next intent started.
     */
    private fun startedBy(activity: InfoActivity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun showsVersionDevelopersPolicyAndLoginCard() {
        // Frames run only as the clock moves on, so the pulse can be seen
        ShadowChoreographer.setPaused(true)
        val activity = open(null)
        // The login card pulses while not logged in, and is hidden once logged in
        val card = activity.findViewById<View>(R.id.cardLogin)
        assertEquals(View.VISIBLE, card.visibility)
        // Before any frame runs, the card sits at 0.7, the low end of its pulse.
        assertEquals(0.7f, card.alpha)
        // Its first frame sets its start; 400 ms later it is half way from 0.7 to 1
        repeat(2) { ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS) }
        // Half way from 0.7 to 1 is 0.7 + 0.3 / 2 = 0.85.
        assertEquals(0.85f, card.alpha, 0.01f)
        assertEquals(app.getString(R.string.app_version), activity.findViewById<TextView>(R.id.txtVersion).text)
        val developers = activity.findViewById<RecyclerView>(R.id.rvDevelopers)
        // Only rows the RecyclerView has laid out are read; exactly one is expected.
        assertEquals(listOf("NGUYEN VAN A"), (0 until developers.childCount).map {
            (developers.getChildAt(it) as TextView).text.toString()
        })

        val policy = activity.findViewById<TextView>(R.id.txtPolicy).text as Spanned
        val headings = listOf(
            "1. Thu thập dữ liệu", "2. Sử dụng dữ liệu", "3. Trách nhiệm người dùng",
            "4. Hành vi bị cấm", "5. Đình chỉ tài khoản", "6. Đồng ý chính sách"
        )
        // The checks take the spans in the order getSpans returns them, which must follow the
        // headings.
        val colors = policy.getSpans(0, policy.length, ForegroundColorSpan::class.java)
        val styles = policy.getSpans(0, policy.length, StyleSpan::class.java)
        // Each span must cover exactly one heading's text, no more.
        assertEquals(headings, colors.map { policy.subSequence(policy.getSpanStart(it), policy.getSpanEnd(it)).toString() })
        assertEquals(headings, styles.map { policy.subSequence(policy.getSpanStart(it), policy.getSpanEnd(it)).toString() })
        // Heading n must use policy_color_n.
        assertEquals(
            listOf(R.color.policy_color_1, R.color.policy_color_2, R.color.policy_color_3,
                R.color.policy_color_4, R.color.policy_color_5, R.color.policy_color_6).map { app.getColor(it) },
            colors.map { it.foregroundColor }
        )
        assertTrue(styles.all { it.style == Typeface.BOLD_ITALIC })

        SessionManager.setLoggedIn(app)
        // The flag is read when an activity is created, so a fresh InfoActivity hides the card.
        assertEquals(View.GONE, open(null).findViewById<View>(R.id.cardLogin).visibility)
    }

    @Test
    fun snowFallDrawsAndMovesItsFlakes() {
        // The view with id leafRainView must be a SnowFallView.
        val snow = open(null).findViewById<SnowFallView>(R.id.leafRainView)
        // Each draw runs onDraw once and moves the flakes one frame. The slowest flake needs at
        // most 500 frames to cross, so in 600 frames every flake wraps at least once.
        val frames = (1..600).map {
            val flakes = mutableListOf<Float>()
            // This canvas draws nothing and records only each circle's y.
            snow.draw(object : Canvas() {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                    flakes += cy
                }
            })
            flakes
        }
        // Every frame must show 10 flakes, all within the view's height.
        assertTrue(frames.all { it.size == 10 && it.all { y -> y in 0f..snow.height.toFloat() } })
        // Each flake moves down every frame, or starts again at the top once it leaves the bottom
        val steps = frames.zipWithNext().flatMap { (before, after) -> before.zip(after) }
        // A flake either moves down or has just been reset to the top.
        assertTrue(steps.all { (before, after) -> after > before || after == 0f })
        // At least one reset must be seen.
        assertTrue(steps.any { (before, after) -> after == 0f && before > 0f })
    }

    @Test
    fun joinAndContactOpenTheirAddresses() {
        val activity = open(null)
        activity.findViewById<View>(R.id.btnJoin).performClick()
        val join = startedBy(activity)
        activity.findViewById<View>(R.id.btnContact).performClick()
        val contact = startedBy(activity)
        // Both buttons must open their page with a view intent.
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), listOf(join.action, contact.action))
        assertEquals("https://www.facebook.com/example.page", join.dataString)
        assertEquals("https://www.facebook.com/example.developer", contact.dataString)
    }

    @Test
    fun navigateAndBackGoToLoginFromLoginElseToMain() {
        // From login both ways lead back to LoginActivity, otherwise to MainActivity.
        for ((from, target) in listOf("login" to LoginActivity::class.java, null to MainActivity::class.java)) {
            // Click and back each use their own activity, since each one finishes it.
            val clicked = open(from)
            clicked.findViewById<View>(R.id.btnNavigate).performClick()
            val backed = open(from)
            backed.onBackPressedDispatcher.onBackPressed()
            for (activity in listOf(clicked, backed)) {
                assertEquals(target.name, startedBy(activity).component?.className)
                assertTrue(activity.isFinishing)
            }
        }
        // From login while logged in: straight on to MainActivity
        SessionManager.setLoggedIn(app)
        // While logged in and opened from login, the activity moves on to MainActivity during
        // setup, without a click.
        val activity = open("login")
        assertEquals(MainActivity::class.java.name, startedBy(activity).component?.className)
        assertTrue(activity.isFinishing)
    }
}
