/*
 * Two entry points with no state: one acts on a deep link within an activity, the other records a
 * purchase with a context.
 */
package attribution

import android.app.Activity
import android.content.Context
import android.net.Uri

/** The app's attribution: deep links that opened it, and purchases made in it. */
interface AttributionManager {
    fun handleDeepLink(activity: Activity, uri: Uri)

    fun trackPurchase(context: Context, event: AttributionPurchaseEvent)
}
