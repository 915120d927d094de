// Stand-in for AndroidX RecyclerView (an AAR): a scrolling vertical list (a ListView inside) whose
// rows are the adapter's view holders, made by onCreateViewHolder, reused, bound by
// onBindViewHolder and refreshed by notifyDataSetChanged; no dividers unless a decoration adds them.
package androidx.recyclerview.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ListView

open class RecyclerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val list = ListView(context).apply { divider = null }

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var layoutManager: LayoutManager? = null

    var adapter: Adapter<*>? = null
        set(value) {
            field = value
            list.adapter = value?.let { Rows(it) }
        }

    fun addItemDecoration(decor: ItemDecoration) {
        decor.divider?.let { list.divider = it }
    }

    abstract class ViewHolder(val itemView: View)

    abstract class Adapter<VH : ViewHolder> {
        internal var onChanged: (() -> Unit)? = null
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        abstract fun getItemCount(): Int
        fun notifyDataSetChanged() {
            onChanged?.invoke()
        }
    }

    open class LayoutManager

    open class ItemDecoration {
        internal open val divider: Drawable? = null
    }

    private class Rows<VH : ViewHolder>(private val adapter: Adapter<VH>) : BaseAdapter() {
        init {
            adapter.onChanged = ::notifyDataSetChanged
        }

        override fun getCount() = adapter.getItemCount()
        override fun getItem(position: Int) = position
        override fun getItemId(position: Int) = position.toLong()

        @Suppress("UNCHECKED_CAST")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder = convertView?.tag as VH? ?: adapter.onCreateViewHolder(parent, 0).also { it.itemView.tag = it }
            adapter.onBindViewHolder(holder, position)
            return holder.itemView
        }
    }
}

/** Rows one under the other, which is how the list lays them out. */
class LinearLayoutManager(context: Context) : RecyclerView.LayoutManager()

/** The theme's list divider between rows. */
class DividerItemDecoration(context: Context, orientation: Int) : RecyclerView.ItemDecoration() {
    override val divider: Drawable? =
        context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run { getDrawable(0).also { recycle() } }

    companion object {
        const val VERTICAL = 1
    }
}
