/*
 * Joining step of the voice chat state machine: JoinedSuccess completes the join into JoinedState,
 * and any event other than JoinedSuccess or Leave is logged as invalid and leads to DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class JoiningState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState: VivoxState
        when (event) {
            is VivoxEvent.JoinedSuccess -> {
                Logger2.log(this, "(Vivox) Joined event passed to Joining State")
                newState = JoinedState()
            }

            is VivoxEvent.Leave -> {
                Logger2.log(this, "(Vivox) Leave event passed to Joining State")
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
