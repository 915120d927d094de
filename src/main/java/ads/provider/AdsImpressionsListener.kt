/*
 * An ads provider reports impressions through this callback, one Bundle per impression.
 */
package ads.provider

import android.os.Bundle

/**
 * Receives each paid ad impression (network, ad unit, instance name, revenue).
 */
interface AdsImpressionsListener {
    fun onImpression(bundle: Bundle)
}
