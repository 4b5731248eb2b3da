/*
 * Turns a list of row view models into beneficiary rows. Each row inflates item_beneficiary
 * through data binding and is given the view model at its position.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.beneficiary2.BeneficiaryItemViewModel
import bindings.ItemBeneficiaryBinding
import com.modernexchnage.omn.R

/**
 * The beneficiary list's rows, each bound to its row view model.
 */
class BeneficiaryAdapter(private val items: ArrayList<BeneficiaryItemViewModel>) :
    RecyclerView.Adapter<BeneficiaryAdapter.Row>() {

    class Row(val binding: ItemBeneficiaryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_beneficiary, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        /**
         * The binding is flushed at once, so a recycled row shows this position's values before it
         * is measured and drawn, and never the previous item's values for a frame.
         */
        holder.binding.setViewModel(items[position])
        holder.binding.executePendingBindings()
    }

    override fun getItemCount() = items.size
}
