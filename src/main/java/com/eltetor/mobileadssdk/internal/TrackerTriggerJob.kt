/*
 * Builds a tracking URL from a VAST tracking event and the ad's request details, then sends it
 * with HttpClient.
 */
package com.eltetor.mobileadssdk.internal

import android.graphics.Point
import app.vast.AdRequestParams
import app.vast.TrackingEvent
import java.net.URLEncoder

/**
 * Given all the VAST requirements it builds the URL and fires it
 */
internal suspend fun trackerTrigger(
    tracker: TrackingEvent,
    vastTag: String?,
    os: String?,
    width: Int?,
    metadataTag: String?,
    autoMuted: Boolean?,
    autoPlayOnWifi: Boolean?,
    skippable: Boolean?,
    height: Int?,
    duration: Int?,
    vastVer: Int,
    errorCode: VastErrorCode?,
    deviceSize: Point?
) {
    val params = AdRequestParams(
            tracker.content,
            vastTag,
            os,
            width,
            metadataTag,
            autoMuted,
            autoPlayOnWifi,
            skippable,
            height,
            duration,
            vastVer,
            errorCode,
            deviceSize
    )

    val url = params.url
    // Values are URL-encoded in place before substitution, so spaces or ampersands inside a value
    // cannot break the URL.
    params.params.forEach { (e, v) ->
        params.params[e] = URLEncoder.encode(v, "UTF-8")
    }
    // Each "[NAME]" placeholder is replaced by the value whose key has that name. For example, a
    // key named X with value 320 turns "?w=[X]" into "?w=320". Null values become empty, and
    // placeholders with no matching entry stay as they are.
    val trafficUrl = params.params.entries.fold(url) { url, (e, v) ->
        url.replace("[${e.name}]", v.orEmpty())
    }

    HttpClient.sendRequest(trafficUrl, 1, null)
}
