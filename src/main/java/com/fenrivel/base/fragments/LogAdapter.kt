package com.fenrivel.base.fragments

import com.fenrivel.base.R
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * filteredLogs starts as the same list instance as logs, not a copy.
 */
class LogAdapter(private val logs: List<String>) : RecyclerView.Adapter<LogAdapter.LogViewHolder>(), Filterable {

    var filteredLogs: List<String> = arrayListOf<String>()

    init {
        filteredLogs = logs
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_log, parent, false)
        return LogViewHolder(view)
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        holder.bindLog(filteredLogs[position])
    }

    override fun getItemCount(): Int {
        return filteredLogs.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()
                // An empty constraint restores the full list. Otherwise the match is a
                // case-sensitive substring test on each line. This runs on the filter's worker
                // thread, so the shown list only changes in publishResults.
                val filtered = if (charString.isEmpty()) {
                    logs
                } else {
                    logs.filter { it.contains(constraint) }
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Null results fall back to an empty list, so the adapter shows nothing rather
                // than failing.
                filteredLogs = results.values as ArrayList<String>? ?: arrayListOf<String>()
                notifyDataSetChanged()
            }
        }
    }

    inner class LogViewHolder(logView: View) : RecyclerView.ViewHolder(logView) {
        private val logText: TextView = logView.findViewById(R.id.tvLog)

        // Expects a log of the form "[tag][source]message" and highlights the first two bracketed parts
        fun bindLog(log: String) {
            val groups = arrayListOf<String>()

            // This is a non-greedy match, so each group ends at the first following "]". The
            // message is the rest of the line, bracketed or not: "[I][Net]done" and
            // "[I][Net][done]" both yield I, Net and done.
            val pattern: Pattern = Pattern.compile("\\[(.*?)]")
            val matcher: Matcher = pattern.matcher(log)
            while (groups.size < 2 && matcher.find()) {
                groups.add(matcher.group(1))
            }
            groups.add(log.substring(matcher.end()).removeSurrounding("[", "]"))

            // The fromHtml overload with flags exists only from API 24. Older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                logText.setText(Html.fromHtml("[<b><font color=#f4a31d>${groups[0]}</font></b>][<b><font color=#3ca05c>${groups[1]}</font></b>]${groups[2]}", Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            } else {
                logText.setText(Html.fromHtml("[<b><font color=#f4a31d>${groups[0]}</font></b>][<b><font color=#3ca05c>${groups[1]}</font></b>]${groups[2]}"), TextView.BufferType.SPANNABLE)
            }
        }
    }
}
