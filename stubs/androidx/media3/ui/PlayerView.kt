// Stand-in for media3's PlayerView: a plain view that holds its player (nothing is rendered).
package androidx.media3.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.media3.exoplayer.ExoPlayer

class PlayerView(context: Context) : FrameLayout(context) {
    var useController = true
    var player: ExoPlayer? = null

    fun onResume() {}

    fun onPause() {}
}
