// Stand-in for the ads SDK's servers (mediation init, ad requests, VAST and media hosting,
// tracking): a plain HttpServer on 127.0.0.1. Init answers by the API key of the Authorization
// header (a registered key gets its config, any other 401); an ad request for a registered unit
// gets the URL of that unit's VAST file (an unknown unit: 204); files of the given folder are
// served under /vast/ and /media/ with "{{server}}" replaced by the server's URL; every request
// under /track/ is recorded.
package adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Port 0 lets the system pick a free port, which url reads back from the bound address; text
 * served under /vast/ has {{server}} replaced by that url, so links written that way reach this
 * server. HttpServer routes by the longest matching path, so /vast/ad reaches the ad handler, not
 * the file handler.
 */
class AdServer(private val folder: File) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val configs = ConcurrentHashMap<String, String>()
    private val units = ConcurrentHashMap<String, String>()

    /** Requests under /track/, as path and query. */
    val hits = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/mediation-adapter/init") { ex ->
            val config = configs[apiKey(ex)]
            if (config == null) reply(ex, 401, "Unknown API key") else reply(ex, 200, config)
        }
        server.createContext("/vast/ad") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val file = units[JSONObject(body).optString("ad_unit_id")]
            when {
                configs[apiKey(ex)] == null -> reply(ex, 401, "Unknown API key")
                file == null -> reply(ex, 204, null as String?)
                else -> reply(ex, 200, JSONObject().put("ad_request_id", UUID.randomUUID().toString()).put("vast_url", "$url/vast/$file").toString())
            }
        }
        server.createContext("/vast/") { ex -> serve(ex, ex.requestURI.path.removePrefix("/vast/"), true) }
        server.createContext("/media/") { ex -> serve(ex, ex.requestURI.path.removePrefix("/media/"), false) }
        server.createContext("/track/") { ex ->
            hits += ex.requestURI.rawPath + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
            reply(ex, 200, "")
        }
    }

    /** The init request with [apiKey] answers [config] (a JSON object). */
    fun addApiKey(apiKey: String, config: String) = apply { configs[apiKey] = config }

    /** Ad requests for [adUnitId] get the URL of [vastFile] of the folder. */
    fun addAdUnit(adUnitId: String, vastFile: String) = apply { units[adUnitId] = vastFile }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun apiKey(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    private fun serve(ex: HttpExchange, name: String, isText: Boolean) {
        val file = File(folder, name)
        when {
            !file.isFile -> reply(ex, 404, "Not found: $name")
            isText -> reply(ex, 200, file.readText().replace("{{server}}", url))
            else -> reply(ex, 200, file.readBytes())
        }
    }

    private fun reply(ex: HttpExchange, code: Int, body: String?) = reply(ex, code, body?.toByteArray())

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray?) {
        ex.sendResponseHeaders(code, if (body == null || code == 204) -1 else body.size.toLong())
        if (body != null && code != 204) ex.responseBody.use { it.write(body) } else ex.close()
    }
}
