/*
 * Logging-in step of the voice chat state machine: LoggedInSuccess moves to LoggedInState, Leave
 * abandons the login and returns to ConnectedState, and any other event is logged as invalid and
 * yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class LoggingInState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.LoggedInSuccess -> {
                Logger2.log(this, "(Vivox) LoggedInSuccess event passed to LoggingIn State")
                newState = LoggedInState()
            }

            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to LoggingIn State")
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
