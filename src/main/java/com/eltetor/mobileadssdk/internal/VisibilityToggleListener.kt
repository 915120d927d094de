package com.eltetor.mobileadssdk.internal

import app.vast.AdSessionHolder

/**
 * Forwards a visibility change to the video and the VPAID session, each checked on its own.
 */
internal class VisibilityToggleListener(private val sessionHolder: AdSessionHolder) :
    (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        sessionHolder.videoSession?.let { video ->
            if (video.adData.shown != visible) {
                video.adData.shown = visible
                if (visible) video.onShown() else video.onHidden()
            }
        }

        sessionHolder.vpaidSession?.let { vpaid ->
            if (vpaid.adData.shown != visible) {
                vpaid.adData.shown = visible
                if (visible) vpaid.onShown() else vpaid.onHidden()
            }
        }
    }
}
