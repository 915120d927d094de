// Stand-in for Google Play services' security provider installer: the platform's provider is
// used as it is.
package com.google.android.gms.security

import android.content.Context

object ProviderInstaller {
    /**
     * Installs nothing; never throws.
     */
    @JvmStatic
    fun installIfNeeded(context: Context) {
    }
}
