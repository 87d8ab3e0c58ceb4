/*
 * Checks a license key against a remote server with one HTTP GET and maps its one-line text reply
 * to a LicenseResult. checkLicense uses the device's Android ID as hwid, URL-encodes key, hwid and
 * app id into a query string appended to serverUrl, and runs the blocking request on the IO
 * dispatcher. Only 2xx replies are matched against status words; other codes give a generic server
 * error. serverUrl is mutable shared state read at each call.
 */
package app.license

import android.content.Context
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LicenseClient: giao tiếp với server kkk.php
 */
object LicenseClient {

    // Địa chỉ server kkk.php (một thiết lập: test và bản chạy thử trỏ nó vào stand-in trong stubs/)
    var serverUrl = "https://license.example/kkk.php"

    // ──────────────────────────────────────────────────────────────────────
    // URL-encode tiện ích
    // ──────────────────────────────────────────────────────────────────────
    private fun encodeParam(value: String): String {
        // Form encoding: "a b&c" becomes "a+b%26c", so values cannot break the query string.
        return java.net.URLEncoder.encode(value, "UTF-8")
    }

    // ──────────────────────────────────────────────────────────────────────
    // Lấy HWID từ Android
    // ──────────────────────────────────────────────────────────────────────
    fun getAndroidId(context: Context): String {
        // Falls back to "unknown" when the ANDROID_ID lookup returns null.
        return Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ANDROID_ID
        ) ?: "unknown"
    }

    // ──────────────────────────────────────────────────────────────────────
    // Kiểm tra License Key với server (gọi từ coroutine)
    // ──────────────────────────────────────────────────────────────────────
    suspend fun checkLicense(context: Context, inputKey: String): LicenseResult =
        withContext(Dispatchers.IO) {
            // Any exception below, from URL parsing, connecting or reading, lands in the catch and
            // yields a failure with an empty message.
            try {
                val hwid = getAndroidId(context)
                val appIdToSend = "YOUR_APP_ID"

                val urlParams = "key=${encodeParam(inputKey)}" +
                        "&hwid=${encodeParam(hwid)}" +
                        "&appid=${encodeParam(appIdToSend)}"

                val fullUrl = "$serverUrl?$urlParams"

                val connection = URL(fullUrl).openConnection() as HttpURLConnection

                connection.requestMethod = "GET"
                // Both limits are 10 s; exceeding either throws and ends in the catch.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.setRequestProperty("User-Agent", "KeyClient/1.0")

                // Reading responseCode sends the request and waits for the status line.
                val responseCode = connection.responseCode
                // The body is read only on 2xx and trimmed, so trailing newlines do not break the
                // exact matches below.
                val response = if (responseCode in 200..299) connection.inputStream.bufferedReader().use { it.readText() }.trim() else ""
                connection.disconnect()

                if (responseCode in 200..299) {
                    when {
                        // Prefix checks come first; the remaining statuses must equal the whole
                        // trimmed body.
                        response.startsWith("VALID") -> {
                            val parts = response.split(*charArrayOf())
                            LicenseResult(true, "Xác thực thành công!", parts.getOrElse(1) { "" })
                        }
                        response.startsWith("BANNED") -> {
                            val parts = response.split(*charArrayOf())
                            LicenseResult(false, "", banReason = parts.getOrNull(1))
                        }
                        response == "INVALID_APPID" -> LicenseResult(false, "App ID không hợp lệ hoặc không hoạt động.")
                        // These statuses return no message text.
                        response == "APP_MAINTENANCE" -> LicenseResult(false, "")
                        response == "INVALID_KEY" -> LicenseResult(false, "")
                        response == "INACTIVE_KEY" -> LicenseResult(false, "")
                        response == "EXPIRED" -> LicenseResult(false, "")
                        response == "MAX_DEVICES_REACHED" -> LicenseResult(false, "")
                        else -> LicenseResult(false, "Phản hồi không mong muốn từ server")
                    }
                } else {
                    LicenseResult(false, message = "Lỗi từ server")
                }

            } catch (e: Exception) {
                LicenseResult(false, message = "")
            }
        }
}
