/*
 * Fetches a VAST document over HTTP with a time limit, parses it as XML and walks its Ad elements
 * to build one VastAd. Wrapper ads are followed recursively until an InLine ad is found, and each
 * wrapper level merges its impressions, trackers, companions and verifications into the result on
 * the way back up. The mutable list of error trackers is shared down the whole chain, so a failure
 * at any depth fires the Error URLs of every enclosing wrapper. The two counters on the instance
 * track nesting depth and the current ad position, and they are only read to limit redirects and
 * to decorate error messages. Failures go to the onError callback, and loadVast passes only the
 * first of them on to its caller.
 */
package com.eltetor.mobileadssdk.internal

import android.net.Uri
import app.logging.SdkLogger
import com.eltetor.mobileadssdk.internal.VastResource.ResourceType
import com.eltetor.mobileadssdk.internal.VastResource.StaticResourceType
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.xml.sax.InputSource
import app.vast.AdVerification
import app.vast.BaseAd
import app.vast.IconClicks
import app.vast.IconResource
import app.vast.InLineAd
import app.vast.LinearAd
import app.vast.AdScoring
import app.vast.ScreenSize
import app.vast.StaticResource
import app.vast.TrackingEvent
import app.vast.VastAd
import app.vast.VastAdCreative
import app.vast.VastCompanion
import app.vast.VastCreative
import app.vast.VastDocument
import app.vast.VastIcon
import app.vast.VastMediaFile
import app.vast.VideoPreloader
import app.vast.VpaidCreative

/**
 * [VastLoader] Object is responsible for fetching and interpreting VAST files
 */
internal class VastLoader {
    /**
     * Depth of the Wrapper chain currently being followed. It is raised just before a nested
     * processXml call and lowered just after, so it is 0 while the top-level document is processed
     * and is checked against WRAPPER_REDIRECT_LIMIT.
     */
    private var wrapperRedirectCount = 0
    /**
     * Index of the Ad element most recently entered at any depth, read only by withRedirectInfo.
     * After a nested call returns, it can still hold the inner document's index until the outer
     * loop moves to its next ad.
     */
    private var adTagIndex = 0

    /**
     * Load the VAST file contained by the given [vastUrl] into a [VastAd] object.
     * Tracking events are fired as appropriate.
     *
     * @param vastUrl - URL to a VAST file or to a VAST Wrapper.
     * @param onError - callback to be triggered in case of failure to load VAST
     * @return a [VastAd] containing info found within the VAST file and null in case of issues
     */
    suspend fun loadVast(vastUrl: String, onError: (String) -> Unit): VastAd? {
        try {
            // One tracker list for the whole load; every wrapper level appends its Error trackers
            // to it.
            val trackers = mutableListOf<TrackingEvent>()
            // Each enclosing wrapper reports its nested failure again; the caller hears the first.
            var failed = false
            // For example, if a nested wrapper times out, the timeout message reaches the caller.
            // The outer level's later "no ad tags" message is then dropped because failed is
            // already true.
            val vastAd = processXml(vastUrl, trackers) { if (!failed) onError(it).also { failed = true } }
            return vastAd
        } catch (ex: Exception) {
            // Any exception that escapes processing is reported as its class name and message, and
            // null is returned. A cancelled caller gets its cancellation instead.
            currentCoroutineContext().ensureActive()
            // canonicalName is null for anonymous or local classes, so the reported text then
            // begins with "null:".
            val name = ex.javaClass.canonicalName
            val msg = ex.message
            onError("$name: $msg")
        }
        return null
    }

