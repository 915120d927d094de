/*
 * Inflates fragment_debug_log and finds its RecyclerView once; inflate is the only way to build
 * one, and with attachToParent true and a parent given, root is that parent.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenrivel.base.R

/** View binding of fragment_debug_log. */
class FragmentDebugLogBinding private constructor(val root: View) {
    val logList: RecyclerView = root.findViewById(R.id.logList)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDebugLogBinding(inflater.inflate(R.layout.fragment_debug_log, parent, attachToParent))
    }
}
