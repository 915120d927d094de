/*
 * Joined step of the voice chat state machine: only Leave is valid, returning to LoggedInState so
 * the login is kept, while any other event, a second Join included, produces DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class JoinedState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to Joined State")
                newState = LoggedInState()
            }
            else -> {
                Logger2.log(this, "(Vivox) Invalid action $event passed to state $this")
                newState = DesyncState()
            }
        }
        return newState
    }
}
