/*
 * Connecting step of the voice chat state machine, which waits for ConnectedSuccess to reach
 * ConnectedState. Leave aborts back to InitializedState, and any other event, a second Connect
 * included, is logged as invalid and leads to DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class ConnectingState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.ConnectedSuccess -> {
                Logger2.log(this, "(Vivox) ConnectedSuccess event passed to Connecting State")
                newState = ConnectedState()
            }

            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to Connecting State")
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
