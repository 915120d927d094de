/*
 * Declares the single transition method that every voice-client state implements.
 */
package com.fenrivel.base.voice.chat.statemachine

/** A state of the voice client: each event gives the next state. */
interface VivoxState {
    fun consumeEvent(event: VivoxEvent): VivoxState
}
