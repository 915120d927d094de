/*
 * Hand-written view binding that inflates fragment_edit_field and looks up its input, edit field
 * and three configuration text views once, at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fenrivel.base.R

/** View binding of fragment_edit_field. */
class FragmentEditFieldBinding private constructor(val root: View) {
    /**
     * Each lookup runs in the constructor, so every id must exist in the layout, or assigning null
     * to the non-null property throws.
     */
    val input: TextView = root.findViewById(R.id.input)
    val teEditFieldValue: EditText = root.findViewById(R.id.teEditFieldValue)
    val tvConfigurationLocalHost: TextView = root.findViewById(R.id.tvConfigurationLocalHost)
    val tvConfigurationStaging: TextView = root.findViewById(R.id.tvConfigurationStaging)
    val tvConfigurationLocalIp: TextView = root.findViewById(R.id.tvConfigurationLocalIp)

    companion object {
        // With attachToParent true, LayoutInflater returns the parent itself, so root is the
        // parent and the lookups search inside it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentEditFieldBinding(inflater.inflate(R.layout.fragment_edit_field, parent, attachToParent))
    }
}
