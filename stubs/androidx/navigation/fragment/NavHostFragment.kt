// Stand-in for AndroidX Navigation Fragment's NavHostFragment, findNavController and navArgs (an
// AAR): the host shows its graph's (app:navGraph) destinations in its own view and takes the back
// press; fragments find the controller of the host they are shown in.
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavArgs
import androidx.navigation.NavController
import androidx.navigation.resourceOf

class NavHostFragment : Fragment() {
    private var graphId = 0
    lateinit var navController: NavController
        private set

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        graphId = attrs.resourceOf("navGraph")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { navController = NavController(this, it, graphId) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController.navigateToStart()
        requireActivity().backHandler = navController::popBackStack
    }
}

fun Fragment.findNavController(): NavController {
    var fragment: Fragment? = this
    while (fragment != null) {
        if (fragment is NavHostFragment) return fragment.navController
        fragment = fragment.parentFragment
    }
    throw IllegalStateException("Fragment $this does not have a NavController set")
}

/** The fragment's arguments through the Args class's fromBundle. */
inline fun <reified Args : NavArgs> Fragment.navArgs(): Lazy<Args> = lazy {
    val bundle = arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    Args::class.java.getMethod("fromBundle", Bundle::class.java).invoke(null, bundle) as Args
}
