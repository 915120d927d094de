/*
 * Initialized step of the voice chat state machine: Connect starts connecting, and any event other
 * than Connect, Leave or Initialize is logged as invalid and leads to DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class InitializedState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.Connect -> {
                Logger2.log(this, "(Vivox) Connect event passed to Initialized State")
                newState = ConnectingState()
            }

            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to Initialized State")
                newState = InitializedState()
            }

            is VivoxEvent.Initialize -> {
                Logger2.log(this, "(Vivox) Initialize event passed to Initialized State")
                newState = InitializedState()
            }

            else -> {
                Logger2.log(this, "(Vivox) Invalid action $event passed to state $this")
                newState = DesyncState()
            }
        }
        return newState
    }
}
