// Stand-in for the game's API server, a plain HttpServer on 127.0.0.1 (a free port):
// GET /environment answers the environment document for the socket URL, socket variables and
// content named in its query, with this server as the API. The purchase endpoints keep the
// transactions they initiated and judge a receipt from its content: POST /purchase/initiate opens a
// transaction; POST /purchase/validate answers 200 when the receipt's purchase names an open
// transaction (which is then processed), 400 alreadyProcessed for a processed one, 400 notFound
// otherwise; POST /purchase/log keeps the purchase log lines.
package gameapi

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID

class GameApiServer : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** Initiated transactions by id (each one's form fields), and the ids of the processed ones. */
    val transactions = mutableMapOf<String, JSONObject>()
    val processed = mutableSetOf<String>()
    val purchaseLog = mutableListOf<Map<String, String>>()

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
        server.createContext("/purchase/initiate") { exchange ->
            val transaction = JSONObject(fields(body(exchange))).put("transactionId", UUID.randomUUID().toString())
            transactions[transaction.getString("transactionId")] = transaction
            reply(exchange, 200, transaction)
        }
        server.createContext("/purchase/validate") { exchange ->
            val request = JSONObject(body(exchange))
            val transactionId = request.getString("transactionId")
            val data = JSONObject(request.getString("receipt")).getString("data")
            val purchase = JSONObject(String(Base64.getDecoder().decode(data)))
            when {
                transactionId in processed -> reply(exchange, 400, JSONObject().put("code", "alreadyProcessed"))
                transactionId in transactions && purchase.optString("obfuscatedAccountId") == transactionId -> {
                    processed.add(transactionId)
                    reply(exchange, 200, transactions.getValue(transactionId))
                }
                else -> reply(exchange, 400, JSONObject().put("code", "notFound"))
            }
        }
        server.createContext("/purchase/log") { exchange ->
            purchaseLog.add(fields(body(exchange)))
            reply(exchange, 200, JSONObject())
        }
        server.start()
    }

    private fun query(exchange: HttpExchange): Map<String, String> = fields(exchange.requestURI.rawQuery.orEmpty())

    private fun body(exchange: HttpExchange) = exchange.requestBody.readBytes().decodeToString()

    private fun fields(form: String): Map<String, String> =
        form.split("&").filter { "=" in it }.associate {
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
