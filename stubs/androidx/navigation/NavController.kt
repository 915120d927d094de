// Stand-in for AndroidX Navigation's NavController, NavBackStackEntry, NavArgs and NavDirections
// (AARs): reads the fragment destinations and their actions from a graph XML, shows the target of
// an action in its host's container with its arguments, keeps the back stack and pops it.
package androidx.navigation

import android.os.Bundle
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import org.xmlpull.v1.XmlPullParser

interface NavArgs

interface NavDirections {
    val actionId: Int
    val arguments: Bundle
}

class NavBackStackEntry internal constructor(internal val destination: Int, internal val fragment: Fragment) {
    val savedStateHandle = SavedStateHandle()
}

/** The resource id an attribute of this name refers to, in any namespace; 0 when there is none. */
internal fun AttributeSet.resourceOf(name: String): Int =
    (0 until attributeCount).firstOrNull { getAttributeName(it) == name }?.let { getAttributeResourceValue(it, 0) } ?: 0

class NavController internal constructor(private val host: Fragment, private val container: ViewGroup, graphId: Int) {
    private class Destination(val className: String, val actions: MutableMap<Int, Int> = HashMap())

    private val destinations = HashMap<Int, Destination>()
    private var startDestination = 0
    private val backStack = ArrayList<NavBackStackEntry>()

    val currentBackStackEntry: NavBackStackEntry? get() = backStack.lastOrNull()
    val previousBackStackEntry: NavBackStackEntry? get() = backStack.getOrNull(backStack.size - 2)

    init {
        val parser = host.resources.getXml(graphId)
        var current: Destination? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "navigation" -> startDestination = parser.resourceOf("startDestination")
                "fragment" -> current = Destination(parser.getAttributeValue(ANDROID, "name"))
                    .also { destinations[parser.resourceOf("id")] = it }
                "action" -> current!!.actions[parser.resourceOf("id")] = parser.resourceOf("destination")
            }
        }
        parser.close()
    }

    internal fun navigateToStart() = show(startDestination, null)

    fun navigate(resId: Int) = navigate(resId, null)

    fun navigate(directions: NavDirections) = navigate(directions.actionId, directions.arguments)

    fun navigate(resId: Int, args: Bundle?) {
        val target = currentBackStackEntry?.let { destinations.getValue(it.destination).actions[resId] }
            ?: throw IllegalArgumentException("Navigation action ${host.resources.getResourceName(resId)} cannot be found from the current destination")
        currentBackStackEntry?.fragment?.performHide(container)
        show(target, args)
    }

    /** Pops the current destination and shows the one below; false at the start destination. */
    fun popBackStack(): Boolean {
        if (backStack.size < 2) return false
        backStack.removeAt(backStack.size - 1).fragment.performHide(container)
        backStack.last().fragment.performShow(host.requireActivity(), container)
        return true
    }

    private fun show(destination: Int, args: Bundle?) {
        val fragment = Class.forName(destinations.getValue(destination).className)
            .getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = args
        fragment.parentFragment = host
        backStack += NavBackStackEntry(destination, fragment)
        fragment.performShow(host.requireActivity(), container)
    }

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
