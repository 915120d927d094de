/*
 * Helpers for viewability measurement. JsonUtils scales pixel geometry by a shared density and
 * prunes empty child lists. SettingsObserver recomputes the music volume on each system settings
 * change and publishes only new values. HdmiAudioPlugReceiver keeps the last plug state.
 * ViewSessionLookup finds a session by its web view.
 */
package app.vast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.view.View
import android.view.WindowManager
import org.json.JSONObject

/**
 * Geometry in dp for the view hierarchy sent to measurement sessions.
 */
object JsonUtils {
    /**
     * Stays 1 until set, so rect then returns pixels; at density 2 a 300 px width becomes 150.0.
     */
    @JvmField var density = 1f
    @JvmField var windowManager: WindowManager? = null

    @JvmStatic
    fun rect(x: Int, y: Int, width: Int, height: Int): JSONObject = JSONObject()
        .put("x", x / density).put("y", y / density).put("width", width / density).put("height", height / density)

    /**
     * Drops empty child lists.
     */
    @JvmStatic
    fun sanitize(json: JSONObject) {
        val children = json.optJSONArray("childViews") ?: return
        if (children.length() == 0) json.remove("childViews")
        // The array is removed only when empty, so a non-empty one is still walked and empty lists
        // are dropped at every depth.
        for (i in 0 until children.length()) children.optJSONObject(i)?.let(::sanitize)
    }
}

class ContextHolder {
    var context: Context? = null

    companion object {
        val instance = ContextHolder()
    }
}

/**
 * Turns the stream's volume into the 0 to 1 fraction that sessions receive.
 */
class ChangeCalculator {
    /**
     * A zero or negative maximum gives 0; volume 7 of 15 gives about 0.467.
     */
    fun volumeFraction(volume: Int, maxVolume: Int): Float = if (maxVolume <= 0) 0f else volume.toFloat() / maxVolume
}

/**
 * Watches the device volume and publishes each change to the started sessions.
 */
class SettingsObserver(
    handler: Handler,
    private val context: Context,
    private val calculator: ChangeCalculator,
    private val registry: SessionRegistry,
) : ContentObserver(handler) {
    /**
     * Property initializers and init blocks run in order, so the starting volume is read before
     * the observer is registered.
     */
    private var lastVolume = currentVolume()

    init {
        // With descendants included, any change under the system settings triggers onChange, and
        // the comparison there drops those that leave the volume unchanged.
        context.contentResolver.registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, this)
    }

    private fun currentVolume(): Float {
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return calculator.volumeFraction(audio.getStreamVolume(AudioManager.STREAM_MUSIC), audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
    }

    override fun onChange(selfChange: Boolean) {
        val volume = currentVolume()
        if (volume != lastVolume) {
            lastVolume = volume
            // Each started session receives a message such as "deviceVolume 0.5".
            registry.activeSessions.forEach { it.statePublisher.publish("deviceVolume $volume") }
        }
    }
}

/**
 * Keeps whether an HDMI audio device is plugged.
 */
class HdmiAudioPlugReceiver : BroadcastReceiver() {
    var plugged = false
        private set

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the extra counts as unplugged; only the value 1 sets plugged.
        plugged = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1
    }
}

interface ControllerCallback

class TaskScheduler

class ConfigStore

class AdConfig

/**
 * Finds the started session whose ad view is [view]; the viewability scan does not descend into
 * another session's ad view.
 */
object ViewSessionLookup {
    /**
     * Matches by identity and returns the first session listed, or null when none matches.
     */
    @JvmStatic
    fun findSession(view: View): AdSession? =
        SessionRegistry.current.activeSessions.firstOrNull { it.statePublisher.getWebView() === view }
}
