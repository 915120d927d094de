/*
 * Watches content changes and reports when the music stream moves onto or off its minimum volume.
 * The flag is computed at construction and recomputed in each onChange, and the listener is called
 * only when the flag flips.
 */
package app.vast

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import com.eltetor.mobileadssdk.internal.EltetorMobileAdsInternal

class VolumeObserver(handler: android.os.Handler?) : ContentObserver(handler) {

    /**
     * Read once at creation, so the first onChange compares against this starting state.
     */
    var volumeAtMinimum = isVolumeAtMinimum()
    var onVolumeChangeListener: ((Boolean) -> Unit)? = null

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)

        val prevVolumeAtMinimum = volumeAtMinimum
        volumeAtMinimum = isVolumeAtMinimum()
        if (prevVolumeAtMinimum != volumeAtMinimum) {
            onVolumeChangeListener?.invoke(volumeAtMinimum)
        }
    }

    companion object {
        fun isVolumeAtMinimum(): Boolean {
            val appContext = EltetorMobileAdsInternal.applicationContext
            val audioManager =
                appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // From API 28 the stream's own minimum is compared, which can be above zero. Older
            // versions treat only 0 as the minimum.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                val minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
                volume == minVolume
            } else {
                @Suppress("DEPRECATION")
                val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                volume == 0
            }
        }
    }

}
