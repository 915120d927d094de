// Stand-in for AppLovin MAX's adapter parameters: the network's server parameters MAX initializes
// an adapter with, and the network's placement an ad is loaded and shown for.
package com.applovin.mediation.adapter.parameters

import android.os.Bundle

class MaxAdapterInitializationParameters(val serverParameters: Bundle)

class MaxAdapterResponseParameters(val thirdPartyAdPlacementId: String)
