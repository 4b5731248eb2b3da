/*
 * Keeps the cart screen matching the server: every call that loads or changes the cart (the load
 * at construction, adding or removing a coupon, setting the address) hands its reply to showCart.
 * showCart rewrites the item lines, the three totals, the coupon list and the address fields in
 * one pass. refreshShippingAddress either sends addressId as the cart's new address or only
 * reloads the cart, depending on eventCall. Placing the order passes the server's document details
 * on to the payment screen.
 */
package viewmodels

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.requests.FxOrderApi
import com.evvato.amxremit.couponCode.CouponCodeFxOrderListAdapter
import com.evvato.amxremit.couponCode.CouponCodeFxOrderListModel
import com.evvato.amxremit.fxOrder.activities.ChooseShippingAddressActivity
import com.modernexchnage.omn.R
import org.json.JSONObject

/**
 * The foreign-currency cart: its items and totals, coupon codes applied and removed, the shipping
 * address, and placing the order.
 *
 * @param eventCall whether the screen was opened by an address being chosen
 */
class MyCartViewModel(private val activity: BaseActivity, var eventCall: Boolean) {
    /** Where the cart was opened from ("source" extra); "REMITTANCE" goes home on back */
    val source: String? = activity.intent.getStringExtra("source")

    /** The shipping address chosen, 0 when none */
    var addressId = 0

    /**
     * One line per cart item, joined with newlines.
     */
    @JvmField
    val itemsText = ObservableField("")

    /**
     * subTotal, discount and total hold the server's text as given, with no formatting here.
     */
    @JvmField
    val subTotal = ObservableField("")

    @JvmField
    val discount = ObservableField("")

    @JvmField
    val total = ObservableField("")

    @JvmField
    val addressText = ObservableField("")

    /** The coupon codes applied; a row's icon removes its code */
    val couponAdapter = CouponCodeFxOrderListAdapter(activity) { removeCoupon(it) }

    /**
     * The cart is requested as soon as the model is built; the fields stay empty until the reply
     * arrives.
     */
    init {
        FxOrderApi.send(activity, "GET", "cart", null, ::showCart)
    }

    /**
     * The reply is the whole cart, so the coupon list and totals are refreshed from it rather than
     * changed locally.
     */
    fun applyCouponCode(coupon: CouponCodeFxOrderListModel) {
        FxOrderApi.send(activity, "POST", "cart/coupons", JSONObject().put("couponCode", coupon.couponCode), ::showCart)
    }

    fun removeCoupon(coupon: CouponCodeFxOrderListModel) {
        // The code is the path's last segment; the reply is again the full cart.
        FxOrderApi.send(activity, "DELETE", "cart/coupons/" + coupon.couponCode, null, ::showCart)
    }

    /** Makes the address chosen ([addressId], when [eventCall]) the cart's, or reloads the cart's */
    fun refreshShippingAddress() {
        // The address is sent only when both hold, e.g. eventCall true with addressId 0 just
        // reloads the cart, as does eventCall false with any id.
        if (eventCall && addressId != 0) {
            FxOrderApi.send(activity, "PUT", "cart/address", JSONObject().put("addressId", addressId), ::showCart)
        } else {
            FxOrderApi.send(activity, "GET", "cart", null, ::showCart)
        }
    }

    /** Opens the address list; the address chosen comes back as a result for request 1000 */
    fun onChooseAddressClick(view: View?) {
        val intent = Intent(activity, ChooseShippingAddressActivity::class.java).putExtra("shoppingAddressId", addressId)
        activity.startActivityForResult(intent, 1000)
    }

    /** Places the order and opens the payment page the server returns */
    fun onPlaceOrderClick(view: View?) {
        // No body: the server places whatever the cart holds.
        FxOrderApi.send(activity, "POST", "cart/place", null) { order ->
            val bundle = Bundle()
            // The payment screen receives the document number, finance year and net amount,
            // flagged as an FX cart order.
            bundle.putString("documentNumber", order.getString("documentNumber"))
            bundle.putString("financeYear", order.getString("financeYear"))
            bundle.putString("netPayableAmount", order.getString("netPayableAmount"))
            bundle.putBoolean("isFxOrder", true)
            bundle.putBoolean("isCart", true)
            AppNavigator.navigateToPayment(activity, order.getString("paymentUrl"), bundle)
        }
    }

    private fun showCart(cart: JSONObject) {
        // Each item line is fx_cart_item filled with foreign amount, quote name and local amount.
        val items = cart.getJSONArray("items")
        itemsText.set((0 until items.length()).joinToString("\n") {
            val item = items.getJSONObject(it)
            activity.getString(R.string.fx_cart_item, item.getString("foreignAmount"), item.getString("quoteName"), item.getString("localAmount"))
        })
        subTotal.set(cart.getString("subTotal"))
        discount.set(cart.getString("discount"))
        total.set(cart.getString("total"))
        // Coupons arrive as a plain array of code strings, each wrapped in a list model.
        val coupons = cart.getJSONArray("coupons")
        couponAdapter.submitList((0 until coupons.length()).map { CouponCodeFxOrderListModel(coupons.getString(it)) })
        val address = cart.optJSONObject("address")
        // addressId follows the server's value, so the address list is opened on the current one;
        // with no address it resets to 0.
        addressId = address?.getInt("addressId") ?: 0
        addressText.set(if (address == null) activity.getString(R.string.msg_no_shipping_address) else FxOrderApi.addressLine(address))
    }
}
