// Stand-in for the game's API server, a plain HttpServer on 127.0.0.1 (a free port):
// GET /environment answers the environment document for the socket URL, socket variables and
// content named in its query, with this server as the API.
package gameapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

class GameApiServer : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/environment") { exchange ->
            val query = query(exchange)
            val socketUrl = query["socketUrl"]
            if (socketUrl == null) {
                reply(exchange, 400, JSONObject().put("error", "socketUrl missing"))
            } else {
                reply(exchange, 200, JSONObject()
                    .put("apiUrl", url)
                    .put("socketUrl", socketUrl)
                    .put("socketVariables", query["socketVariables"] ?: "")
                    .put("content", JSONArray(query["content"].orEmpty().split(",").filter { it.isNotEmpty() })))
            }
        }
        server.start()
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun reply(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