    /**
     * Process the given [inLine] and any Companion Ads contained within it into a new [VastAd] and
     * collect any error tracking events into the given [trackers].
     * @param inLine - Info located within the "InLine" vast tag
     * @param trackers - List of tracking events to be fired based on outcomes
     * @param onError - callback to be triggered in case of failure
     * @return the constructed [VastAd], or null in case of issues
     */
    private suspend fun processInLine(
        inLine: InLineAd,
        trackers: MutableList<TrackingEvent>,
        onError: (String) -> Unit
    ): VastAd? {
        // Built up step by step; it is returned only on the success path.
        val vastAd = VastAd()
        vastAd.adSystem = inLine.adSystem
        vastAd.impressions.addAll(inLine.impressions)
        // Every branch in this loop body returns, so only the first linear ad is ever examined and
        // any later ones are ignored.
        for (linearAd in inLine.linearAds) {
            // The ad title is taken from the linear ad's adId.
            vastAd.adTitle = linearAd.adId

            // No MediaFile elements at all fires FILE_NOT_FOUND to every collected tracker,
            // without ad id or ad system.
            if (linearAd.mediaFiles.isEmpty()) {
                TrackingEvent.fireTrackingEvents(
                    trackingEvents = trackers,
                    overridingErrorCode = VastErrorCode.FILE_NOT_FOUND
                )
                val errorMessage =
                    withRedirectInfo(ErrorMessage.MEDIA_FILES_NOT_FOUND.messageFormat)
                onError(errorMessage)
                return null
            }

            // Media files without a URL are dropped here, so the preloader and the VPAID fallback
            // see only addressable files.
            val mediaFilesWithUrl = arrayListOf<VastMediaFile>()
            for (mediaFile in linearAd.mediaFiles) {
                if (mediaFile.url != null) mediaFilesWithUrl.add(mediaFile)
            }
            val videoPreloader = VideoPreloader(mediaFilesWithUrl)
            // The preload runs on the preloader's own dispatcher. A returned Uri becomes adId,
            // which marks the ad as a playable video.
            val videoUri: Uri? = videoPreloader.currentMediaFile?.let { mediaFile ->
                withContext(videoPreloader.dispatcher) { videoPreloader.preload(mediaFile) }
            }
            // The preloader's thread is done with once the preload has returned.
            videoPreloader.preloadingHandlerThread.quitSafely()
            videoUri?.let {
                vastAd.adId = it.toString()
            } ?: run {
                // Fallback when no video Uri came back. It looks for JavaScript files whose
                // apiFramework is exactly "VPAID", picks the best fit for the screen size in its
                // current orientation, and uses that file's URL as adId with the linear ad's
                // AdParameters attached.
                val screenHeight = ScreenSize.getOrientedHeight()
                val screenWidth = ScreenSize.getOrientedWidth()
                val vpaidMediaFiles = mediaFilesWithUrl.filter { mediaFile -> mediaFile.apiFramework == "VPAID" && mediaFile.url != null && mediaFile.type in VastResource.JAVASCRIPT_MIME_TYPES }
                val vpaidVideo = vpaidMediaFiles.bestMediaFile(screenHeight, screenWidth)
                val vpaidCreative = vpaidVideo?.let { VpaidCreative(vpaidUrl = it.url!!) }
                if (vpaidCreative != null) {
                    vpaidCreative.parameters = linearAd.adParameters
                    vastAd.adId = vpaidCreative.vpaidUrl
                    vastAd.vpaidCreative = vpaidCreative
                }
            }

            // This is checked only after the preload attempt. When every media file lacked a URL,
            // the failure is reported as MEDIA_FILE_URI_EMPTY with the ad id and ad system.
            if (mediaFilesWithUrl.isEmpty()) {
                TrackingEvent.fireTrackingEvents(
                    trackingEvents = trackers,
                    adId = linearAd.adId,
                    adSystem = inLine.adSystem,
                    overridingErrorCode = VastErrorCode.FILE_NOT_FOUND
                )
                val errorMessage =
                    withRedirectInfo(ErrorMessage.MEDIA_FILE_URI_EMPTY.messageFormat)
                onError(errorMessage)
                return null
            }

            // A non-null adId means either a preloaded video or a VPAID creative was found.
            // Companions are built before inLine.errors is appended, so companion size failures
            // fire only the trackers gathered so far. The ad's errorTrackers then receive the
            // wrapper and inline Error URLs together.
            if (vastAd.adId != null) {
                vastAd.clickThroughUrl = linearAd.clickThroughUrl
                addTrackers(linearAd, vastAd)
                val companionAds = createCompanionAds(inLine.companionAds, trackers, vastAd)
                vastAd.companionAds.addAll(companionAds)
                trackers.addAll(inLine.errors)
                vastAd.errorTrackers.addAll(trackers)
                addVerifications(inLine, vastAd)
                return vastAd
            } else {
                // Media files exist but none could be used. The message lists their MIME types,
                // for example "video/x-flv, application/x-shockwave-flash".
                TrackingEvent.fireTrackingEvents(
                    trackingEvents = trackers,
                    adId = linearAd.adId,
                    adSystem = inLine.adSystem,
                    overridingErrorCode = VastErrorCode.WRONG_AD_TYPE_ERROR
                )
                val mediaFile = linearAd.mediaFiles.map { it.type }
                val errorMessage =
                    ErrorMessage.UNSUPPORTED_MEDIA_FILES.format(mediaFile.joinToString(", "))
                onError(withRedirectInfo(errorMessage))
                return null
            }
        }
        // Reached only when linearAds is empty, because the loop above returns on its first pass.
        if (inLine.linearAds.isEmpty()) {
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                adSystem = inLine.adSystem,
                overridingErrorCode = VastErrorCode.FILE_NOT_FOUND
            )
            val errorMessage = withRedirectInfo(ErrorMessage.LINEAR_AD_NOT_FOUND.messageFormat)
            onError(errorMessage)
        }
        return null
    }

    /**
     * Process the VAST file found at the given [vastUrl] into a [VastAd] and collect any
     * error tracking events into the given [trackers].
     * @param vastUrl - URL of the VAST file or VAST Wrapper to be downloaded and processed
     * @param trackers - List of tracking events to be fired based on outcomes
     * @param onError - callback to be triggered in case of failure
     * @return the resulting [VastAd], or null in case of issues
     */
    private suspend fun processXml(
        vastUrl: String,
        trackers: MutableList<TrackingEvent>,
        onError: (String) -> Unit
    ): VastAd? {
        val vastResponse = try {
            // The whole request is bounded by TIMEOUT (5000 ms). The arguments 1 and null are
            // passed through as given.
            withTimeout(TIMEOUT) {
                HttpClient.sendRequest(vastUrl, 1, null)
            }
        } catch (e: TimeoutCancellationException) {
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                overridingErrorCode = VastErrorCode.WRAPPER_TIMEOUT
            )
            val errorMessage = ErrorMessage.VAST_LOADING_TIMED_OUT.format(TIMEOUT)
            onError(errorMessage)
            return null
        } catch (e: Exception) {
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                overridingErrorCode = VastErrorCode.UNDEFINED_ERROR
            )
            val errorMessage = ErrorMessage.FAILED_TO_REQUEST.format(vastUrl, e.message)
            onError(withRedirectInfo(errorMessage))
            return null
        }

        // Integer division keeps only the status class. For example, 404 / 100 = 4 is rejected,
        // and 204 / 100 = 2 passes on to the next check.
        if (vastResponse.code / 100 != 2) { // 2xx response is OK
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                overridingErrorCode = VastErrorCode.NO_ADS_VAST_RESPONSE
            )
            val errorMessage = ErrorMessage.FAILED_TO_LOAD_VAST.format(
                vastResponse.code, vastResponse.message, vastResponse.value ?: vastResponse.details
            )
            onError(withRedirectInfo(errorMessage))
            return null // Break out of recursive loop
        }

        // 204 passes the 2xx test, but it is treated as no fill rather than as an empty body.
        if (vastResponse.code == 204) {
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                overridingErrorCode = VastErrorCode.NO_ADS_VAST_RESPONSE
            )
            val errorMessage =
                withRedirectInfo(ErrorMessage.VAST_NO_FILL.messageFormat)
            onError(errorMessage)
            return null  // Break out of recursive loop
        }

        // Any other 2xx code with a null or "" body is rejected here, before parsing.
        if (vastResponse.value.isNullOrEmpty()) {
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                overridingErrorCode = VastErrorCode.NO_ADS_VAST_RESPONSE
            )
            val errorMessage = ErrorMessage.EMPTY_VAST_RESPONSE_BODY.format(
                vastResponse.code, vastResponse.message, vastResponse.value ?: vastResponse.details
            )
            onError(withRedirectInfo(errorMessage))
            return null // Break out of recursive loop
        }
        val vastDocument: VastDocument
        try {
            // Removes processing instructions such as the XML declaration. The regex does not
            // cross line breaks, and because it is greedy it removes everything from the first
            // "<?" to the last "?>" on the same line.
            val cleanXmlValue = vastResponse.value!!.replace("<\\?.*\\?>".toRegex(), "")
            val docFactory = DocumentBuilderFactory.newInstance()
            // Coalescing merges CDATA sections into the surrounding text, so URLs wrapped in CDATA
            // read as plain text nodes.
            docFactory.isCoalescing = true
            docFactory.isExpandEntityReferences = false
            val docBuilder = docFactory.newDocumentBuilder()
            // External entities resolve to empty content
            docBuilder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
            // Any failure in builder setup, parsing or VastDocument construction is reported as
            // XML_PARSING_ERROR.
            val doc = docBuilder.parse(InputSource(StringReader(cleanXmlValue)))
            vastDocument = VastDocument(doc)
        } catch (ex: Exception) {
            TrackingEvent.fireTrackingEvents(
                trackingEvents = trackers,
                overridingErrorCode = VastErrorCode.XML_PARSING_ERROR
            )
            val errorMessage = ErrorMessage.XML_PARSING_ERROR.format(ex.message)
            onError(withRedirectInfo(errorMessage))
            return null // Break out of recursive loop
        }

        val adTags = vastDocument.ads
        val adTagCount = adTags.size
        // Ads are tried in document order, and the first one that produces a VastAd ends the
        // search.
        for ((index, adTag) in adTags.withIndex()) {
            adTagIndex = index
            val sequence = adTag.sequence
            // For example, in a pod with sequences 1, 2 and 3, only the first is processed. Ads
            // with no sequence attribute are processed too.
            if (sequence != null && sequence > 1) continue // Don't process higher-numbered sequences

            val inLine = adTag.inLine
            if (inLine != null) {
                // The first InLine ad decides the outcome, whether it succeeds or fails. Later ads
                // are not tried after an InLine failure.
                return processInLine(inLine, trackers, onError)
            } else if (wrapperRedirectCount >= WRAPPER_REDIRECT_LIMIT) {
                TrackingEvent.fireTrackingEvents(
                    trackingEvents = trackers,
                    overridingErrorCode = VastErrorCode.WRAPPER_LIMIT
                )
                onError("Wrapper limit reached of $WRAPPER_REDIRECT_LIMIT redirects. Too many Wrapper responses have been received with no InLine response")
                return null
            }
            val wrapper = adTag.wrapper
            if (wrapper != null) {
                // The wrapper's Error URLs are added before it is followed, so a failure anywhere
                // deeper fires them as well. They stay in the list even if this ad fails and a
                // later ad is tried.
                trackers.addAll(wrapper.errors)
                val vastAdTagUri = wrapper.vastAdTagUri
                val vastAd = if (vastAdTagUri.isNullOrEmpty()) {
                    TrackingEvent.fireTrackingEvents(
                        trackingEvents = trackers,
                        overridingErrorCode = VastErrorCode.GENERAL_WRAPPER_ERROR
                    )
                    val errorMessage = withRedirectInfo(ErrorMessage.VAST_AD_TAG_URI_IS_EMPTY.messageFormat)
                    // Only a failure on the last ad of this document reaches onError, and earlier
                    // ones are only logged. For example, with 3 ads, failures at index 0 and 1 are
                    // warnings, while index 2 reports.
                    if (index == adTagCount - 1) onError(errorMessage) else SdkLogger.warn("BMAS", errorMessage)
                    null
                } else {
                    // The increment and decrement around the recursion keep the counter equal to
                    // the current nesting depth.
                    wrapperRedirectCount++
                    val value = processXml(vastAdTagUri, trackers) { err ->
                        if (index == adTagCount - 1) onError(err) else SdkLogger.warn("BMAS", err)
                    }
                    wrapperRedirectCount--
                    value
                }
                // The inner ad comes back first, and this wrapper's data is appended to it. Outer
                // wrappers' trackers therefore follow inner ones.
                vastAd?.run {
                    impressions.addAll(wrapper.impressions)
                    for (creative in wrapper.linearAds) {
                        // addTrackers sets an icon only when none exists yet, so an icon from a
                        // deeper level takes precedence over this wrapper's.
                        addTrackers(creative, this)
                    }
                    addVerifications(wrapper, this)

                    // If the inner ad had no companions, this wrapper's companions are built as
                    // creatives. Otherwise, each wrapper companion without content adds its click
                    // and creativeView trackers to every inner companion. For example, 2 inner
                    // companions and 1 empty wrapper companion means both inner companions gain
                    // its trackers.
                    if (companionAds.isEmpty()) {
                        companionAds.addAll(createCompanionAds(wrapper.companionAds, trackers, this))
                    } else {
                        for (staticAd in companionAds) {
                            for (comp in wrapper.companionAds) {
                                if (!comp.hasContent) {
                                    staticAd.clickTrackers.addAll(comp.clickTrackers)
                                    staticAd.creativeViewTrackers.addAll(comp.trackingEvents?.creativeViewEvents ?: emptyList())
                                }
                            }
                        }
                    }
                    // Returns from processXml, not just from run.
                    return this
                }
            }
        }

        // Reached when the document has no ads, every ad was skipped for its sequence, or every
        // wrapper failed.
        val vastError = vastDocument.error
        var errorMessage = withRedirectInfo(ErrorMessage.NO_AD_TAGS_PRESENT.messageFormat)
        var finalCode = VastErrorCode.VAST_VALIDATION_ERROR
        // At any nested level, an empty result is reported as NO_VAST_RESPONSE instead of a
        // validation error.
        if (wrapperRedirectCount > 0) {
            errorMessage = withRedirectInfo(ErrorMessage.NO_VAST_RESPONSE.messageFormat)
            finalCode = VastErrorCode.NO_ADS_VAST_RESPONSE
        }
        // The document-level Error URL fires once, unless it is marked required. The flag is set
        // before the launch, and the request runs in a detached IO scope, so this method does not
        // wait for it.
        if (vastError != null && (vastError.fired.not() || vastError.required)) {
            vastError.fired = true
            val errorCode = finalCode
            CoroutineScope(Dispatchers.IO).launch {
                vastError.fire(overridingErrorCode = errorCode)
            }
        }
        TrackingEvent.fireTrackingEvents(
            trackingEvents = trackers,
            overridingErrorCode = finalCode
        )
        onError(errorMessage)
        return null // Break out of recursive loop
    }

    private fun withRedirectInfo(message: String): String {
        // For example, "No fill [Wrapper redirects count: 2; Ad tag index: 0]".
        return "$message [Wrapper redirects count: $wrapperRedirectCount; Ad tag index: $adTagIndex]"
    }

    /**
     * Construct a list of [VastAdCreative]s corresponding to the provided list of [VastCompanion]s
     * and set up appropriate resource and tracking events to resolve each [VastAdCreative].
     */
    private fun createCompanionAds(companionAds: List<VastCompanion>, trackers: MutableList<TrackingEvent>, vastAd: VastAd):
        ArrayList<VastAdCreative> {
        val adCreatives = arrayListOf<VastAdCreative>()

        val ads = mutableListOf<VastCompanion>()
        for (ad in companionAds) {
            // The minimum size is 300x250, and both dimensions must be present. For example,
            // 320x50 is rejected and 300x250 is accepted. Each rejected companion fires the whole
            // tracker list once more.
            if ((ad.width != null && ad.height != null) && ad.width >= 300 && ad.height >= 250) {
                ads.add(ad)
            } else {
                TrackingEvent.fireTrackingEvents(
                    trackingEvents = trackers,
                    overridingErrorCode = VastErrorCode.UNABLE_TO_DISPLAY_COMPANION
                )
                val info = withRedirectInfo(
                    ErrorMessage.WRONG_COMPANION_AD_SIZE.format(
                        300,
                        250,
                        ad.width,
                        ad.height
                    )
                )
                SdkLogger.warn("BMAS", info)
            }
        }
        // Resource type is the outer loop, so creatives are grouped by type in enum order. A
        // companion offering both an iframe and an HTML resource yields two creatives.
        for (resourceType in ResourceType.values()) {
            for (ad in ads) {
                val resource = ad.resource
                // Both values are non-null here because the size filter above required them.
                val width = ad.width!!
                val height = ad.height!!
                val resourceUrl: String?
                var staticType = StaticResourceType.NONE

                resourceUrl = when (resourceType) {
                    ResourceType.IFRAME_RESOURCE -> resource.iframeUrl
                    ResourceType.STATIC_RESOURCE -> {
                        // A static resource is used only for image or JavaScript MIME types. Any
                        // non-image type is labelled JAVASCRIPT, but an unsupported type has no
                        // URL, so no creative is made from it.
                        val mimeType = resource.staticType
                        when {
                            mimeType in VastResource.IMAGE_MIME_TYPES || mimeType in VastResource.JAVASCRIPT_MIME_TYPES -> resource.staticUrl
                            else -> null
                        }.also {
                            staticType = when {
                                mimeType in VastResource.IMAGE_MIME_TYPES -> StaticResourceType.IMAGE
                                else -> StaticResourceType.JAVASCRIPT
                            }
                        }
                    }
                    ResourceType.HTML_RESOURCE -> resource.htmlUrl
                    else -> null
                }

                resourceUrl?.let {
                    val staticResource = StaticResource(
                        resourceUrl = it,
                        resourceType = resourceType,
                        staticResourceType = staticType,
                        width = width,
                        height = height
                    )

                    adCreatives.add(
                        VastAdCreative(
                            width = width,
                            height = height,
                            vastResource = staticResource,
                            label = ad.clickThrough,
                            clickTrackers = ad.clickTrackers.toMutableList(),
                            creativeViewTrackers = (ad.trackingEvents?.creativeViewEvents ?: emptyList()).toMutableList(),
                            parentVastAdData = vastAd
                        )
                    )
                }
            }
        }
        return adCreatives
    }

    companion object {
        @Volatile
        @JvmField
        var instance = VastLoader()

        /**
         * @property TIMEOUT defines how long, in milliseconds, fetching one VAST document may take.
         */
        private const val TIMEOUT = 5000L

        /**
         * @property WRAPPER_REDIRECT_LIMIT Limit defines maximum number of redirects
         */
        private const val WRAPPER_REDIRECT_LIMIT = 10

        /**
         * Picks the best match from a list of [VastMediaFile]s, taking into consideration the
         * requested dimensions.
         *
         * @param h - requested height, in px
         * @param w - requested width, in px
         * @return the [VastMediaFile] that best matches the request parameters, or null if the list is empty
         */
        private fun List<VastMediaFile>.bestMediaFile(h: Int, w: Int): VastMediaFile? {
            // The first file is taken without scoring. A later file replaces it only with a
            // strictly lower computeRatio score, so ties keep the earlier file, and an empty list
            // yields null.
            var bestMatch: VastMediaFile? = null
            for (mediaFile in this) {
                if (bestMatch == null) {
                    bestMatch = mediaFile
                    continue
                }
                val thisScore = AdScoring.computeRatio(mediaFile.width, mediaFile.height, h, w)
                val bestScore = AdScoring.computeRatio(bestMatch.width, bestMatch.height, h, w)
                if (thisScore < bestScore) {
                    bestMatch = mediaFile
                }
            }
            return bestMatch
        }

        /**
         * Add the trackers and the icon creative of the given [linearAd] to the given [vastAd]
         */
        private fun addTrackers(linearAd: LinearAd, vastAd: VastAd) {
            // Called once for the InLine linear ad and once for each wrapper linear ad, so events
            // from all levels are collected on the same VastAd.
            vastAd.clickTrackers.addAll(linearAd.clickTrackings)
            val linearEvents = linearAd.trackingEvents
            if (linearEvents != null) {
                vastAd.timeOffsetEvents.addAll(linearEvents.timeOffsets)
                vastAd.progressEvents.addAll(linearEvents.progressEvents)
                vastAd.pauseEvents.addAll(linearEvents.pauseEvents)
                vastAd.resumeEvents.addAll(linearEvents.resumeEvents)
                vastAd.completeEvents.addAll(linearEvents.completeEvents)
                vastAd.closeEvents.addAll(linearEvents.closeEvents)
                vastAd.skipEvents.addAll(linearEvents.skipEvents)
                vastAd.muteEvents.addAll(linearEvents.muteEvents)
                vastAd.unmuteEvents.addAll(linearEvents.unmuteEvents)
                vastAd.loadedEvents.addAll(linearEvents.loadedEvents)
            }

            if (vastAd.iconCreative == null) {
                val icons = linearAd.icons
                var iconCreative: VastCreative? = null
                // First pass: only icons with both sides between 1 and 25 px qualify. Each
                // qualifying icon overwrites the previous choice, so the last match in
                // type-then-icon order wins, and an icon with several URL kinds is visited once
                // per kind.
                for (resourceType in VastResource.ResourceType.values()) {
                    for (icon in icons.filter { resourceUrl(it.iconClicks, resourceType) != null }) {
                        val width = icon.width
                        val height = icon.height
                        if (width != null && width > 0 && width <= 25 && height != null && height > 0 && height <= 25) {
                            iconCreative = buildCreative(icon, vastAd, false)
                        }
                    }
                }
                // Second pass, used when no icon had a qualifying size: any icon with a URL is
                // accepted and shown at the fixed 20x20 size.
                if (iconCreative == null) {
                    for (resourceType in VastResource.ResourceType.values()) {
                        for (icon in icons.filter { resourceUrl(it.iconClicks, resourceType) != null }) {
                            iconCreative = buildCreative(icon, vastAd, true)
                        }
                    }
                }
                vastAd.iconCreative = iconCreative
            }
        }

        /**
         * Create a [VastCreative] from the given [icon], using the last resource type that yields
         * a resource.
         * @param icon - icon info gathered from the VAST document
         * @param vastAd - VastAd constructed from a parsed VAST document
         * @param isCustomSize - whether the default 20x20 size is used instead of the icon's size
         */
        private fun buildCreative(icon: VastIcon, vastAd: VastAd, isCustomSize: Boolean): VastCreative? {
            // Every resource type is tried, and a later type that yields a URL replaces an earlier
            // one, so the last usable type in enum order wins.
            var creative: VastCreative? = null
            val customWidth = 20
            val customHeight = 20

            for (resourceType in VastResource.ResourceType.values()) {
                val iconClicks = icon.iconClicks
                // Without the custom size, missing dimensions fall back to 20. For example, an
                // icon of width 15 with no height becomes 15x20.
                val width = if (isCustomSize) customWidth else icon.width ?: 20
                val height = if (isCustomSize) customHeight else icon.height ?: 20
                val xPosition = icon.xPosition
                val yPosition = icon.yPosition
                var staticType = StaticResourceType.NONE
                val resourceUrlString = when (resourceType) {
                    ResourceType.IFRAME_RESOURCE -> iconClicks.iframeUrl
                    ResourceType.STATIC_RESOURCE -> {
                        val mimeType = iconClicks.staticType
                        when {
                            mimeType in VastResource.IMAGE_MIME_TYPES || mimeType in VastResource.JAVASCRIPT_MIME_TYPES -> iconClicks.staticUrl
                            else -> null
                        }.also {
                            staticType = when {
                                mimeType in VastResource.IMAGE_MIME_TYPES -> StaticResourceType.IMAGE
                                else -> StaticResourceType.JAVASCRIPT
                            }
                        }
                    }
                    ResourceType.HTML_RESOURCE -> iconClicks.htmlUrl
                    else -> null
                }
                val resourceUrl = resourceUrlString?.let {
                    IconResource(
                        resource = it,
                        type = resourceType,
                        staticResourceType = staticType,
                        width = width,
                        height = height,
                        xPosition = xPosition,
                        yPosition = yPosition
                    )
                }
                val resource = resourceUrl ?: continue
                // The pixel size and position travel in the IconResource. The creative's width and
                // height fields carry the icon's offset and duration instead, with -1 when absent.
                creative = VastCreative(
                    width = icon.offset ?: -1,
                    height = icon.duration ?: -1,
                    vastResource = resource,
                    clickTrackers = icon.iconClickTrackings,
                    label = icon.iconClickThrough,
                    viewTrackers = icon.iconViewTrackings,
                    parentVastAdData = vastAd
                )
            }
            return creative
        }

        /**
         * Extracts the URL of a given IconClicks object that matches the given resource type.
         * @return URL String, null if none is found.
         */
        private fun resourceUrl(iconClick: IconClicks, resourceType: VastResource.ResourceType): String? = when (resourceType) {
            // Unlike buildCreative, the static URL is returned here without a MIME type check.
            ResourceType.IFRAME_RESOURCE -> iconClick.iframeUrl
            ResourceType.STATIC_RESOURCE -> iconClick.staticUrl
            ResourceType.HTML_RESOURCE -> iconClick.htmlUrl
        }

        /**
         * Configure Verifications.
         */
        private fun addVerifications(ad: BaseAd, vastAd: VastAd) {
            // Verifications from Extensions are added first, then those from the AdVerifications
            // element. Nothing is deduplicated, and each wrapper level appends its own after the
            // inner ones.
            ad.extensions?.extensions?.forEach { extension ->
                extension.adVerifications?.verifications?.forEach { verification ->
                    val adVerification = AdVerification(
                        vendor = verification.vendor,
                        resourceUrl = verification.omidResource,
                        verificationNotExecuted = verification.trackingEvents?.verificationNotExecuted,
                        verificationParameters = verification.verificationParameters
                    )
                    vastAd.verifications.add(adVerification)
                }
            }

            ad.adVerifications?.verifications?.forEach { verification ->
                val adVerification = AdVerification(
                    vendor = verification.vendor,
                    resourceUrl = verification.omidResource,
                    verificationNotExecuted = verification.trackingEvents?.verificationNotExecuted,
                    verificationParameters = verification.verificationParameters
                )
                vastAd.verifications.add(adVerification)
            }
        }
    }
}
