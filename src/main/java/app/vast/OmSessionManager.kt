/*
 * Sets up an Open Measurement session for a VAST video ad. startAdSession reads the OM JavaScript
 * from a raw resource and turns the ad's verification entries into scripts. It then builds a
 * session configuration, creates an AdSession and its one AdEvents, and stores both in the public
 * fields. Both fields stay null until that call gets past its checks.
 */
package app.vast

import android.text.TextUtils
import app.res.R
import com.eltetor.mobileadssdk.internal.CreativeType
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal
import com.eltetor.mobileadssdk.internal.Owner
import java.net.URL

abstract class OmSessionManager {
    var adSession: AdSession? = null
    var adEvents: AdEvents? = null

    fun getOmAdSession(): AdSession? {
        return adSession
    }

    fun startAdSession(vastAdData: VastAd) {
        val creativeType = CreativeType.VIDEO
        val owner = Owner.NATIVE

        val adSessionContext = AdSessionContext(owner)

        if (TextUtils.isEmpty("ExampleVendor")) {
            throw IllegalArgumentException("Name is null or empty")
        }
        if (TextUtils.isEmpty("2.0.0")) {
            throw IllegalArgumentException("Version is null or empty")
        }
        val partner = Partner()

        // Loads the whole script into memory, and use closes the reader even if reading throws.
        val omjs = EltetorMobileAdsInternal.applicationContext.resources
            .openRawResource(R.raw.omsdk_v1)
            .bufferedReader()
            .use { it.readText() }

        val verificationScripts = mutableListOf<VerificationScript>()

        // Entries with a resource URL become scripts. Without parameters the vendor key stays
        // null; with parameters, both vendor and parameters must be non-empty or the method
        // throws. A malformed URL throws MalformedURLException. Entries without a URL instead fire
        // their verificationNotExecuted tracking events, if they have any.
        vastAdData.verifications.forEach { event ->
            event.resourceUrl?.let { eventUrl ->
                if (event.verificationParameters == null) {
                    verificationScripts.add(VerificationScript(null, URL(eventUrl), null))
                } else {
                    val vendor = event.vendor
                    val scriptUrl = URL(eventUrl)
                    val verificationParameters = event.verificationParameters
                    if (TextUtils.isEmpty(vendor)) {
                        throw IllegalArgumentException("VendorKey is null or empty")
                    }
                    if (TextUtils.isEmpty(verificationParameters)) {
                        throw IllegalArgumentException("VerificationParameters is null or empty")
                    }
                    verificationScripts.add(VerificationScript(vendor, scriptUrl, verificationParameters))
                }
            } ?: event.verificationNotExecuted?.let { trackingEvents ->
                TrackingEvent.TrackingEventDispatcher.fireEvents(trackingEvents, vastAdData, null, 3)
            }
        }

        ArgumentChecks.checkNotNull(omjs, "OM SDK JS script content is null")

        val adSessionConfiguration = AdSessionConfig(partner, omjs, verificationScripts)
        // An inactive OM SDK state stops the method here, after any not-executed events above have
        // already fired and before adSession is assigned.
        if (!OmSdkState.instance.activated) {
            throw IllegalStateException("Method called before OM SDK activation")
        }
        val session = AdSession(adSessionContext, adSessionConfiguration)
        // adSession is set before the AdEvents checks below. If those throw, this field points at
        // the new session while adEvents keeps its previous value.
        adSession = session

        // A session holds at most one AdEvents instance and must not be finished yet
        val eventsHolder = session
        if (eventsHolder.adEvents != null) {
            throw IllegalStateException("AdEvents already exists for AdSession")
        }
        if (session.isFinished) {
            throw IllegalStateException("AdSession is finished")
        }
        val events = AdEvents(session)
        eventsHolder.adEvents = events
        adEvents = events
    }
}
