// Stand-in for the AppLovin SDK (MAX): one SDK instance per process, taking the settings and the
// user id it is given; initializeSdk reports to its listener on the main thread.
// It reaches no ad server: MAX's ads load from the system property applovin.availableAdUnits
// (see com.applovin.mediation.ads).
package com.applovin.sdk

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class AppLovinSdk private constructor(val settings: AppLovinSdkSettings) {

    var userIdentifier: String? = null
    var mediationProvider: String? = null

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    fun initializeSdk(listener: SdkInitializationListener) {
        Handler(Looper.getMainLooper()).post {
            // This always succeeds with an empty configuration and contacts no server, where the
            // SDK first fetches its configuration and can fail.
            listener.onSdkInitialized(AppLovinSdkConfiguration())
        }
    }

    /** The stand-in has no mediated networks to debug. */
    fun showMediationDebugger() {}

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        @Synchronized
        fun getInstance(settings: AppLovinSdkSettings, context: Context): AppLovinSdk =
            instance ?: AppLovinSdk(settings).also { instance = it }

        @JvmStatic
        fun getInstance(context: Context): AppLovinSdk = getInstance(AppLovinSdkSettings(context), context)
    }
}

/** What initialization reports; the app reads none of it. */
class AppLovinSdkConfiguration

class AppLovinSdkSettings(context: Context) {
    val termsAndPrivacyPolicyFlowSettings = TermsAndPrivacyPolicyFlowSettings()

    class TermsAndPrivacyPolicyFlowSettings {
        var isEnabled = false
        var privacyPolicyUri: Uri? = null
        var termsOfServiceUri: Uri? = null
    }
}

object AppLovinSdkUtils {
    class Size(val width: Int, val height: Int)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dp * context.resources.displayMetrics.density)
}
