/*
 * Binds transaction history rows to the item layout and reports a tapped row's model to the click
 * callback. The list is replaced wholesale through setItems.
 */
package viewmodel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.model.TransactionHistoryDTOModel
import com.modernexchnage.omn.R

/**
 * The rows of one transaction history list: beneficiary, date and reference, amount, status.
 */
class TransactionListAdapter(private val onItemClick: (TransactionHistoryDTOModel) -> Unit) :
    RecyclerView.Adapter<TransactionListAdapter.Holder>() {
    private var items: List<TransactionHistoryDTOModel> = emptyList()

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    fun setItems(items: List<TransactionHistoryDTOModel>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_transaction, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.getBeneficaryName()
        // Shows "<date> · <year>/<number>", with finance year and document number joined by a
        // slash.
        holder.detail.text = item.getDocumentDate() + " · " + item.getDocumentFinanceYear() + "/" + item.getDocumentNumber()
        // The amount text is followed by the localized dom_cur string.
        holder.amount.text = item.getLocalTrnxAmount() + " " + holder.itemView.context.getString(R.string.dom_cur)
        holder.status.text = item.getTransactionStatusDesc()
        // The listener is set again at each bind because holders are recycled; it captures this
        // position's item.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a layout without these ids fail when the holder is created, not at bind
         * time.
         */
        val name: TextView = view.findViewById<TextView>(R.id.transaction_name)!!
        val detail: TextView = view.findViewById<TextView>(R.id.transaction_detail)!!
        val amount: TextView = view.findViewById<TextView>(R.id.transaction_amount)!!
        val status: TextView = view.findViewById<TextView>(R.id.transaction_status)!!
    }
}
