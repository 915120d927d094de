/*
 * Acts as a Koin Scope property delegate for a LifecycleOwner. Reads are routed to the companion's
 * getScope, which unconditionally throws NullPointerException.
 */
package app.lifecycle.scope

import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.core.scope.Scope

class LifecycleScopeDelegate : ReadOnlyProperty<LifecycleOwner, Scope> {

    /**
     * Only the delegate instance is forwarded; the owner and property are not used.
     */
    override fun getValue(thisRef: LifecycleOwner, property: KProperty<*>): Scope = getScope(this)

    companion object {
        // Never expected to be called; always throws.
        @JvmStatic
        fun getScope(delegate: LifecycleScopeDelegate): Scope {
            throw NullPointerException()
        }
    }
}
