/*
 * Sends span batches through OkHttp to the spans track URL built from the endpoint, encoded as
 * UTF-8 plain text.
 */
package telvelix

import com.datadog.android.core.internal.net.DataOkHttpUploaderV2
import com.datadog.android.core.internal.utils.sdkLogger
import okhttp3.Call

/**
 * Declared open, so callers may subclass it.
 */
open class SpanDataUploader(
    endpoint: String,
    clientToken: String,
    source: String,
    sdkVersion: String,
    callFactory: Call.Factory
) : DataOkHttpUploaderV2(
    DataOkHttpUploaderV2.buildUrl(endpoint, DataOkHttpUploaderV2.TrackType.SPANS),
    clientToken,
    source,
    sdkVersion,
    callFactory,
    "text/plain;charset=UTF-8",
    sdkLogger
)
