/*
 * Checks that SpanDataUploader posts a two-line batch to a local LogIntakeServer and gets 202
 * back. It also checks that the server saw exactly one request on /api/v2/spans, sent as UTF-8
 * plain text with the given key and the body unchanged.
 */
package telvelix

import logintake.LogIntakeServer
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test

class SpanDataUploaderTest {

    @Test
    fun postsBatchAsPlainTextToTheSpansTrack() {
        LogIntakeServer().use { server ->
            val uploader = SpanDataUploader(server.url, "token", "android", "1.0", OkHttpClient())

            assertEquals(202, uploader.upload("{\"span\":1}\n{\"span\":2}".toByteArray()))

            val batch = server.batches.single()
            assertEquals("/api/v2/spans", batch.path)
            assertEquals("text/plain;charset=UTF-8", batch.contentType)
            assertEquals("token", batch.apiKey)
            assertEquals("{\"span\":1}\n{\"span\":2}", batch.body)
        }
    }
}
