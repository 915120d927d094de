/*
 * Stores VAST ads per ad unit in one shared in-memory map. Each ad is paired with a weak reference
 * to the controller that stored it. putAd appends entries and popUnusedAd takes them out, and both
 * hold the lock on adCache while they touch the lists.
 */
package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.AdController
import com.eltetor.mobileadssdk.internal.AdMetadata
import java.lang.ref.WeakReference

internal object AdCache {

    // An adUnitID corresponds to an array of ads.
    val adCache: MutableMap<String, ArrayList<CachedAd>> = mutableMapOf()

    /**
     * Returns null when the unit has no list or when every VAST entry still has a live parent.
     * Otherwise it removes the first entry whose parent has been collected and returns it, so each
     * cached ad is handed out only once.
     */
    fun popUnusedAd(unitId: String): AdMetadata? {
        return synchronized(adCache) {
            val adArray = adCache[unitId]
            val cachedAd = adArray?.find { it.adData is VastAd && it.parentRef.get() == null }
            if (adArray != null && cachedAd != null) {
                adArray.remove(cachedAd)
            }
            SdkLogger.debug("BMAS:CACHE_MANAGER",
                "popUnusedAd unitId: $unitId, is adData returned: ${cachedAd?.adData != null}")
            cachedAd?.adData
        }
    }

    fun putAd(unitId: String, adData: VastAd, parentObj: AdController) {
        synchronized(adCache) {
            SdkLogger.debug("BMAS:CACHE_MANAGER",
                "putAd unitId: $unitId, adIdentifier: ${adData.ownerHash}")
            if (adCache[unitId] == null) {
                adCache[unitId] = arrayListOf()
            }
            adCache[unitId]?.add(CachedAd(WeakReference(parentObj), adData))
        }
    }

    class CachedAd(
            val parentRef: WeakReference<Any>,
            val adData: AdMetadata)
}
