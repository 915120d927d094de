// Stand-in for the Open Measurement SDK's session classes (an ad-measurement service, not
// rebuilt): a session keeps its state, its registered ad view, friendly obstructions and the
// events published to it, and runs the service script with its verification scripts in a web
// view of its own (the one the SDK's bridge calls); the registry keeps the started sessions.
package app.vast

import android.view.View
import android.webkit.WebView
import com.eltetor.mobileadssdk.internal.CreativeType
import com.eltetor.mobileadssdk.internal.ObstructionPurpose
import com.eltetor.mobileadssdk.internal.Owner
import java.util.UUID

class Partner

class AdSessionContext(val owner: Owner, val creativeType: CreativeType = CreativeType.VIDEO)

class AdSessionConfig(val partner: Partner, val omidJs: String, val verificationScripts: List<VerificationScript>)

class OmSdkState {
    var activated = false

    companion object {
        @JvmField
        val instance = OmSdkState()
    }
}

class FriendlyObstruction(
    @JvmField val className: String,
    @JvmField val purpose: ObstructionPurpose,
    @JvmField val reason: String?,
)

/**
 * The session's state publisher: the events published to the session, and the web view its
 * scripts run in.
 */
class SessionStatePublisher(private val webView: WebView?) {
    @JvmField var lastTimestamp = 0L
    @JvmField var hierarchyState = 0
    val published = mutableListOf<String>()

    fun getWebView(): WebView? = webView

    fun publish(event: String) {
        published += event
    }
}

class AdSession(val context: AdSessionContext, val config: AdSessionConfig) {
    @JvmField val id: String = UUID.randomUUID().toString()
    @JvmField val statePublisher = SessionStatePublisher(ContextHolder.instance.context?.let { context ->
        WebView(context).apply {
            val scripts = config.verificationScripts.joinToString("") { "<script src=\"${it.url}\"></script>" }
            loadDataWithBaseURL(null, "<html><body><script>${config.omidJs}</script>$scripts</body></html>", "text/html", "UTF-8", null)
        }
    })
    var adView: WeakViewRef? = null
        private set
    val obstructions = mutableListOf<Pair<WeakViewRef, FriendlyObstruction>>()
    var adEvents: AdEvents? = null
    var started = false
        private set
    var isFinished = false
        private set
    var loadedEventSent = false

    fun isNativeImpressionOwner() = context.owner == Owner.NATIVE

    fun registerAdView(view: View) {
        adView = WeakViewRef(view)
    }

    fun addFriendlyObstruction(view: View, purpose: ObstructionPurpose, reason: String?) {
        obstructions += WeakViewRef(view) to FriendlyObstruction(view.javaClass.canonicalName ?: "", purpose, reason)
    }

    fun start() {
        if (started) return
        started = true
        SessionRegistry.current.sessions.add(this)
        SessionRegistry.current.activeSessions.add(this)
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        SessionRegistry.current.sessions.remove(this)
        SessionRegistry.current.activeSessions.remove(this)
    }
}

class AdEvents(val adSession: AdSession) {
    fun impressionOccurred() {
        ArgumentChecks.checkSession(adSession)
        adSession.statePublisher.publish("impression")
    }
}

/**
 * The session's media events: start and volume changes are published to the session.
 */
class MediaEvents private constructor(val adSession: AdSession) {
    fun start(duration: Float, volume: Float) {
        ArgumentChecks.checkSession(adSession)
        adSession.statePublisher.publish("start duration=$duration volume=$volume")
    }

    fun setVolume(volume: Float) {
        ArgumentChecks.checkSession(adSession)
        adSession.statePublisher.publish("volumeChange volume=$volume")
    }

    companion object {
        fun create(adSession: AdSession?): MediaEvents? = adSession?.let(::MediaEvents)
    }
}

/**
 * The sessions made and the started ones; [settingsObserver] watches the device volume for them.
 */
class SessionRegistry {
    @JvmField val sessions = LinkedHashSet<AdSession>()
    @JvmField val activeSessions = LinkedHashSet<AdSession>()
    var settingsObserver: SettingsObserver? = null

    companion object {
        @JvmField
        val current = SessionRegistry()
    }
}
