/*
 * Inflates fragment_configuration and looks up its four text fields and eight buttons once, at
 * construction. The private constructor leaves inflate as the only way to build one, so root
 * always comes from inflating that layout.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.fenrivel.base.R

/** View binding of fragment_configuration. */
class FragmentConfigurationBinding private constructor(val root: View) {
    val urlEditText: EditText = root.findViewById(R.id.urlEditText)
    val apiEditText: EditText = root.findViewById(R.id.apiEditText)
    val socketEditText: EditText = root.findViewById(R.id.socketEditText)
    val idfaEditText: EditText = root.findViewById(R.id.idfaEditText)
    val urlButton: Button = root.findViewById(R.id.urlButton)
    val apiButton: Button = root.findViewById(R.id.apiButton)
    val socketButton: Button = root.findViewById(R.id.socketButton)
    val idfaButton: Button = root.findViewById(R.id.idfaButton)
    val testButton: Button = root.findViewById(R.id.testButton)
    val debugButton: Button = root.findViewById(R.id.debugButton)
    val applyButton: Button = root.findViewById(R.id.applyButton)
    val submitButton: Button = root.findViewById(R.id.submitButton)

    companion object {
        // With attachToParent true and a parent given, inflate returns the parent, so root is the
        // parent and each lookup searches the whole parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentConfigurationBinding(inflater.inflate(R.layout.fragment_configuration, parent, attachToParent))
    }
}
