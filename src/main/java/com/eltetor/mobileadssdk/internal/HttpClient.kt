/*
 * Sends HTTP requests through HttpURLConnection inside a coroutine timeout and wraps each outcome
 * in an HttpResult of code, message, value and details. Calls flow makePostRequest → sendRequest →
 * makeByteArrayRequest, and each outer layer converts the raw bytes: first into a String, then
 * through the caller's transform. The shared authToken is read whenever a request carries a body,
 * so it must be set before such calls. Any exception, including a timeout, is turned into a result
 * with code -1 rather than thrown.
 */
package com.eltetor.mobileadssdk.internal

import app.logging.SdkLogger
import app.vast.AdRequestConfig
import app.vast.HttpMethodNames
import app.vast.NetworkUtils
import app.vast.HttpResult
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.withTimeout

internal object HttpClient {

    /**
     * Token sent as the Bearer authorization of requests that have a body
     */
    internal var authToken: String? = null

    /**
     * Always uses method code 2. The transform runs only on a non-null body, and if it throws, the
     * value becomes null while code, message and details are kept.
     */
    suspend fun <T, R> makePostRequest(
        url: String,
        body: T,
        transform: (String) -> R
    ): HttpResult<R?> = sendRequest(url, 2, body).run {
        HttpResult(
            code = code,
            message = message,
            value = value?.run {
                runCatching {
                    transform(this)
                }.getOrDefault(null)
            },
            details = details
        )
    }

    suspend fun sendRequest(url: String, method: Int, body: Any?): HttpResult<String?> =
        makeByteArrayRequest(url, method, body).let {
            // The String(ByteArray) conversion decodes the bytes as UTF-8.
            HttpResult(
                code = it.code,
                message = it.message,
                value = it.value?.let(::String),
                details = it.details
            )
        }

