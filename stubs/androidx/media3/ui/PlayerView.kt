// Stand-in for media3's PlayerView: a plain view that holds its player. No frames are rendered:
// while it has a player, the video area shows as one solid colour.
package androidx.media3.ui

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer

class PlayerView(context: Context) : FrameLayout(context) {
    var useController = true
    var player: ExoPlayer? = null
        set(value) {
            field = value
            setBackgroundColor(if (value == null) Color.BLACK else Color.rgb(0x1e, 0x3c, 0x78))
        }

    fun onResume() {}

    fun onPause() {}
}
