// Stand-in for the log service's (Datadog) batch uploader: posts a batch to the intake URL of its
// track through the given call factory and returns the HTTP status code.
package com.datadog.android.core.internal.net

import com.datadog.android.log.Logger
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** An uploader of batches. */
interface DataUploader {
    fun upload(data: ByteArray): Int
}

open class DataOkHttpUploaderV2(
    private val url: String,
    private val clientToken: String,
    private val source: String,
    private val sdkVersion: String,
    private val callFactory: Call.Factory,
    private val contentType: String,
    private val internalLogger: Logger,
) : DataUploader {

    enum class TrackType(val path: String) { SPANS("spans"), RUM("rum") }

    companion object {
        fun buildUrl(endpoint: String, trackType: TrackType) = "$endpoint/api/v2/${trackType.path}"
    }

    override fun upload(data: ByteArray): Int {
        val request = Request.Builder().url(url)
            .header("DD-API-KEY", clientToken)
            .header("DD-EVP-ORIGIN", source)
            .header("DD-EVP-ORIGIN-VERSION", sdkVersion)
            .post(data.toRequestBody(contentType.toMediaType()))
            .build()
        // A failing call throws out of upload here, and the raw status code is returned; the SDK's
        // uploader returns an upload status instead.
        val code = callFactory.newCall(request).execute().use { it.code }
        internalLogger.log(android.util.Log.DEBUG, "Batch sent to $url: $code")
        return code
    }
}
