/*
 * Tests LicenseClient against a real HttpServer on the loopback address. check starts a server
 * that records the raw query and answers with the given status and body, points
 * LicenseClient.serverUrl at it and stops it afterwards. serverUrl keeps its last value between
 * calls.
 */
package app.license

import android.provider.Settings
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private var query = ""

    // checkLicense against a server on 127.0.0.1 that answers status and body
    private fun check(status: Int, body: String): LicenseResult {
        // Port 0 lets the system pick a free port, read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/kkk.php") { exchange ->
            query = exchange.requestURI.rawQuery
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            LicenseClient.serverUrl = "http://127.0.0.1:${server.address.port}/kkk.php"
            // The key "a b&c" tests the encoding: the space becomes + and & becomes %26.
            return runBlocking { LicenseClient.checkLicense(context, "a b&c") }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun sendsKeyHwidAndAppIdUrlEncoded() {
        check(200, "INVALID_KEY")
        // With no ANDROID_ID set, hwid is sent as "unknown".
        assertEquals("key=a+b%26c&hwid=unknown&appid=YOUR_APP_ID", query)

        // An ANDROID_ID with a slash and a space must arrive encoded as %2F and +.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "id/1 2")
        check(200, "INVALID_KEY")
        assertEquals("key=a+b%26c&hwid=id%2F1+2&appid=YOUR_APP_ID", query)
    }

    @Test
    fun turnsEachAnswerIntoItsResult() {
        // BANNED gives a refusal with an empty message.
        assertEquals(LicenseResult(false, ""), check(200, "BANNED"))
        assertEquals(LicenseResult(false, "App ID không hợp lệ hoặc không hoạt động."), check(200, "INVALID_APPID"))
        assertEquals(LicenseResult(false, "Phản hồi không mong muốn từ server"), check(200, "HELLO"))
        // A non-200 status is an error even when the body reads VALID.
        assertEquals(LicenseResult(false, "Lỗi từ server"), check(500, "VALID"))

        // The server is started and stopped at once, so its port refuses connections; the failure
        // gives a refusal with an empty message.
        val closed = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start(); stop(0) }
        LicenseClient.serverUrl = "http://127.0.0.1:${closed.address.port}/kkk.php"
        assertEquals(LicenseResult(false, ""), runBlocking { LicenseClient.checkLicense(context, "k") })
    }
}
