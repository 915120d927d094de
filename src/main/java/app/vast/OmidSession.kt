package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal

class OmidSession(vastAdData: VastAd) : OmSessionManager() {
    var session: MediaEvents? = null

    /**
     * A session starts only when OMSDK is enabled, the app is in the foreground and the ad has
     * verifications. Otherwise session stays null.
     */
    init {
        try {
            if (EltetorMobileAdsInternal.omsdkEnabled && AppForeground.isForeground()) {
                if (vastAdData.verifications.isNotEmpty()) {
                    startAdSession(vastAdData)
                    session = MediaEvents.create(adSession)
                } else {
                    SdkLogger.debug("BMAS:OMID", "No ad verification data")
                }
            }
        } catch (e: Exception) {
            AdLog.logError(e, "BMAS:OMID", e)
        }
    }
}
