/*
 * Robolectric test of the web RUM storage and uploader. It installs an SdkCore on a single-thread
 * executor and writes three events; once the executor has drained, it checks the saved batch and
 * the last view event, then uploads the batch to a local intake server.
 */
package app.rum.web

import android.content.Context
import com.google.gson.JsonParser
import config.DatadogConfig
import feature.SdkCore
import logintake.LogIntakeServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.datadog.android.core.internal.privacy.ConsentProvider
import utils.ThreadUtils
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebRumFeatureFactoryTest {

    @Test
    fun storageKeepsBatchAndLastViewEventAndUploaderPostsToTheConfiguredEndpoint() {
        val context: Context = RuntimeEnvironment.getApplication()
        val executor = Executors.newSingleThreadExecutor()
        // The executor handed to the core is the one the test later drains before it reads any
        // file.
        SdkCore.instance = SdkCore("token", "browser", "2.0", ConsentProvider(true), executor, OkHttpClient())
        LogIntakeServer().use { server ->
            val configuration = DatadogConfig.RumFeatures.RumConfiguration(server.url)

            val writer = WebRumFeatureFactory.createStorage(context, configuration).writer
            listOf("""{"type":"view","id":1}""", """{"type":"action"}""", """{"type":"view","id":2}""")
                .forEach { writer.write(JsonParser.parseString(it)) }
            // Shutdown lets queued tasks finish, and waiting up to five seconds means the file
            // checks see completed writes.
            executor.shutdown()
            executor.awaitTermination(5, TimeUnit.SECONDS)

            // Only view events update this file: the action in between is skipped, and view 2
            // replaces view 1.
            assertEquals("""{"type":"view","id":2}""", ThreadUtils.getLastViewEventFile(context).readText())
            // All three events go into one batch file, one JSON document per line.
            val batch = File(context.filesDir, "dd-web-rum").listFiles()!!.single().readText()
            assertEquals(3, batch.lines().size)

            // The upload returns 202, and the server records one batch under the RUM path, keyed
            // by the token given to SdkCore.
            assertEquals(202, WebRumFeatureFactory.createUploader(configuration).upload(batch.toByteArray()))
            assertEquals(listOf("/api/v2/rum" to "token"), server.batches.map { it.path to it.apiKey })
        }
    }
}
