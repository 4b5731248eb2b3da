/*
 * Runs the foreign-currency order screen as a chain of server calls, each handled in the callback
 * given to FxOrderApi.send. refreshData fills the currency spinner and loads the cart,
 * onGetRateClick prices the amount for the spinner's position, and onAddToCartClick puts that
 * priced currency and amount in the cart. An address chosen on the address list comes back through
 * handleActivityResult. Every cart reply goes through showCart, which keeps cartStatus, addressId
 * and addressText matching the server; selectedValue and isValueSelected are set together and
 * cleared together.
 */
package viewmodels

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.requests.FxOrderApi
import com.evvato.amxremit.fxOrder.activities.ChooseShippingAddressActivity
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils

/**
 * The foreign-currency order screen: the server's currencies, the price of the amount entered, the
 * order added to the cart, the cart's status and shipping address.
 */
class FxOrderViewModel(private val activity: BaseActivity) {
    /** The server's currencies, in the order of [currencyAdapter] */
    val currencies = ArrayList<JSONObject>()
    /**
     * Holds one label per entry of currencies, made as quoteName, a spaced dash, then
     * currencyName, so a spinner position indexes both lists alike.
     */
    val currencyAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item)

    /**
     * Spinner position of the chosen currency; onGetRateClick reads it as an index into
     * currencies.
     */
    @JvmField
    val currencyPosition = ObservableField(0)

    /**
     * The foreign amount as typed; it goes to the server as text and is emptied once the order
     * reaches the cart.
     */
    @JvmField
    val foreignAmount = ObservableField("")

    /** The server's price of the amount entered: the order "add to cart" adds */
    @JvmField
    val selectedValue = ObservableField<JSONObject?>()

    /**
     * True exactly while selectedValue holds a price: set with it in onGetRateClick and cleared
     * with it after adding to the cart.
     */
    @JvmField
    val isValueSelected = ObservableField(false)

    @JvmField
    val addressText = ObservableField("")

    /** The cart's status as the server last gave it: SUCCESS when it holds items */
    var cartStatus: String? = null

    /**
     * The address id from the last cart reply, 0 when the cart has none; handed to the address
     * list as the shoppingAddressId extra.
     */
    private var addressId = 0

    /** Loads the currencies (once) and the cart */
    fun refreshData() {
        // Currencies are fetched only while the list is empty, so a repeat refresh adds no
        // duplicate entries; the cart is fetched every time.
        if (currencies.isEmpty()) {
            FxOrderApi.send(activity, "GET", "currencies", null) { data ->
                val list = data.getJSONArray("currencies")
                // Each entry's JSON object and its label are added at the same index, keeping
                // currencies and the adapter aligned.
                for (i in 0 until list.length()) {
                    currencies.add(list.getJSONObject(i))
                    currencyAdapter.add(list.getJSONObject(i).getString("quoteName") + " - " + list.getJSONObject(i).getString("currencyName"))
                }
            }
        }
        FxOrderApi.send(activity, "GET", "cart", null, ::showCart)
    }

    /** The price line of the selected value */
    fun getQuoteText(): String {
        // With no price held the line is empty.
        val quote = selectedValue.get() ?: return ""
        // Fills fx_quote with the foreign amount, quote name, local amount and rate, in that
        // order.
        return activity.getString(R.string.fx_quote, quote.getString("foreignAmount"), quote.getString("quoteName"),
            quote.getString("localAmount"), quote.getString("rate"))
    }

    /** Asks the server for the price of the amount in the chosen currency */
    fun onGetRateClick(view: View?) {
        // A position past the end, or a list still loading, leaves nothing to price, so the click
        // does nothing; a null position counts as the first currency.
        val currency = currencies.getOrNull(currencyPosition.get() ?: 0) ?: return
        val body = JSONObject().put("currencyId", currency.getString("currencyId")).put("foreignAmount", foreignAmount.get())
        // The whole reply becomes the held price; getQuoteText and onAddToCartClick read their
        // fields from it.
        FxOrderApi.send(activity, "POST", "price", body) { data ->
            selectedValue.set(data)
            isValueSelected.set(true)
        }
    }

    /** Adds the priced order to the cart; the selection starts over */
    fun onAddToCartClick(view: View?) {
        val quote = selectedValue.get() ?: return
        // Currency and amount come from the priced reply, not from the spinner and field, so edits
        // made after pricing do not change what is added.
        val body = JSONObject().put("currencyId", quote.getString("currencyId")).put("foreignAmount", quote.getString("foreignAmount"))
        FxOrderApi.send(activity, "POST", "cart/items", body) { data ->
            showCart(data)
            selectedValue.set(null)
            isValueSelected.set(false)
            foreignAmount.set("")
            AppUtils.showMessage(activity, activity.getString(R.string.msg_added_to_cart))
        }
    }

    /** Opens the address list; the address chosen comes back as a result for request 999 */
    fun onChooseAddressClick(view: View?) {
        val intent = Intent(activity, ChooseShippingAddressActivity::class.java).putExtra("shoppingAddressId", addressId)
        activity.startActivityForResult(intent, 999)
    }

    /** Makes the address chosen the cart's shipping address */
    fun handleActivityResult(data: Intent) {
        // An intent without an addressId extra sends 0.
        val body = JSONObject().put("addressId", data.getIntExtra("addressId", 0))
        FxOrderApi.send(activity, "PUT", "cart/address", body, ::showCart)
    }

    /**
     * Applies a cart reply: stores its status, then the address id and line; a cart with no
     * address object sets the id back to 0 and shows the no-address message.
     */
    private fun showCart(cart: JSONObject) {
        cartStatus = cart.getString("status")
        val address = cart.optJSONObject("address")
        addressId = address?.getInt("addressId") ?: 0
        addressText.set(if (address == null) activity.getString(R.string.msg_no_shipping_address) else FxOrderApi.addressLine(address))
    }
}
