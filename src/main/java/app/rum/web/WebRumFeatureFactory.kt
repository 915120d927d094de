/*
 * Supplies the storage and uploader for web RUM events, building both from SdkCore.instance.
 * Storage is a LastViewEventStrategy that uses the core's consent provider and executor plus the
 * last view event file from ThreadUtils. Uploads go through RumOkHttpUploaderV2, which is given
 * the core's client token, source name, SDK version and OkHttp client.
 */
package app.rum.web

import config.DatadogConfig
import feature.FeatureFactory
import feature.SdkCore
import com.datadog.android.core.internal.persistence.DataStorage
import android.content.Context
import com.datadog.android.core.internal.net.DataUploader
import com.datadog.android.core.internal.utils.sdkLogger
import com.datadog.android.rum.internal.net.RumOkHttpUploaderV2
import utils.ThreadUtils

internal object WebRumFeatureFactory : FeatureFactory<Any, DatadogConfig.RumFeatures.RumConfiguration>() {

    override fun createStorage(
        context: Context,
        configuration: DatadogConfig.RumFeatures.RumConfiguration
    ): DataStorage<Any> {
        val sdkCore = SdkCore.instance
        // The configuration parameter is not used here; storage depends only on the context and
        // the core.
        return LastViewEventStrategy(
            sdkCore.getConsentProvider(),
            context,
            sdkCore.getExecutorService(),
            sdkLogger,
            ThreadUtils.getLastViewEventFile(context)
        )
    }

    override fun createUploader(
        configuration: DatadogConfig.RumFeatures.RumConfiguration
    ): DataUploader {
        val sdkCore = SdkCore.instance
        // The configuration contributes only the endpoint URL; every other argument comes from the
        // core.
        return RumOkHttpUploaderV2(
            configuration.getEndpointUrl(),
            sdkCore.getClientToken(),
            sdkCore.getSourceName(),
            sdkCore.getSdkVersion(),
            sdkCore.getOkHttpClient()
        )
    }
}
