// Stand-in for AndroidX Fragment's FragmentActivity (an AAR): a lifecycle owner that creates the
// views of the fragments its layout holds when it starts, moves the shown fragments with its own
// lifecycle, hands them the options menu and lets a host of fragments take the back press.
package androidx.fragment.app

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel

/**
 * Extends Activity directly, while AndroidX's FragmentActivity extends ComponentActivity and gets
 * its lifecycle and back handling from there.
 */
open class FragmentActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
    internal val viewModels = HashMap<String, ViewModel>()
    internal val fragments = mutableListOf<Fragment>()
    private val inLayout = mutableListOf<Pair<Fragment, ViewGroup>>()
    /** Takes the back press first; false lets the activity finish. */
    internal var backHandler: (() -> Boolean)? = null

    internal fun addFromLayout(fragment: Fragment, container: ViewGroup) {
        inLayout += fragment to container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        move(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        inLayout.forEach { (fragment, container) -> fragment.performShow(this, container) }
        inLayout.clear()
        move(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        move(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        move(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        move(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        move(Lifecycle.Event.ON_DESTROY)
        // Cleared on every destroy, also one for a configuration change, where AndroidX keeps the
        // view model store for the recreated activity.
        viewModels.clear()
        super.onDestroy()
    }

    private fun move(event: Lifecycle.Event) {
        registry.handleLifecycleEvent(event)
        fragments.toList().forEach { it.moveViewTo(event.targetState) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        fragments.filter { it.hasMenu }.forEach { it.onCreateOptionsMenu(menu, menuInflater) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        super.onOptionsItemSelected(item) || fragments.any { it.hasMenu && it.onOptionsItemSelected(item) }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (backHandler?.invoke() != true) super.onBackPressed()
    }
}
