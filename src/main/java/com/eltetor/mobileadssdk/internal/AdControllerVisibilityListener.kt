package com.eltetor.mobileadssdk.internal

import app.vast.BaseVideoAdPresenter

/**
 * Listener used for a change in ad visibility state
 */
internal class AdControllerVisibilityListener(
    adController: BaseVideoAdPresenter,
) : (Boolean) -> Unit {
    /**
     * The presenter is used only through its AdViewController base.
     */
    private val adController: AdViewController = adController

    override fun invoke(visible: Boolean) {
        // No change check here, so every call fires onShown or onHidden and their trackers, even
        // when repeated.
        if (visible) {
            adController.onShown()
        } else {
            adController.onHidden()
        }
    }
}
