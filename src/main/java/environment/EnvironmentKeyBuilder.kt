/*
 * Turns the API base URL and the socket settings into one URL string: an environment path segment
 * plus three query parameters, with the bundle's content references joined by commas.
 */
package environment

import android.net.Uri
import bundle.BundleStorage

/**
 * Builds the key of the game's environment: the game API address of the environment document for
 * the given socket URL and socket variables and the bundle's content.
 */
class EnvironmentKeyBuilder {
    fun build(bundle: BundleStorage, apiUrl: String, socketUrl: String, socketVariables: String): String =
        Uri.parse(apiUrl).buildUpon()
            .appendPath("environment")
            .appendQueryParameter("socketUrl", socketUrl)
            .appendQueryParameter("socketVariables", socketVariables)
            .appendQueryParameter("content", bundle.contentReferences().joinToString(","))
            .build().toString()
}
