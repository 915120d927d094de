/*
 * Collects user feedback through a data-bound layout backed by UserFeedbackViewModel, keeps the
 * window in sticky immersive full-screen mode, and returns to InitialActivity on submit or close,
 * which restarts the startup chain there.
 */
package com.fenrivel.base.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.fenrivel.base.viewmodel.UserFeedbackViewModel
import databinding.UserFeedbackBinding
import com.fenrivel.base.R

class UserFeedbackActivity : AppCompatActivity() {

    private lateinit var viewModel: UserFeedbackViewModel
    lateinit var binding: UserFeedbackBinding

    /**
     * Reapplied whenever the window regains focus and each time the keyboard is hidden, so the
     * system bars stay hidden after those interruptions.
     */
    private var systemUiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation  bar.
            or View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar.
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) // Sticky immersive mode.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(UserFeedbackViewModel::class.java)
        binding = DataBindingUtil.setContentView(this, R.layout.userfeedback_layout)
        // Without a lifecycle owner the binding cannot observe LiveData expressions in the layout.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.submitButton.setOnClickListener { onSubmitClicked(it) }
        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        binding.emailField.setOnFocusChangeListener { view, hasFoc -> onEmailFieldFocusChanged(view, hasFoc) }
        binding.commentField.setOnFocusChangeListener { view, hasFoc -> onCommentFieldFocusChanged(view, hasFoc) }
        // Only a partial flag set here; the full immersive set is applied in onWindowFocusChanged
        // once the window has focus.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val view = this.window.decorView
            view.systemUiVisibility = systemUiFlags
        }
    }

    /**
     * finish() removes this screen so going back from InitialActivity does not return to it.
     */
    private fun navigateToInitial() = startActivity(
        Intent(this, InitialActivity::class.java)
    ).also { finish() }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        this.window.decorView.systemUiVisibility = systemUiFlags
    }

    /**
     * submit() runs first and the screen then closes, whatever submit() returns.
     */
    private fun onSubmitClicked(v: View) = viewModel.submit().also {
        navigateToInitial()
    }

    private fun onCloseClicked(v: View) = navigateToInitial()

    private fun onEmailFieldFocusChanged(v: View, hasFocus: Boolean) {
        // Leaving the field hides the keyboard and restores the immersive flags.
        if (!hasFocus) hideKeyboard(v)
    }

    private fun onCommentFieldFocusChanged(v: View, hasFocus: Boolean) {
        // Same handling as the email field.
        if (!hasFocus) hideKeyboard(v)
    }
}
