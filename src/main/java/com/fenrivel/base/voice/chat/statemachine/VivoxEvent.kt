/*
 * Inputs to the voice client's state machine: requests to initialize, connect, log in, join and
 * leave, plus success reports, each a singleton.
 */
package com.fenrivel.base.voice.chat.statemachine

sealed class VivoxEvent {
    data object Initialize : VivoxEvent()
    data object Connect : VivoxEvent()
    data object ConnectedSuccess : VivoxEvent()
    data object Login : VivoxEvent()
    data object LoggedInSuccess : VivoxEvent()
    data object Join : VivoxEvent()
    data object JoinedSuccess : VivoxEvent()
    data object Leave : VivoxEvent()
}
