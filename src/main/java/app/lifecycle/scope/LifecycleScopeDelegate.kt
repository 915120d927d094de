package app.lifecycle.scope

import androidx.lifecycle.LifecycleOwner
import kotlin.properties.c_2
import org.koin.core.scope.Scope

/**
 * Same shape as the generic delegate, with no type parameter and no clearScope helper.
 */
class LifecycleScopeDelegate : c_2<LifecycleOwner, Scope> {

    companion object {
        // Never expected to be called; always throws.
        @JvmStatic
        fun getScope(delegate: LifecycleScopeDelegate): Scope {
            throw NullPointerException()
        }
    }
}
