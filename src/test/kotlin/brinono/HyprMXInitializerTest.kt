/*
 * Checks that both HyprMX entry points set the given distributor id on the SDK object and each
 * call the listener once with true.
 */
package brinono

import com.hyprmx.android.sdk.core.HyprMXIf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HyprMXInitializerTest {

    @Test
    fun bothEntryPointsHandTheDistributorIdToTheSdkAndCallTheListener() {
        val results = mutableListOf<Any?>()
        val sdk = HyprMXIf()

        HyprMXInitializer.initialize(sdk, RuntimeEnvironment.getApplication(), "d1") { results += it }
        assertEquals("d1", sdk.distributorId)
        HyprMXInitializer.initializeWithDefaults(sdk, RuntimeEnvironment.getApplication(), "d2") { results += it }
        assertEquals("d2", sdk.distributorId)

        // Both calls land in one list, so this also shows that neither entry point skipped or
        // repeated its listener call.
        assertEquals(listOf<Any?>(true, true), results)
    }
}
