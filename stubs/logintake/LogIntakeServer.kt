// Stand-in for the log service's (Datadog) intake server: a local HTTP server on 127.0.0.1 that
// keeps each batch posted to it and answers 202, or 400 for an empty batch.
package logintake

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class LogIntakeServer : AutoCloseable {
    data class Batch(val path: String, val contentType: String?, val apiKey: String?, val body: String)

    val batches = java.util.concurrent.CopyOnWriteArrayList<Batch>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = exchange.requestHeaders
            batches += Batch(
                exchange.requestURI.path, headers.getFirst("Content-Type"), headers.getFirst("DD-API-KEY"), body
            )
            exchange.sendResponseHeaders(if (body.isEmpty()) 400 else 202, -1)
            exchange.close()
        }
        start()
    }

    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
