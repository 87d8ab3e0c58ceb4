/*
 * Shows an info screen with falling leaves, the app version, a developer list, a colour-styled
 * policy text and link buttons, then sends the user onward. onCreate reads the "from" extra and
 * the login state first. If the user came from login and is already logged in, it jumps straight
 * to MainActivity before any other view is set up. The alphaAnimator field holds the login card's
 * pulse so that onDestroy can cancel it. The navigate button and system Back both go through
 * navigateOnward, so they always lead to the same next screen.
 */
package com.example.uchiaapp.info

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.uchiaapp.LoginActivity
import com.example.uchiaapp.MainActivity
import com.example.uchiaapp.R
import com.example.uchiaapp.SnowFallView
import com.google.android.material.button.MaterialButton
import app.license.Developer
import app.license.DeveloperAdapter
import app.license.SessionManager

class InfoActivity : AppCompatActivity() {
    private lateinit var leafRainView: SnowFallView
    /**
     * Set only by startPulse, and stays null when the login card is hidden, so the later cancel
     * calls do nothing in that case.
     */
    private var alphaAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        // === Hiệu ứng lá rơi ===
        leafRainView = findViewById(R.id.leafRainView)
        leafRainView.startFalling(10)

        // === Lấy tham số từ Intent ===
        val fromActivity = intent.getStringExtra("from") ?: ""
        // Kiểm tra trạng thái đăng nhập
        val isLoggedIn = SessionManager.isLoggedIn(this)

        // === Điều hướng ===
        // Nếu đến từ Login VÀ đã đăng nhập rồi -> Vào thẳng MainActivity
        if (fromActivity == "login" && isLoggedIn) {
            // Only the pair "login" plus an active session skips the info screen. finish removes
            // this activity, so Back cannot return to a screen that was never built.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        // Nếu không phải trường hợp trên, tiếp tục hiển thị Info bình thường
        val txtVersion = findViewById<TextView>(R.id.txtVersion)
        val rvDevelopers = findViewById<RecyclerView>(R.id.rvDevelopers)
        val txtPolicy = findViewById<TextView>(R.id.txtPolicy)
        val btnJoin = findViewById<MaterialButton>(R.id.btnJoin)
        val btnNavigate = findViewById<MaterialButton>(R.id.btnNavigate)
        val cardLogin = findViewById<CardView>(R.id.cardLogin)

        // === Logic hiển thị thẻ Đăng nhập ===
        if (!isLoggedIn) {
            // Shown only to logged-out users, and the card pulses to draw attention.
            cardLogin.visibility = View.VISIBLE
            startPulse(cardLogin)
        } else {
            cardLogin.visibility = View.GONE
            alphaAnimator?.cancel()
        }

        txtVersion.text = getString(R.string.app_version)

        val developerList = getDevelopers()
        rvDevelopers?.layoutManager = LinearLayoutManager(this)
        rvDevelopers?.adapter = DeveloperAdapter(developerList)

        val policyText = SpannableString(
            """
            1. Thu thập dữ liệu: Ứng dụng chỉ sử dụng thông tin cần thiết để xác thực (Key).
            2. Sử dụng dữ liệu: Không thu thập dữ liệu cá nhân ngoài phạm vi cần thiết cho bảo mật và tính năng.
            3. Trách nhiệm người dùng: Người dùng chịu trách nhiệm khi chia sẻ key/thiết bị.
            4. Hành vi bị cấm: Cấm mọi hành vi gian lận, bán lại trái phép, hoặc gây hại đến cộng đồng.
            5. Đình chỉ tài khoản: Khi phát hiện vi phạm, chúng tôi có quyền đình chỉ hoặc vô hiệu hóa key.
            6. Đồng ý chính sách: Sử dụng ứng dụng đồng nghĩa bạn đã đọc và đồng ý với chính sách này.
            """.trimIndent()
        )

        val lines =
            policyText.split("\n")
        // Character offset where the current line begins inside the whole policyText, so per-line
        // colon positions can be turned into whole-text span ranges.
        var start = 0
        val colors = listOf(
            R.color.policy_color_1, R.color.policy_color_2, R.color.policy_color_3,
            R.color.policy_color_4, R.color.policy_color_5, R.color.policy_color_6,
            R.color.policy_color_7, R.color.policy_color_8, R.color.policy_color_9,
            R.color.policy_color_10, R.color.policy_color_11, R.color.policy_color_12,
            R.color.policy_color_13, R.color.policy_color_14, R.color.policy_color_15
        )

        // Tô màu và in đậm nghiêng phần tiêu đề (trước dấu ":") của mỗi dòng
        lines.forEachIndexed { index, line ->
            val colonIndex = line.indexOf(":")
            // A line without a colon gets no styling but still moves start forward.
            if (colonIndex != -1) {
                // Colours cycle by line index. With 6 lines and 15 colours, only policy_color_1 to
                // policy_color_6 are used. The modulo keeps the index in range if there are more
                // than 15 lines.
                val color = colors[index % colors.size]
                policyText.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(this, color)
                    ), start,
                    start + colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                policyText.setSpan(
                    StyleSpan(Typeface.BOLD_ITALIC), start,
                    start + colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // The +1 accounts for the "\n" that split dropped. Without it, every later span would
            // shift one character left for each earlier line.
            start += line.length + 1
        }


        txtPolicy.text = policyText

        // === Sự kiện nút ===
        btnJoin.setOnClickListener { openFacebook() }
        // Opens the URL of the first entry from getDevelopers, so the order of that list decides
        // which link this button uses.
        findViewById<MaterialButton>(R.id.btnContact)?.setOnClickListener {
            openFirstLink(
                developerList
            )
        }

        // === Xử lý nút Bỏ qua / Tiếp tục ===
        btnNavigate?.setOnClickListener {
            onNavigateClick(
                fromActivity
            )
        }

        // Xử lý Back
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateOnward(fromActivity)
            }
        })
    }

    private fun getDevelopers(): List<Developer> {
        // This is the only entry, so the Contact button opens this URL.
        return listOf(Developer("NGUYEN VAN A", "https://www.facebook.com/example.developer"))
    }

    /**
     * Logic điều hướng dùng chung cho cả nút "OK" và nút "Back" của hệ thống.
     */
    private fun navigateOnward(from: String?) {
        // Reaching here with "login" means the user is not logged in, because the logged-in case
        // already left in onCreate. So the user goes back to LoginActivity, and every other value
        // of from, including null, goes to MainActivity.
        if (from == "login") {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish() // Đóng InfoActivity
    }

    private fun onNavigateClick(from: String?) {
        navigateOnward(from)
    }

    private fun openFirstLink(list: List<Developer>) {
        // An empty list gives a null url, and then no activity is started.
        val url = list.firstOrNull()
            ?.url
        url?.let {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(it))
            )
        }
    }

    private fun openFacebook() {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page"))
        )
    }

    private fun startPulse(view: View) {
        val animator =
            ObjectAnimator.ofFloat(view, "alpha", 0.7f, 1f)
        animator.duration = 800
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
        alphaAnimator = animator
    }

    override fun onDestroy() {
        super.onDestroy()
        // The animator repeats forever, so it has to be stopped here when the activity is
        // destroyed.
        alphaAnimator?.cancel()
    }
}
