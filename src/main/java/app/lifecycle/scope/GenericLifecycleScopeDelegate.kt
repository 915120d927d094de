package app.lifecycle.scope

import androidx.lifecycle.LifecycleOwner
import kotlin.properties.c_2
import org.koin.core.scope.Scope

/**
 * Delegate from LifecycleOwner to Scope. Its companion helpers only throw, so no scope is obtained
 * or cleared through them.
 */
class GenericLifecycleScopeDelegate<T> : c_2<LifecycleOwner, Scope> {

    companion object {
        // Never expected to be called; always throws.
        @JvmStatic
        fun clearScope(delegate: GenericLifecycleScopeDelegate<*>) {
            throw NullPointerException()
        }

        // Never expected to be called; always throws.
        @JvmStatic
        fun getScope(delegate: GenericLifecycleScopeDelegate<*>): Scope {
            throw NullPointerException()
        }
    }

}
