/*
 * Shows one text field for editing a value named by its navigation arguments and passes each later
 * change back to the screen that opened it. The label sets the action bar title and the field's
 * hint, and the placeholder seeds the text. Two preset views fill the field from string resources
 * named by a prefix and the upper-cased label, and a third fills it with a fixed prefix. The text
 * watcher is attached after the seed text, so only edits and preset clicks reach the previous back
 * stack entry's saved state.
 */
package com.fenrivel.base.fragments

import databinding.FragmentEditFieldBinding
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import debugtools.DebugToolsInitializer
import java.util.Locale

class EditFieldFragment : Fragment() {

    private val args: EditFieldFragmentArgs by navArgs()
    private lateinit var binding: FragmentEditFieldBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEditFieldBinding.inflate(inflater, container, false)

        // The host must be an AppCompatActivity or this cast throws; the title is skipped only
        // when there is no support action bar.
        val activity = (activity as AppCompatActivity)
        activity.supportActionBar?.title = "Edit ${args.editLabel}"

        DebugToolsInitializer(requireContext()).initialize()
        // Upper-cased once for the preset lookups, so a label "Api" gives the resource names
        // "LOAD_API" and "STAGING_API".
        val resourceLabel = args.editLabel.uppercase(Locale.getDefault())
        binding.input.apply {
            hint = args.editLabel
        }

        binding.teEditFieldValue.apply {
            setText(args.valuePlaceholder)
        }

        // Only the two resource-backed presets are hidden for the label "IDFA"; the third preset
        // view stays visible.
        updateVisibility(binding.tvConfigurationLocalHost, args.editLabel)
        updateVisibility(binding.tvConfigurationStaging, args.editLabel)

        binding.tvConfigurationLocalHost.setOnClickListener { onLoadClick(binding, this, resourceLabel, it) }
        binding.tvConfigurationStaging.setOnClickListener { onStagingClick(binding, this, resourceLabel, it) }
        binding.tvConfigurationLocalIp.setOnClickListener { onLocalHostClick(binding, it) }
        binding.teEditFieldValue.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Hands the edited value back to the previous screen under the label as key
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // With no previous back stack entry nothing is stored, and the key is the label
                // exactly as passed in, so the earlier screen reads it under that same string.
                findNavController()
                    .previousBackStackEntry
                    ?.savedStateHandle
                    ?.set(args.editLabel, p0.toString())
            }

            override fun afterTextChanged(p0: Editable?) { }

        })

        return binding.root
    }

    private fun getResourceString(value: String) : String {
        val resource = resources
        val packageName = requireActivity().packageName
        // getIdentifier returns 0 when no string resource has this name, and getString(0) then
        // throws Resources.NotFoundException, so each label whose presets are shown needs both
        // LOAD_ and STAGING_ entries.
        val id = resource.getIdentifier(value, "string", packageName)

        return getString(id)
    }

    private fun updateVisibility(textView: TextView, editLabel: String) {
        textView.apply {
            visibility = if(editLabel == "IDFA") View.GONE else View.VISIBLE
        }
    }

    private fun onLoadClick(
        binding: FragmentEditFieldBinding,
        fragment: EditFieldFragment,
        resourceLabel: String,
        view: View
    ) {
        binding.teEditFieldValue.setText(fragment.getResourceString("LOAD" + "_" + resourceLabel))
    }

    private fun onStagingClick(
        binding: FragmentEditFieldBinding,
        fragment: EditFieldFragment,
        resourceLabel: String,
        view: View
    ) {
        binding.teEditFieldValue.setText(fragment.getResourceString("STAGING" + "_" + resourceLabel))
    }

    private fun onLocalHostClick(binding: FragmentEditFieldBinding, view: View) {
        binding.teEditFieldValue.setText("http://10.10.")
    }
}
