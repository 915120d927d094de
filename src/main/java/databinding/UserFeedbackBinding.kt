/*
 * Hand-written data binding that keeps two EditTexts in step with the feedback view model's
 * LiveData and matches the submit button's enabled state to valid. A lifecycle owner must already
 * be set; setViewModel then registers observers that live as long as that owner.
 */
package databinding

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import com.fenrivel.base.R
import com.fenrivel.base.viewmodel.UserFeedbackViewModel

/**
 * Data binding of userfeedback_layout: emailField is bound both ways to the view model's email,
 * commentField to its comment, and the submit button is enabled while valid is true.
 */
class UserFeedbackBinding(root: View) : ViewDataBinding(root) {
    val emailField: EditText = root.findViewById(R.id.emailField)
    val commentField: EditText = root.findViewById(R.id.commentField)
    val submitButton: Button = root.findViewById(R.id.submitButton)
    val closeButton: Button = root.findViewById(R.id.closeButton)

    fun setViewModel(viewModel: UserFeedbackViewModel) {
        // Without a lifecycle owner, nothing is bound or observed and the call returns silently.
        val owner = lifecycleOwner ?: return
        bind(emailField, viewModel.email)
        bind(commentField, viewModel.comment)
        // The button is set at once because observers receive values only while the owner is
        // started; a null valid counts as disabled.
        submitButton.isEnabled = viewModel.valid.value == true
        viewModel.valid.observe(owner) { submitButton.isEnabled = it == true }
    }

    private fun bind(field: EditText, data: MutableLiveData<String>) {
        // Comparing the text first stops a loop: setText fires the watcher below, which would
        // write the same value back.
        data.observe(lifecycleOwner!!) { if (field.text.toString() != it) field.setText(it) }
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only real changes are written, so a value the observer just set is not posted
                // again; setting value requires the main thread.
                if (data.value != s.toString()) data.value = s.toString()
            }
        })
    }
}
