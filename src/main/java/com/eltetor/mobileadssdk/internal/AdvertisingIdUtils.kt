package com.eltetor.mobileadssdk.internal

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.SdkLogger

/**
 * Returns the GAID as a String if the user has a Play Services ID and has not selected the option to opt-out of interest-based ads.
 *
 * If the ID provider cannot be reached (such as on devices with no Google Play installed) then it returns
 * a 0 UUID.
 *
 * If the user has selected the opt-out of interest-based ads option, or no ID is available, then it
 * returns a 0 UUID.
 */
suspend fun getAdvertisingId(): String =
    withContext(Dispatchers.IO) {
        // Zero UUID returned whenever tracking is limited, no ID exists, or the provider call
        // throws.
        var id = "00000000-0000-0000-0000-000000000000"
        try {
            // This call blocks and throws when Play Services cannot be reached, so it runs on
            // Dispatchers.IO inside the try.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(EltetorMobileAdsInternal.applicationContext)
            if (!adInfo.isLimitAdTrackingEnabled && adInfo.id != null) {
                id = adInfo.id!!
            } else {
                // Logs both conditions so the reason for the fallback can be told apart.
                SdkLogger.warn(
                    "BMAS",
                    ErrorMessage.FAILED_TO_GET_AD_ID.format(
                        adInfo.isLimitAdTrackingEnabled,
                        adInfo.id != null,
                    ),
                )
            }
        } catch (e: Exception) {
            // Every failure is caught, so callers get the zero UUID rather than an exception.
            SdkLogger.warn("BMAS", ErrorMessage.FAILED_TO_CONNECT_TO_AD_ID_PROVIDER.format(e.message))
        }
        id
    }
