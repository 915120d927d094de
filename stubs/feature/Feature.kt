// Stand-in for the log service's (Datadog) feature factory and the shared core state that the
// features read (set by the host when the log service starts).
package feature

import android.content.Context
import com.datadog.android.core.internal.net.DataUploader
import okhttp3.OkHttpClient
import com.datadog.android.core.internal.persistence.DataStorage
import com.datadog.android.core.internal.privacy.ConsentProvider
import java.util.concurrent.ExecutorService

abstract class FeatureFactory<T, C> {
    abstract fun createStorage(context: Context, configuration: C): DataStorage<T>

    abstract fun createUploader(configuration: C): DataUploader
}

class SdkCore(
    private val clientToken: String,
    private val sourceName: String,
    private val sdkVersion: String,
    private val consentProvider: ConsentProvider,
    private val executorService: ExecutorService,
    private val okHttpClient: OkHttpClient,
) {
    fun getClientToken() = clientToken
    fun getSourceName() = sourceName
    fun getSdkVersion() = sdkVersion
    fun getConsentProvider() = consentProvider
    fun getExecutorService() = executorService
    fun getOkHttpClient() = okHttpClient

    companion object {
        lateinit var instance: SdkCore
    }
}
