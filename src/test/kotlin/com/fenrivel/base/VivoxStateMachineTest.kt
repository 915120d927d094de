/*
 * Drives the voice-chat state objects through event sequences and checks which state class each
 * event produces. Each test gives walk a start state and ordered event/expected-class pairs, so a
 * wrong transition fails at the first step that differs. The first test climbs from idle to joined
 * and then steps back one level per Leave. The second shows that an event the current state does
 * not accept lands in a desync state, which only a success event leaves.
 */
package com.fenrivel.base

import com.fenrivel.base.voice.chat.statemachine.ConnectedState
import com.fenrivel.base.voice.chat.statemachine.ConnectingState
import com.fenrivel.base.voice.chat.statemachine.DesyncState
import com.fenrivel.base.voice.chat.statemachine.IdleState
import com.fenrivel.base.voice.chat.statemachine.InitializedState
import com.fenrivel.base.voice.chat.statemachine.JoinedState
import com.fenrivel.base.voice.chat.statemachine.JoiningState
import com.fenrivel.base.voice.chat.statemachine.LoggedInState
import com.fenrivel.base.voice.chat.statemachine.LoggingInState
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent
import com.fenrivel.base.voice.chat.statemachine.VivoxState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VivoxStateMachineTest {

    /**
     * fold passes the state returned by each consumeEvent on as the receiver of the next event.
     * The assertion message is the event, so a failure names the step that went wrong.
     */
    private fun walk(start: VivoxState, vararg steps: Pair<VivoxEvent, Class<*>>) {
        steps.fold(start) { state, (event, expected) ->
            state.consumeEvent(event).also { assertEquals("$event", expected, it.javaClass) }
        }
    }

    @Test
    fun eventsMoveUpToJoinedAndLeaveStepsBack() = walk(
        IdleState(),
        VivoxEvent.Initialize to InitializedState::class.java,
        VivoxEvent.Connect to ConnectingState::class.java,
        VivoxEvent.ConnectedSuccess to ConnectedState::class.java,
        VivoxEvent.Login to LoggingInState::class.java,
        VivoxEvent.LoggedInSuccess to LoggedInState::class.java,
        VivoxEvent.Join to JoiningState::class.java,
        VivoxEvent.JoinedSuccess to JoinedState::class.java,
        VivoxEvent.Leave to LoggedInState::class.java,
        VivoxEvent.Leave to ConnectedState::class.java,
        VivoxEvent.Leave to InitializedState::class.java
    )

    /**
     * From desync, Leave stays desynced, but any success event jumps straight to its matching
     * state, as LoggedInSuccess does to LoggedInState whatever state came before.
     */
    @Test
    fun unacceptedEventDesyncsUntilASuccessEvent() = walk(
        JoinedState(),
        VivoxEvent.Join to DesyncState::class.java,
        VivoxEvent.Leave to DesyncState::class.java,
        VivoxEvent.LoggedInSuccess to LoggedInState::class.java,
        VivoxEvent.Login to DesyncState::class.java,
        VivoxEvent.JoinedSuccess to JoinedState::class.java,
        VivoxEvent.Join to DesyncState::class.java,
        VivoxEvent.ConnectedSuccess to ConnectedState::class.java
    )
}
