// Stand-in for AndroidX Fragment's Fragment (an AAR): a screen part whose view is made by
// onCreateView and placed in a container of its activity, with a lifecycle owner for that view.
package androidx.fragment.app

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Gets its activity only on the first performShow and calls onCreate with a null bundle there;
 * AndroidX's Fragment attaches earlier through onAttach and passes any saved state to onCreate.
 */
open class Fragment {
    var activity: FragmentActivity? = null
        private set
    val context: Context? get() = activity
    var arguments: Bundle? = null
    var parentFragment: Fragment? = null
        internal set
    private var createdView: View? = null
    internal var hasMenu = false
    private var viewOwner: ViewLifecycleOwner? = null

    private class ViewLifecycleOwner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    val viewLifecycleOwner: LifecycleOwner
        get() = viewOwner ?: throw IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null")

    val resources: Resources get() = requireContext().resources

    fun requireActivity(): FragmentActivity =
        activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    fun requireContext(): Context = requireActivity()

    fun getString(resId: Int): String = resources.getString(resId)

    fun startActivity(intent: Intent) = requireActivity().startActivity(intent)

    fun setHasOptionsMenu(hasMenu: Boolean) {
        this.hasMenu = hasMenu
        activity?.invalidateOptionsMenu()
    }

    open fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {}
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null
    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
    open fun onResume() {}
    open fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {}
    open fun onOptionsItemSelected(item: MenuItem): Boolean = false

    /** Creates the fragment on first use, then its view in container, brought to the activity's state. */
    internal fun performShow(host: FragmentActivity, container: ViewGroup) {
        if (activity == null) {
            activity = host
            onCreate(null)
        }
        val owner = ViewLifecycleOwner()
        viewOwner = owner
        val created = onCreateView(host.layoutInflater, container, null)
        createdView = created
        if (created != null) {
            container.addView(created)
            onViewCreated(created, null)
        }
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        host.fragments += this
        moveViewTo(host.lifecycle.currentState)
        host.invalidateOptionsMenu()
    }

    /** Destroys the view; the fragment itself stays for a later performShow. */
    internal fun performHide(container: ViewGroup) {
        viewOwner?.lifecycle?.currentState = Lifecycle.State.DESTROYED
        createdView?.let(container::removeView)
        createdView = null
        viewOwner = null
        activity?.fragments?.remove(this)
        activity?.invalidateOptionsMenu()
    }

    internal fun moveViewTo(state: Lifecycle.State) {
        val owner = viewOwner ?: return
        val resumed = state == Lifecycle.State.RESUMED && owner.lifecycle.currentState != state
        owner.lifecycle.currentState = state
        if (resumed) onResume()
    }
}
