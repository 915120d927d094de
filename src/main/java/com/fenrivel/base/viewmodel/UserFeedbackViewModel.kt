/*
 * Holds the feedback form's email and comment and derives whether the form can be submitted. The
 * email is optional but must match Android's email pattern when it is present, and the comment
 * must not be empty. Submitting logs both fields as one analytics event.
 */
package com.fenrivel.base.viewmodel

import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import analytics.Analytics

class UserFeedbackViewModel : ViewModel() {

    val email = MutableLiveData<String>()
    val comment = MutableLiveData<String>()

    fun refreshComment() {
        val commentText = comment.value
    }

    /**
     * Has no value until a source emits. Because the comment flag starts false, valid stays false
     * until a non-empty comment arrives. For example, comment "hi" with email "" gives true, while
     * email "x@" gives false.
     */
    val valid = MediatorLiveData<Boolean>().apply {

        var isEmailValid = true
        var isCommentValid = false

        addSource(email) {
            isEmailValid = if (it.isEmpty()) true else matchesEmail(it)
            value = isEmailValid && isCommentValid
        }

        addSource(comment) {
            isCommentValid = it != ""
            value = isEmailValid && isCommentValid
        }
    }

    /** Sends the feedback as the app's analytics event. */
    fun submit() {
        val params = Bundle()
        params.putString("email", email.value)
        params.putString("comment", comment.value)
        Analytics.logEvent("user_feedback", params)
    }

    private fun matchesEmail(s: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(s).matches()
    }
}
