// Stand-in for the licence server (kkk.php), which nobody here can reach: a small HTTP server on
// 127.0.0.1, on a free port, that always refuses and issues no keys. It answers INVALID_APPID for an
// appid other than the one it was started with, else INVALID_KEY.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class LicenseServerStub(private val appId: String) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/kkk.php"

    init {
        server.createContext("/kkk.php") { exchange ->
            val appIdSent = exchange.requestURI.rawQuery.orEmpty().split("&")
                .firstOrNull { it.startsWith("appid=") }?.let { URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val body = (if (appIdSent == appId) "INVALID_KEY" else "INVALID_APPID").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
