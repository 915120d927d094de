/*
 * Callback contract for a voice chat client: it reports errors, participant additions, removals,
 * mutes and speaking, bare join and leave notices, and sound and microphone toggles.
 */
package com.fenrivel.base.voice.chat.interfaces

import com.fenrivel.base.voice.chat.VivoxError

interface IVivoxClientDelegate {

    fun error(error: VivoxError, message: String? = null)

    fun onParticipantAdded(participantId: String, isSelf: Boolean)

    fun onParticipantRemoved(participantId: String, channelName: String)

    fun onParticipantJoined()

    fun onParticipantMuted(participantId: String, muted: Boolean, channelName: String)

    fun onParticipantLeft()

    fun onParticipantSpeaking(participantId: String)

    fun onSoundToggled(enable: Boolean)

    fun onMicToggled(enable: Boolean)
}
