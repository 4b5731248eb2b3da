/*
 * Lists the customer's rate alerts as text lines. refresh replaces placeOrders and the adapter's
 * contents together from the server's list, so a list position picks the same order in both. A tap
 * opens AddEditPlaceOrderActivity with that order as the selectedPO extra; the add button opens it
 * with no extra.
 */
package viewmodels

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import androidx.databinding.ObservableBoolean
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.requests.PlaceOrderApi
import com.evvato.amxremit.model.PlaceOrderModel
import com.evvato.amxremit.placeorder.activity.AddEditPlaceOrderActivity
import com.modernexchnage.omn.R

/**
 * The customer's rate alerts (place orders), fetched from the server on each [refresh]: one line
 * each; a tap opens it for editing, the menu's add button opens a new one.
 */
class PlaceOrderListViewModel(private val activity: BaseActivity) {
    /** The orders fetched last, in the order of [adapter] */
    val placeOrders = ArrayList<PlaceOrderModel>()
    /**
     * Shows the strings built by line, one per entry of placeOrders.
     */
    val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)

    /** True when the last fetch found no order */
    @JvmField
    val isEmpty = ObservableBoolean(false)

    fun refresh() {
        PlaceOrderApi.list(activity) { list ->
            placeOrders.clear()
            placeOrders.addAll(list)
            adapter.clear()
            adapter.addAll(list.map { line(it) })
            isEmpty.set(list.isEmpty())
        }
    }

    /** One order's line: beneficiary, amount, target rate and what the beneficiary receives */
    private fun line(order: PlaceOrderModel): String {
        // With no beneficiary, null is passed for both its name and its quote name.
        val bene = order.beneficiary
        return activity.getString(R.string.rate_alert_line, bene?.benificaryName, order.payAmount,
            order.targetRate, order.receiveAmount, bene?.currencyQuoteName)
    }

    /** Opens the order at [position] for editing */
    fun onItemClick(position: Int) {
        // The position must fall within the last fetch's list.
        activity.startActivity(Intent(activity, AddEditPlaceOrderActivity::class.java)
            .putExtra("selectedPO", placeOrders[position]))
    }

    /** Opens the form for a new rate alert */
    fun onAddClick(view: View?) {
        activity.startActivity(Intent(activity, AddEditPlaceOrderActivity::class.java))
    }
}
