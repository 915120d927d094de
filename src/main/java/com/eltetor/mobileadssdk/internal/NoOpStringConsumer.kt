/*
 * A string callback that ignores every value it receives.
 */
package com.eltetor.mobileadssdk.internal

internal object NoOpStringConsumer : ((String) -> Unit) {
    override fun invoke(value: String) {
        // no op
    }
}
