/*
 * Shows each pricing option as a plain padded TextView holding the row's own text. Tapping it
 * calls the row's select, so the row decides what picking means.
 */
package adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the pricing option rows ([RateItemAdapter]) in a list; a tap picks the option.
 */
class ItemListWrapper(private val rows: List<*>) : RecyclerView.Adapter<ItemListWrapper.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.setPadding(16, 16, 16, 16)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every element must be a RateItemAdapter; anything else makes this cast throw when the
        // row is bound.
        val row = rows[position] as RateItemAdapter
        holder.text.text = row.text()
        holder.text.setOnClickListener { row.select() }
    }

    override fun getItemCount() = rows.size
}
