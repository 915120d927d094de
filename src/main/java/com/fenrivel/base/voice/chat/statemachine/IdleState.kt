/*
 * Idle step of the voice chat state machine: Initialize is the only event it accepts, moving to
 * InitializedState, and anything else is logged as invalid and produces DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import logging.Logger2

class IdleState : VivoxState {
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        var newState : VivoxState
        when (event) {
            is VivoxEvent.Initialize -> {
                Logger2.log(this,"(Vivox) Initialize event passed to Idle State")
                newState = InitializedState()
            }
            else -> {
                Logger2.log(this,"(Vivox) Invalid action $event passed to state $this")
                newState = DesyncState()
            }
        }
        return newState
    }
}
