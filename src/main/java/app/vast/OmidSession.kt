package app.vast

import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.MobileAdsInitializer

class OmidSession(vastAdData: VastAd) : OmSessionManager() {
    var session: OmidAdSession? = null

    /**
     * A session starts only when mediation is enabled, the app is in the foreground and tracking
     * URLs are pending. Otherwise session stays null.
     */
    init {
        try {
            if (MobileAdsInitializer.isMediationEnabled() && AppForeground.getIsForeground()) {
                if (vastAdData.getPendingTrackingUrls().isNotEmpty()) {
                    startAdSession(vastAdData)
                    session = OmidAdSession.create(adSession)
                } else {
                    SdkLogger.debug("BMAS:OMID", "No ad verification data")
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e, "BMAS:OMID", e)
        }
    }
}
