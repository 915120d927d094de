// Stand-in for SafeDK's bridge around ad SDK calls: passes the call on to the ad SDK.
package com.safedk.android.internal.special

import com.applovin.mediation.ads.MaxAdView

object SpecialsBridge {
    @JvmStatic
    fun maxAdViewDestroy(adView: MaxAdView) = adView.destroy()
}
