/*
 * Checks that getScope on a freshly built delegate of either kind throws NullPointerException, and
 * that PlayGames hands out one shared instance.
 */
package app.lifecycle.scope

import com.fenrivel.base.social.PlayGames
import org.junit.Assert.assertSame
import org.junit.Test

class ScopeDelegatesTest {

    @Test(expected = NullPointerException::class)
    fun genericHelperThrowsAsWritten() {
        GenericLifecycleScopeDelegate.getScope(GenericLifecycleScopeDelegate<Any>())
    }

    @Test(expected = NullPointerException::class)
    fun helperThrowsAsWritten() {
        LifecycleScopeDelegate.getScope(LifecycleScopeDelegate())
    }

    @Test
    fun playGamesHasOneInstance() {
        assertSame(PlayGames.getInstance(), PlayGames.getInstance())
    }
}
