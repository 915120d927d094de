package com.eltetor.mobileadssdk.internal

import app.vast.AdViewController as AdPlayerHolder

/**
 * Forwards a visibility change to the primary and the fallback player, each checked on its own.
 */
internal class VisibilityToggleListener(private val playerHolder: AdPlayerHolder) :
    (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        val holder = playerHolder

        holder.primaryPlayer?.let { primary ->
            if (primary.adData.shown != visible) {
                primary.adData.shown = visible
                if (visible) primary.onShown() else primary.onHidden()
            }
        }

        holder.fallbackPlayer?.let { fallback ->
            if (fallback.adData.shown != visible) {
                fallback.adData.shown = visible
                if (visible) fallback.onShown() else fallback.onHidden()
            }
        }
    }
}
