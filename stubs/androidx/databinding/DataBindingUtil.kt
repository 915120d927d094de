// Stand-in for AndroidX Data Binding's runtime (an AAR): ViewDataBinding and
// DataBindingUtil.setContentView, which sets the layout and makes the binding of its root view.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

/** A layout's binding; the LiveData it binds is observed for lifecycleOwner. */
abstract class ViewDataBinding(val root: View) {
    /**
     * Only stored here; AndroidX's setLifecycleOwner makes the binding observe its LiveData with
     * that owner.
     */
    var lifecycleOwner: LifecycleOwner? = null
}

object DataBindingUtil {
    /** The binding class T is made from the root view of the layout set. */
    inline fun <reified T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        return T::class.java.getConstructor(View::class.java).newInstance(root)
    }
}
