/*
 * Fallback state after an out-of-order event. Only JoinedSuccess, ConnectedSuccess or
 * LoggedInSuccess leaves it, jumping straight to the matching settled state without logging; every
 * other event, Leave included, returns a fresh DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class DesyncState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState

        when (event) {
            is VivoxEvent.JoinedSuccess -> {
                newState = JoinedState()
            }

            is VivoxEvent.ConnectedSuccess -> {
                newState = ConnectedState()
            }

            is VivoxEvent.LoggedInSuccess -> {
                newState = LoggedInState()
            }

            else -> {
                Logger2.log(this, "(Vivox) Invalid action $event passed to state $this")
                newState = DesyncState()
            }
        }
        return newState;
    }
}
