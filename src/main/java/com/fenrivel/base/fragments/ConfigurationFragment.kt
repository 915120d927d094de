/*
 * Shows four stored values in editable fields, lets each be edited on a separate edit-field
 * screen, writes them back to AppPreferences on demand and offers debug actions. onCreateView
 * fills the fields from AppPreferences and subscribes to the current back stack entry's saved
 * state under the keys "URL", "API", "Socket" and "IDFA". Each edit button navigates with the same
 * key as its label and the stored value. A value placed under a key is copied into its field.
 * Field text is only persisted when applySettings runs, and restartApp relaunches the app so a
 * fresh process starts.
 */
package com.fenrivel.base.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import bindings.FragmentConfigurationBinding
import com.fenrivel.utils.helpers.AppPreferences
import debugtools.DebugToolsInitializer

class ConfigurationFragment : Fragment() {
    private lateinit var binding: FragmentConfigurationBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentConfigurationBinding.inflate(inflater, container, false)

        (activity as AppCompatActivity).supportActionBar?.title = "Configurations"

        // Debug tools initialize
        DebugToolsInitializer(requireContext()).initialize()

        // Apps values
        binding.apply {
            // Fields start from the stored values each time the view is inflated, so unapplied
            // edits are lost when the view is recreated.
            urlEditText.setText(AppPreferences.getTargetUrl())
            apiEditText.setText(AppPreferences.getApiUrl())
            socketEditText.setText(AppPreferences.getSocketUrl())
            idfaEditText.setText(AppPreferences.getAdvertId())

            // The key string must equal the label passed on the next button's click; the LiveData
            // keeps its latest value, so a returned value is re-applied over the stored one
            // whenever the view is recreated.
            findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>(
                "URL"
            )?.observe(viewLifecycleOwner) { urlEditText.setText(it) }
            urlButton.setOnClickListener { openUrlSettings("URL") }

            findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>(
                "API"
            )?.observe(viewLifecycleOwner) { apiEditText.setText(it) }
            apiButton.setOnClickListener { openApiSettings("API") }

            findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>(
                "Socket"
            )?.observe(viewLifecycleOwner) { socketEditText.setText(it) }
            socketButton.setOnClickListener { openSocketSettings("Socket") }

            findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>(
                "IDFA"
            )?.observe(viewLifecycleOwner) { idfaEditText.setText(it) }
            idfaButton.setOnClickListener { openIdfaSettings("IDFA") }

            // Test crash and WebViewDebugging
            testButton.setOnClickListener { throwTestCrash() }
            debugButton.setOnClickListener { enableWebDebugging() }

            // Apply button
            applyButton.setOnClickListener { applySettings() }

            // Restart app
            submitButton.setOnClickListener { restartApp() }
        }

        return binding.root
    }

    /**
     * Hands the edit screen the stored URL rather than the field's current text, so an edit made
     * here but not applied is not carried over.
     */
    private fun openUrlSettings(label: String) {
        val action = EditFieldFragmentDirections.actionEditField(
            label,
            AppPreferences.getTargetUrl()
        )
        findNavController().navigate(action)
    }

    private fun openApiSettings(label: String) {
        val action = EditFieldFragmentDirections.actionEditField(
            label,
            AppPreferences.getApiUrl()
        )
        findNavController().navigate(action)
    }

    private fun openSocketSettings(label: String) {
        val action = EditFieldFragmentDirections.actionEditField(
            label,
            AppPreferences.getSocketUrl()
        )
        findNavController().navigate(action)
    }

    private fun openIdfaSettings(label: String) {
        val action = EditFieldFragmentDirections.actionEditField(
            label,
            AppPreferences.getAdvertId()
        )
        findNavController().navigate(action)
    }

    /**
     * The exception leaves the click handler uncaught, so the app process terminates.
     */
    private fun throwTestCrash() {
        throw RuntimeException("This is a test crash")
    }

    /**
     * The flag is static, so it affects every WebView in this process, including ones created
     * later, until the process ends.
     */
    private fun enableWebDebugging() {
        WebView.setWebContentsDebuggingEnabled(true)
    }

    /**
     * All four values are written whether or not they changed; an empty field stores an empty
     * string.
     */
    private fun applySettings() {
        binding.apply {
            AppPreferences.setTargetUrl(urlEditText.text.toString())
            AppPreferences.setApiUrl(apiEditText.text.toString())
            AppPreferences.setSocketUrl(socketEditText.text.toString())
            AppPreferences.setAdvertId(idfaEditText.text.toString())

            Toast.makeText(
                requireContext(),
                "Successfully applied data. Please reload!",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * makeRestartActivityTask clears the existing task and starts the launcher activity as its
     * root. The launch is requested before exit(0) ends the current process.
     * getLaunchIntentForPackage returning null makes the !! throw.
     */
    private fun restartApp() {
        val pm: PackageManager = context!!.packageManager
        val intent: Intent = pm.getLaunchIntentForPackage(context!!.packageName)!!
        val mainIntent = Intent.makeRestartActivityTask(intent.component)
        context!!.startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }
}
