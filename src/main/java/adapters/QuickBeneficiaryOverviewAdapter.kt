/*
 * Binds label/value pairs from OverViewModel items into item_quick_bene_overview rows. The list is
 * held by reference, so changes to it show only after the adapter is notified.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.quick_add_beneficiary.model.OverViewModel
import com.modernexchnage.omn.R

/**
 * The quick-add overview rows: a label and its value each.
 */
class QuickBeneficiaryOverviewAdapter(private val items: ArrayList<OverViewModel>) :
    RecyclerView.Adapter<QuickBeneficiaryOverviewAdapter.Row>() {

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, not on every bind. The layout must hold both
         * ids, or the !! throws when the row is created.
         */
        val label: TextView = view.findViewById<TextView>(R.id.overview_label)!!
        val value: TextView = view.findViewById<TextView>(R.id.overview_value)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_quick_bene_overview, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        holder.label.text = items[position].label
        holder.value.text = items[position].value
    }

    override fun getItemCount() = items.size
}
