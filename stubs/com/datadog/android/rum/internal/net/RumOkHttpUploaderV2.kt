// Stand-in for the log service's (Datadog) RUM batch uploader: the batch uploader on the RUM track.
package com.datadog.android.rum.internal.net

import com.datadog.android.core.internal.net.DataOkHttpUploaderV2
import com.datadog.android.core.internal.utils.sdkLogger
import okhttp3.Call

class RumOkHttpUploaderV2(
    endpoint: String,
    clientToken: String,
    source: String,
    sdkVersion: String,
    callFactory: Call.Factory,
) : DataOkHttpUploaderV2(
    buildUrl(endpoint, TrackType.RUM), clientToken, source, sdkVersion, callFactory,
    "text/plain;charset=UTF-8", sdkLogger
)
