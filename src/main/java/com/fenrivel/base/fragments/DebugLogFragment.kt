/*
 * Shows the lines read from log.txt in the app's files directory as a list, with an options menu
 * to filter, navigate away or share them. onCreate turns on the options menu and onCreateView
 * inflates the layout. onViewCreated reads the file once and builds the adapter that the search
 * handler later filters. Sharing reads the file again, so it reflects entries written after the
 * list was built. The debug tools initializer runs on every resume.
 */
package com.fenrivel.base.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import bindings.FragmentDebugLogBinding
import debugtools.DebugToolsInitializer
import logging.Logger2
import org.koin.java.KoinJavaComponent
import com.fenrivel.base.R
import share.LogShareHelper

class DebugLogFragment : Fragment() {
    private lateinit var binding: FragmentDebugLogBinding
    private lateinit var logsAdapter: LogAdapter
    /**
     * Resolved from Koin lazily, on first use in the share branch.
     */
    private val logHelper: LogShareHelper by KoinJavaComponent.inject<LogShareHelper>(LogShareHelper::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.debug_log_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDebugLogBinding.inflate(inflater, container, false)
        (activity as AppCompatActivity).supportActionBar?.title = "Debug Logs"

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Debug tools initialize
        DebugToolsInitializer(requireContext()).initialize()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init logs
        val logData =
            Logger2.readLogs(this, requireActivity().filesDir.path + "/log.txt")

        logsAdapter = LogAdapter(logData)
        binding.logList.apply {
            adapter = logsAdapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                DividerItemDecoration(
                    binding.logList.context,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The query listener is attached only when the search item is selected, so filtering
            // starts only after that first tap. Both submit and every text change re-run the
            // adapter filter with the full query. Returning false leaves the SearchView's default
            // handling in place.
            item.itemId == R.id.searchItem -> {
                (item.actionView as SearchView).setOnQueryTextListener(object :
                    SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        logsAdapter.filter.filter(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        logsAdapter.filter.filter(newText)
                        return false
                    }
                })
                true
            }
            item.itemId == R.id.navigateItem -> {
                // Navigates with a fixed action id, with no arguments.
                findNavController().navigate(R.id.navigateAction)
                true
            }
            item.itemId == R.id.shareItem -> {
                val intent = Intent(Intent.ACTION_SEND)
                // joinToString with no arguments separates entries with ", ", so the text is one
                // line unless entries contain their own line breaks.
                val text: String =
                    Logger2.readLogs(this, requireActivity().filesDir.path + "/log.txt").joinToString()
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "Debug log")
                intent.putExtra(Intent.EXTRA_TEXT, text)
                // After starting this chooser, the branch also calls logHelper.share, so two share
                // requests are issued from one tap.
                startActivity(Intent.createChooser(intent, "Share via"))

                logHelper.share(requireActivity())
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
