// Stand-in for the Facebook SDK's deferred app link service: it hands over the link that the
// system property "facebook.deferredAppLink" names (a test or a start sets it), none otherwise,
// posted to the main thread.
package com.facebook.applinks

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class AppLinkData private constructor(val targetUri: Uri?) {

    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, completionHandler: CompletionHandler) {
            // Read from a system property, where the SDK asks Facebook's servers for it.
            val link = System.getProperty("facebook.deferredAppLink")?.let { AppLinkData(Uri.parse(it)) }
            Handler(Looper.getMainLooper()).post { completionHandler.onDeferredAppLinkDataFetched(link) }
        }
    }
}
