/*
 * Weak reference to a View that does not keep the view alive.
 */
package app.vast;

import android.view.View;

import java.lang.ref.WeakReference;

public final class WeakViewRef extends WeakReference<View> {
    public WeakViewRef(View view) {
        super(view);
    }
}
