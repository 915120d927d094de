/*
 * Checks the feedback screen's submit gating, its analytics event and its return to the initial
 * activity, and checks the view model's valid rule directly. The activity test types into the
 * bound fields and reads whether submitButton is enabled. The model test sets the comment and
 * email values and reads valid after each change.
 */
package com.fenrivel.base.activities

import android.content.Intent
import com.fenrivel.base.viewmodel.UserFeedbackViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UserFeedbackActivityTest {
    private fun launch(): UserFeedbackActivity = Robolectric.buildActivity(UserFeedbackActivity::class.java,
        Intent().setClassName(RuntimeEnvironment.getApplication(), UserFeedbackActivity::class.java.name)).setup().get()

    /**
     * Both exits start InitialActivity and finish the feedback screen.
     */
    private fun UserFeedbackActivity.assertReturnsToInitial() {
        assertEquals(InitialActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        assertTrue(isFinishing)
    }

    @Test
    fun commentEnablesSubmitAndBothButtonsReturnToInitial() {
        val activity = launch()
        val binding = activity.binding
        assertFalse(binding.submitButton.isEnabled)
        binding.commentField.setText("Great game")
        assertTrue(binding.submitButton.isEnabled)
        binding.emailField.setText("a@b")
        assertFalse(binding.submitButton.isEnabled)
        binding.emailField.setText("a@b.com")
        assertTrue(binding.submitButton.isEnabled)
        binding.submitButton.performClick()
        // Submitting logs an event under the Analytics tag whose message contains user_feedback
        // and the entered email.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.contains("user_feedback") && it.msg.contains("a@b.com") })
        activity.assertReturnsToInitial()

        launch().also { it.binding.closeButton.performClick() }.assertReturnsToInitial()
    }

    @Test
    fun validNeedsACommentAndAnEmptyOrWellFormedEmail() {
        val model = UserFeedbackViewModel()
        // Trace: an email alone gives false, adding the comment "Nice" gives true,
        // "player@example" gives false, an empty email gives true again, and an empty comment
        // gives false.
        model.email.value = "player@example.com"
        assertEquals(false, model.valid.value)
        model.comment.value = "Nice"
        assertEquals(true, model.valid.value)
        model.email.value = "player@example"
        assertEquals(false, model.valid.value)
        model.email.value = ""
        assertEquals(true, model.valid.value)
        model.comment.value = ""
        assertEquals(false, model.valid.value)
    }
}
