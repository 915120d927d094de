/*
 * Initializes the SDK against the local server and checks three things: the reported statuses, the
 * request timeouts kept in AdRequestConfig, and SdkLogger's log levels. Before each test, the SDK
 * is only pointed at the server; each test calls initialize itself, with the default key or with
 * one it registers. SdkLogger's private level and remote logger are read through reflection, so
 * renaming those fields breaks these tests.
 */
package sdk

import android.util.Log
import app.logging.SdkLogger
import app.vast.AdRequestConfig
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.eltetor.mobileadssdk.DataDogProvider
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus.INITIALIZED_FAILURE
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus.INITIALIZED_SUCCESS
import com.eltetor.mobileadssdk.EltetorMobileAds.InitializationStatus.INITIALIZING
import com.eltetor.mobileadssdk.internal.LogLevel
import com.datadog.android.log.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import sdk.SdkTestSupport.initialize

@RunWith(RobolectricTestRunner::class)
class InitializationTest {
    @Before
    fun pointAtServer() {
        SdkTestSupport.pointSdkAtServer()
    }

    /**
     * The timeouts are always listed in the order load, max, read.
     */
    private fun timeouts() = listOf(AdRequestConfig.loadTimeout, AdRequestConfig.maxTimeout, AdRequestConfig.readTimeout)

    @Test
    fun initializesWithTheServersTimeoutsAndLogLevel() {
        assertEquals(listOf(INITIALIZING to null, INITIALIZED_SUCCESS to null), initialize())
        // The server's config sends -1, 0 and -7. The non-positive load timeout becomes
        // Int.MAX_VALUE, and the other two become 15000.
        assertEquals(listOf(Int.MAX_VALUE, 15000, 15000), timeouts())
        // The remote log level is taken from the server's config at initialization.
        assertEquals(LogLevel.FULL, remoteLevel())
        // the host creates the provider, which starts the log service
        Robolectric.setupContentProvider(DataDogProvider::class.java)
        assertEquals(DatadogSite.EU1, Datadog.configuration?.site)
    }

    @Test
    fun positiveTimeoutsAreKeptAndFailuresResetThem() {
        val key = "7a0e1b2c-3d4e-4f50-8a6b-7c8d9e0f1a2b"
        // Registering a key again replaces the config served for it, as happens again further
        // down.
        SdkTestSupport.server.addApiKey(key, """{"can_continue":true,"load_timeout":8000,"max_timeout":9000,"read_timeout":7000}""")
        assertEquals(INITIALIZED_SUCCESS, initialize(key).last().first)
        // Positive values from the server are kept unchanged.
        assertEquals(listOf(8000, 9000, 7000), timeouts())

        val unknown = initialize("00000000-0000-0000-0000-000000000001")
        assertEquals(INITIALIZED_FAILURE to "Initialization failed. Response code: 401; Message: Unauthorized;", unknown.last())
        // After a failure, all three timeouts return to 15000, the same values that
        // awaitFailureReset waits for.
        assertEquals(listOf(15000, 15000, 15000), timeouts())

        SdkTestSupport.server.addApiKey(key, """{"can_continue":false}""")
        // A successful response whose config has can_continue false still ends in failure, and the
        // message says so.
        assertTrue(initialize(key).last().second!!.endsWith("Response code: 200; Message: OK; CanContinue: false"))

        // Port 1 refuses connections, so initialization fails with the connection error text.
        System.setProperty("bmas.server", "http://127.0.0.1:1")
        val noServer = initialize()
        assertEquals(INITIALIZED_FAILURE, noServer.last().first)
        assertTrue(noServer.last().second, noServer.last().second!!.contains("Connection refused"))
    }

    @Test
    fun logFiltersAndPersistedLevel() {
        initialize()
        // Clears earlier output so that only this test's LOGTEST lines are counted.
        ShadowLog.clear()
        SdkLogger.setMinLevel(Log.INFO)
        SdkLogger.debug("LOGTEST", "debug hidden")
        SdkLogger.warn("LOGTEST", "warn shown")
        SdkLogger.setMinLevel(Log.VERBOSE)
        SdkLogger.verbose("LOGTEST", "verbose shown")
        // The debug line falls below INFO and is dropped. The verbose line passes because the
        // minimum was lowered before it was logged.
        assertEquals(listOf("warn shown", "verbose shown"), ShadowLog.getLogsForTag("LOGTEST").map { it.msg })

        // Each entry maps a level to how many of the five calls below reach the remote logger.
        // ERROR passes only error; INFO passes info, warn and error; FULL passes all five.
        val sent = mapOf(LogLevel.OFF to 0, LogLevel.ERROR to 1, LogLevel.INFO to 3, LogLevel.FULL to 5)
        for ((level, count) in sent) {
            SdkLogger.setLogLevel(level)
            val logger = remoteLogger()
            // The entries are cleared for each level, so the size counts only that level's five
            // calls.
            logger.entries.clear()
            listOf(SdkLogger::verbose, SdkLogger::debug, SdkLogger::info, SdkLogger::warn, SdkLogger::error)
                .forEach { it("REMOTE", "message", null) }
            // The level's name is the assertion message, which identifies the failing level.
            assertEquals(level.name, count, logger.entries.size)
        }
        // Remote entries carry the tag and message at the end of a formatted prefix.
        assertTrue(remoteLogger().entries.last().message.endsWith("] REMOTE: message"))

        // a failed initialize keeps the level that was set; a successful one takes the server's
        SdkLogger.setLogLevel(LogLevel.INFO)
        initialize("00000000-0000-0000-0000-000000000001")
        assertEquals(LogLevel.INFO, remoteLevel())
    }

    /**
     * Reads SdkLogger's private logLevel field through reflection, because the test has no other
     * way to see the remote level.
     */
    private fun remoteLevel() = SdkLogger::class.java.getDeclaredField("logLevel").apply { isAccessible = true }.get(SdkLogger)

    private fun remoteLogger() =
        SdkLogger::class.java.getDeclaredField("internalLogger").apply { isAccessible = true }.get(SdkLogger) as Logger
}
