/*
 * Builds the set of VAST macro values for one ad request, keyed by VastMacro, for the given url.
 * Fixed defaults are filled in when the map is created. The init block then adds device data and
 * the optional constructor values. A null or "unset" argument leaves its key out of the map rather
 * than storing a placeholder. Pixel measurements are converted to dp before they are stored.
 */
package app.vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.LocationManager
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import com.eltetor.mobileadssdk.internal.VastErrorCode
import com.eltetor.mobileadssdk.internal.VastMacro
import com.eltetor.mobileadssdk.internal.VastResource
import kotlin.random.Random

/**
 * getLastKnownLocation is called without a permission check; if permission is missing, the
 * exception is absorbed by the catch-all around it in init.
 */
@SuppressLint("MissingPermission")
class AdRequestParams(
    val url: String,
    universalAdId: String?,
    adServingId: String?,
    playhead: Int?,
    assetUri: String?,
    isSkippable: Boolean?,
    isFullscreen: Boolean?,
    isMuted: Boolean?,
    playerWidth: Int?,
    playerHeight: Int?,
    reason: Int,
    errorCode: VastErrorCode?,
    clickPos: Point?,
) {
    /**
     * Evaluated once per instance, so each request gets a fresh cache buster and timestamp.
     * MEDIAMIME lists the default media types first, then the JavaScript MIME types, comma-joined.
     */
    val params = mutableMapOf<VastMacro, String?>(
        VastMacro.CACHEBUSTING to generateCacheBuster(),
        VastMacro.TIMESTAMP to TimeUtils.currentTimestamp(),
        VastMacro.APPBUNDLE to EltetorMobileAdsInternal.appBundle,
        VastMacro.PAGEURL to "0",
        VastMacro.OMIDPARTNER to "Examplepartner/2.0.0",
        VastMacro.LIMITADTRACKING to if (EltetorMobileAdsInternal.aaidZero) "1" else "0",
        VastMacro.APIFRAMEWORKS to "2,7",
        VastMacro.CLICKTYPE to "1",
        VastMacro.EXTENSIONS to "AdVerifications",
        VastMacro.MEDIAMIME to listOf(AdScoring.defaultMediaTypes(), VastResource.JAVASCRIPT_MIME_TYPES)
            .flatten().joinToString(","),
        VastMacro.VASTVERSIONS to "3,6,7,8,11,12,13,14",
    )

    init {
        try {
            val locationManager = EltetorMobileAdsInternal.applicationContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the last cached GPS fix is read and no new fix is requested; with no fix, or on
            // any Throwable, LATLONG stays absent.
            locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER)?.let {
                params[VastMacro.LATLONG] = "${it.latitude},${it.longitude}"
            }
        } catch (e: Throwable) { /* location unavailable */ }

        // IFA and IFATYPE are written together or not at all.
        if (EltetorMobileAdsInternal.aaid != "00000000-0000-0000-0000-000000000000") {
            params[VastMacro.IFA] = EltetorMobileAdsInternal.aaid
            params[VastMacro.IFATYPE] = "aaid"
        }
        // The literal "unknown" is treated the same as null.
        if (universalAdId != null && universalAdId != "unknown")
            params[VastMacro.UNIVERSALADID] = universalAdId
        if (adServingId != null)
            params[VastMacro.ADSERVINGID] = adServingId
        // One formatted value feeds both playhead macros, so they always match.
        if (playhead != null) {
            val formatted = TimeUtils.formatPlayhead(playhead)
            params[VastMacro.CONTENTPLAYHEAD] = formatted
            params[VastMacro.ADPLAYHEAD] = formatted
        }
        if (assetUri != null)
            params[VastMacro.ASSETURI] = assetUri
        // PLAYERCAPABILITIES is always present with at least "mute,icon"; a skippable fullscreen
        // ad gives "mute,icon,skip,fullscreen".
        val capabilities = mutableListOf("mute", "icon").apply {
            if (isSkippable == true) add("skip")
            if (isFullscreen == true) add("fullscreen")
        }
        params[VastMacro.PLAYERCAPABILITIES] = capabilities.joinToString(",")

        val adState = mutableListOf<String>()
        if (isSkippable == true) adState.add("skippable")
        // INVENTORYSTATE and PLAYERSTATE are omitted when their lists are empty; muted plus
        // fullscreen gives "muted,fullscreen".
        if (adState.isNotEmpty())
            params[VastMacro.INVENTORYSTATE] = adState.joinToString(",")

        val playerState = mutableListOf<String>()
        if (isMuted == true) playerState.add("muted")
        if (isFullscreen == true) playerState.add("fullscreen")
        if (playerState.isNotEmpty())
            params[VastMacro.PLAYERSTATE] = playerState.joinToString(",")

        // Both dimensions are required; each is converted from px to dp separately.
        if (playerWidth != null && playerHeight != null)
            params[VastMacro.PLAYERSIZE] = "${DpConverter.pxToDp(playerWidth)}," +
                    "${DpConverter.pxToDp(playerHeight)}"
        // Zero means no reason, so the key is omitted.
        if (reason != 0)
            params[VastMacro.REASON] = reason.toString()
        if (errorCode != null)
            params[VastMacro.ERRORCODE] = errorCode.code
        if (clickPos != null)
            params[VastMacro.CLICKPOS] = "${DpConverter.pxToDp(clickPos.x)}," +
                    "${DpConverter.pxToDp(clickPos.y)}"
    }

    companion object {
        @JvmStatic
        fun generateCacheBuster(): String {
            // `until` excludes the upper bound, so the result is always an 8-digit number from
            // 10000000 to 99999999.
            return (10000000 until 100000000).random(Random).toString()
        }
    }
}
