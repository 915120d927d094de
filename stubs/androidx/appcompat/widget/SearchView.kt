// Stand-in for AndroidX AppCompat's SearchView (an AAR): the platform SearchView, with the
// AppCompat listener type.
package androidx.appcompat.widget

import android.content.Context

/**
 * Extends the platform SearchView, while AppCompat's SearchView is its own LinearLayoutCompat
 * subclass.
 */
open class SearchView(context: Context) : android.widget.SearchView(context) {
    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String): Boolean
        fun onQueryTextChange(newText: String): Boolean
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener?) =
        setOnQueryTextListener(listener?.let {
            object : android.widget.SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String) = it.onQueryTextSubmit(query)
                override fun onQueryTextChange(newText: String) = it.onQueryTextChange(newText)
            }
        })
}
