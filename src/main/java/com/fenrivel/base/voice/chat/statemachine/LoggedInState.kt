/*
 * Logged-in step of the voice chat state machine: Join starts joining, Leave steps back to
 * ConnectedState, and any other event is logged as invalid and yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class LoggedInState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.Join -> {
                Logger2.log(this, "(Vivox) Join event passed to LoggedIn State")
                newState = JoiningState()
            }

            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to LoggedIn State")
                newState = ConnectedState()
            }

            else -> {
                Logger2.log(this, "(Vivox) Invalid action $event passed to state $this")
                newState = DesyncState()
            }
        }
        return newState
    }
}
