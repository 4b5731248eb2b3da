/*
 * Fetches the customer's addresses, keeps their JSON objects, and mirrors one display line per
 * address in an ArrayAdapter. Clicks look up the address by position. A short click stores its id
 * and leaves the screen, a long click opens the form to change it, and the add button opens an
 * empty form.
 */
package viewmodels

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.requests.FxOrderApi
import com.evvato.amxremit.fxOrder.activities.ShippingAddressActivity
import org.json.JSONObject

/**
 * The customer's shipping addresses: listed, one chosen (the screen returns it), one added or
 * changed in the address form.
 */
class ChooseShippingAddressViewModel(private val activity: BaseActivity) {
    /** The addresses fetched, in the order of [addressAdapter]; each fetch adds to it */
    val addressList = ArrayList<JSONObject>()
    val addressAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)

    fun fetchAddresses() {
        FxOrderApi.send(activity, "GET", "addresses", null) { data ->
            val list = data.getJSONArray("addresses")
            // Appends to the list rather than replacing it.
            for (i in 0 until list.length()) addressList.add(list.getJSONObject(i))
            addressAdapter.clear()
            // The adapter is rebuilt from the whole list, so a row's position is also its index in
            // addressList.
            addressAdapter.addAll(addressList.map { FxOrderApi.addressLine(it) })
        }
    }

    /** Chooses the address at [position]: the screen goes back with it as its result */
    fun onAddressClick(position: Int) {
        // Stores the id on this activity's own intent under "shoppingAddressId", then leaves
        // through back.
        activity.intent.putExtra("shoppingAddressId", addressList[position].getInt("addressId"))
        activity.onBackPressed()
    }

    /** Opens the address form to change the address at [position] */
    fun onAddressLongClick(position: Int) {
        // The addressId extra tells the form which address to change; onAddAddressClick sends
        // none.
        activity.startActivity(Intent(activity, ShippingAddressActivity::class.java)
            .putExtra("addressId", addressList[position].getInt("addressId")))
    }

    /** Opens the address form for a new address */
    fun onAddAddressClick(view: View?) {
        activity.startActivity(Intent(activity, ShippingAddressActivity::class.java))
    }
}
