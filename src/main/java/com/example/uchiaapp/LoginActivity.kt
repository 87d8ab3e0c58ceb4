/*
 * Login screen. The typed key goes to LicenseClient.checkLicense in a coroutine. A valid result
 * stores the login flag and opens MainActivity, while any other result shows its message. The info
 * button opens InfoActivity, tagged with "from" = "login" so that screen knows where it came from.
 */
package com.example.uchiaapp

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.license.LicenseClient
import app.license.SessionManager
import com.example.uchiaapp.info.InfoActivity
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val edtKey = findViewById<EditText>(R.id.edtKey)
        val txtMessage = findViewById<TextView>(R.id.txtMessage)

        // === Đăng nhập bằng License Key ===
        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener {
            // lifecycleScope ties the check to this activity, so it is cancelled if the activity
            // is destroyed before the answer.
            lifecycleScope.launch {
                // The key is sent exactly as typed, empty or with spaces.
                val result = LicenseClient.checkLicense(this@LoginActivity, edtKey.text.toString())
                if (result.isValid) {
                    SessionManager.setLoggedIn(this@LoginActivity)
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    // Finishing drops login from the back stack, so back from MainActivity does
                    // not return here.
                    finish()
                } else {
                    // Some refusals carry an empty message, which clears the text.
                    txtMessage.text = result.message
                }
            }
        }

        // === Mở màn hình Info ===
        findViewById<MaterialButton>(R.id.btnInfo).setOnClickListener {
            startActivity(Intent(this, InfoActivity::class.java).putExtra("from", "login"))
        }
    }
}
