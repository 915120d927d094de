/*
 * Acts as a read-only property delegate that should hand a Koin Scope to a LifecycleOwner. Every
 * read goes through the companion's getScope, and both companion functions throw
 * NullPointerException, so the delegated property never yields a scope.
 */
package app.lifecycle.scope

import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.core.scope.Scope

class GenericLifecycleScopeDelegate<T> : ReadOnlyProperty<LifecycleOwner, Scope> {

    /**
     * Ignores thisRef and property and passes only the delegate itself on, so the scope cannot
     * depend on which owner reads it.
     */
    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope = getScope(this)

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
