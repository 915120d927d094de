/*
 * Initializes Datadog when the app process creates this content provider, which happens before
 * Application.onCreate, so the host app needs no setup call. onCreate logs the SDK version, then
 * initializes Datadog with consent granted. A null context or any exception only produces a log
 * entry. The data methods return null or zero, so the provider serves no data.
 */
package com.eltetor.mobileadssdk

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.eltetor.mobileadssdk.internal.ErrorMessage
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.core.configuration.Credentials
import com.datadog.android.privacy.TrackingConsent
import app.logging.SdkLogger

/**
 * Provides a way to initialize SDKs without the need to do it from Application
 */
class DataDogProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        try {
            // SDK version
            SdkLogger.info("BMAS", "Example Mobile Ads 2.0.0")

            // Should initialize DataDog
            val context = context
            // getContext is null until the provider is attached, so Datadog is skipped with a
            // warning rather than given a null context.
            if (context == null) {
                SdkLogger.warn("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.messageFormat)
            } else {
                // Logs, traces and crash reports enabled, RUM disabled
                val configuration = Configuration.Builder(true, true, true, false)
                    .useSite(DatadogSite.EU1)
                    .build()
                // The credentials select the release environment, and the configuration sends data
                // to the EU1 site.
                Datadog.initialize(
                    context,
                    Credentials("YOUR_DATADOG_CLIENT_TOKEN", "release", "", ""),
                    configuration,
                    TrackingConsent.GRANTED
                )

                // Reached only if initialize returned without throwing.
                SdkLogger.info("BMAS", "DataDog initialized")
            }
        } catch (exception: Exception) {
            // Initialization shouldn't interrupt app flow
            SdkLogger.error("BMAS", ErrorMessage.DATADOG_NOT_INITIALIZED.messageFormat, exception)
        }
        return false
    }

    //region Override ContentProvider functions methods should return by default
    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * Zero means no rows were deleted.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?
    ) = 0
    //endregion
}
