/*
 * Keeps one skipped flag across invocations; each call reads completion from the video session,
 * and from the VPAID session only when there is no video session.
 */
package com.eltetor.mobileadssdk.internal

import app.vast.AdSessionHolder

/**
 * The close button's action. Before the ad has completed, the first tap skips it (the session
 * stops its player and shows the end card, or closes when it has none); after completion, or on
 * a later tap, the session is closed.
 */
internal class AdCompletionChecker(private val sessionHolder: AdSessionHolder) : () -> Unit {
    private var skipped = false

    override fun invoke() {
        val video = sessionHolder.videoSession
        val vpaid = sessionHolder.vpaidSession
        // With neither session, completed is true and the close path runs on nothing.
        val completed = video?.videoCompleted ?: vpaid?.adCompleted ?: true
        if (completed || skipped) {
            video?.onClosed()
            vpaid?.onClosed()
        } else {
            skipped = true
            video?.onReady()
            vpaid?.onReady()
        }
    }
}
