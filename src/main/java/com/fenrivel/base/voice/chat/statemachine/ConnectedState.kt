/*
 * Connected step of the voice chat state machine, where consumeEvent returns a new state object
 * instead of changing itself. Login starts logging in, Leave drops back to InitializedState, and
 * any other event is logged as invalid and yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class ConnectedState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.Login -> {
                Logger2.log(this, "(Vivox) Login event passed to Connected State")
                newState = LoggingInState()
            }

            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to Connected State")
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
