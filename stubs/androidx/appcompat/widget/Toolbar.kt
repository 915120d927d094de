// Stand-in for AndroidX AppCompat's Toolbar (an AAR): the platform Toolbar.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Extends the platform Toolbar, while AppCompat's Toolbar extends ViewGroup directly.
 */
open class Toolbar(context: Context, attrs: AttributeSet?) : android.widget.Toolbar(context, attrs)
