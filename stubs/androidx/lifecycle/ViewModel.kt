// Stand-in for AndroidX Lifecycle's ViewModel and ViewModelProviders (lifecycle-viewmodel and
// -extensions, AARs): one instance of each view model class per activity.
package androidx.lifecycle

import androidx.fragment.app.FragmentActivity

/**
 * Has no onCleared, so nothing runs when the activity drops its view models, unlike AndroidX.
 */
abstract class ViewModel

class ViewModelProvider(private val store: MutableMap<String, ViewModel>) {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> get(modelClass: Class<T>): T =
        store.getOrPut(modelClass.name) { modelClass.getDeclaredConstructor().newInstance() } as T
}

object ViewModelProviders {
    @JvmStatic
    fun of(activity: FragmentActivity) = ViewModelProvider(activity.viewModels)
}
