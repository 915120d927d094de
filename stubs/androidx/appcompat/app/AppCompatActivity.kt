// Stand-in for AndroidX AppCompat's AppCompatActivity (an AAR): a FragmentActivity whose support
// action bar is the platform action bar of the toolbar it is given.
package androidx.appcompat.app

import android.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity

/**
 * supportActionBar is the platform ActionBar here; AppCompat returns its own
 * androidx.appcompat.app.ActionBar type.
 */
open class AppCompatActivity : FragmentActivity() {
    val supportActionBar: ActionBar? get() = actionBar

    fun setSupportActionBar(toolbar: Toolbar?) = setActionBar(toolbar)
}