    /**
     * Everything runs under maxTimeout. When it expires, the thrown timeout exception is an
     * Exception, so the catch below returns code -1 with its message.
     */
    suspend fun makeByteArrayRequest(
        url: String,
        method: Int,
        body: Any?
    ): HttpResult<ByteArray?> = try {
        withTimeout(AdRequestConfig.maxTimeout.toLong()) {
            val startTime = System.currentTimeMillis()
            // A malformed percent escape such as "%zz" fails decoding. The exception thrown here
            // ends up as the -1 result's message.
            if (isImproperlyEncodedUrl(url)) {
                throw IllegalArgumentException(ErrorMessage.IMPROPERLY_ENCODED_URL.format(url))
            }

            val connection = (
                runCatching {
                    URI(url)
                }.getOrNull() ?: URL(url).run {
                    URI(protocol, userInfo, host, port, path, query, ref)
                }
                ).let {
                URL(it.toString())
            }.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = AdRequestConfig.loadTimeout
                readTimeout = AdRequestConfig.readTimeout
                requestMethod = HttpMethodNames.nameOf(method)

                // Method code 2 is POST
                doOutput = (method == 2)
                // This inner timeout bounds header setup, the body write and request logging.
                withTimeout(AdRequestConfig.loadTimeout.toLong()) {
                    val headers = mutableMapOf(
                        "User-Agent" to NetworkUtils.userAgent
                    )
                    // Any non-null body is sent as its toString() and labelled JSON.
                    // Content-Length counts UTF-8 bytes, not characters: "é" is 1 character but 2
                    // bytes.
                    val requestData = body?.let { body.toString() }
                    if (requestData != null) {
                        headers.putAll(
                            mapOf(
                                "Content-Length" to requestData.toByteArray(Charsets.UTF_8).size.toString(),
                                "Content-Type" to "application/json",
                                "Authorization" to "Bearer $authToken",
                                "Accept" to "*/*"
                            )
                        )
                    }

                    // Headers must be set before outputStream is first touched, because that opens
                    // the connection and later setRequestProperty calls throw
                    // IllegalStateException.
                    headers.forEach {
                        connection.setRequestProperty(it.key, it.value)
                    }
                    requestData?.let {
                        connection.outputStream.bufferedWriter(Charsets.UTF_8).use {
                            it.write(requestData)
                            it.flush()
                        }
                    }

                    val url = connection.url.toString()
                    if (method == 2) {
                        SdkLogger.debug("BMAS:HTTP", "--> POST $url")
                        headers.forEach {
                            // The bearer token is kept out of the log
                            val value = if (it.key == "Authorization") "Bearer ***" else it.value
                            SdkLogger.debug("BMAS:HTTP", "- ${it.key}: $value")
                        }
                        requestData?.let {
                            SdkLogger.debug("BMAS:HTTP", it)
                            with(it.toByteArray(Charsets.UTF_8)) {
                                SdkLogger.debug("BMAS:HTTP", "--> END POST ($size-byte body)")
                            }
                        }
                    } else {
                        SdkLogger.debug("BMAS:HTTP", "--> GET $url")
                    }
                }
            }

            var body: ByteArray? = null
            var message: String? = null
            // Reading the status first makes errorStream hold the body of a 4xx or 5xx answer.
            connection.responseCode
            // For an error status, the error text goes to message, which becomes the result's
            // details, and the value stays null. Otherwise the whole input stream is read into
            // body.
            connection.errorStream?.let {
                message = it.bufferedReader().use { bufferedReader -> bufferedReader.readText() }
                body = null
            } ?: run { body = connection.inputStream.readBytes() }
            logResponse(connection, startTime, body, message)
            // Arguments are positional: status code, status message, value, details.
            HttpResult(
                connection.responseCode,
                connection.responseMessage,
                body,
                message
            )
        }
    } catch (e: Exception) {
        HttpResult(-1, e.message ?: "", null, null)
    }


    /**
     * The elapsed time counts from startTime, so it includes the URL check and the body write.
     */
    private inline fun logResponse(
        connection: HttpURLConnection,
        startTime: Long,
        body: ByteArray?,
        message: String?
    ) {
        val tag = "BMAS:HTTP"
        SdkLogger.debug(
            tag,
            "<-- ${connection.responseCode} ${connection.responseMessage} ${connection.url} (${System.currentTimeMillis() - startTime}ms)"
        )
        // HttpURLConnection reports the status line under a null key, so it logs as "- null: ...".
        connection.headerFields.forEach {
            SdkLogger.verbose(tag, "- ${it.key}: ${it.value.joinToString(";")}")
        }
        // Body bytes take precedence; the error text is used only when there is no body.
        val messageString = run {
            body?.let {
                it.toString(Charsets.UTF_8)
            } ?: message.orEmpty()
        }
        if (messageString.isNotEmpty() && SdkLogger.getMinLevel() == 2) {
            SdkLogger.verbose(tag, messageString)
        }
        if (SdkLogger.getMinLevel() == 2 && (connection.headerFields.isNotEmpty() || messageString.isNotEmpty())) {
            // A 10-byte body logs "(10-byte body)". With neither body nor message, size is null
            // and the suffix is empty.
            val size = body?.size ?: message?.toByteArray(Charsets.UTF_8)?.size
            SdkLogger.debug(tag, "<-- END HTTP ${size?.let { "($it-byte body)" }.orEmpty()}")
        }
    }


    /**
     * The SDK's server URLs are fixed; the system property `bmas.server` (e.g.
     * "http://127.0.0.1:8080") points them at another host, keeping their path.
     */
    fun serverUrl(url: String): String =
        System.getProperty("bmas.server")?.let { it.trimEnd('/') + URI(url).rawPath } ?: url

    // Returns true when the url cannot be URL-decoded
    private fun isImproperlyEncodedUrl(url: String): Boolean {
        // Only malformed or truncated % escapes make decoding fail; a '+' simply decodes to a
        // space.
        return runCatching {
            URLDecoder.decode(url, "UTF-8")
        }.isFailure.also { isFailed ->
            if (isFailed) {
                SdkLogger.debug("BMAS", ErrorMessage.IMPROPERLY_ENCODED_URL.format(url))
            }
        }
    }

}
