/*
 * checkSession tests started before finished, so a session that was never started reports that
 * error first. Both checks throw IllegalStateException, unlike checkNotNull, which throws
 * IllegalArgumentException.
 */
package app.vast

/**
 * Argument and state checks that throw with the given message.
 */
object ArgumentChecks {
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun checkSession(session: AdSession) {
        if (!session.started) throw IllegalStateException("AdSession is not started")
        if (session.isFinished) throw IllegalStateException("AdSession is finished")
    }
}
