// Stand-in for media3's DefaultRenderersFactory (the player stand-in renders nothing).
package androidx.media3.exoplayer

import android.content.Context

class DefaultRenderersFactory(val context: Context)
