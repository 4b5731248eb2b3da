/*
 * Drives the currency order screens against the test server. Each test builds the activities with
 * Robolectric, taps their views and then waits for the server's answer to reach the screen.
 * Screens are chained by taking the intent one activity started and building the next activity
 * from it. Results are passed back with receiveResult. Each test checks both the views and the
 * server's JSON state. The cart tests begin from a cart written straight into that state, which
 * skips the order screen.
 */
package com.evvato.amxremit.fxOrder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.fxOrder.activities.ChooseShippingAddressActivity
import com.evvato.amxremit.fxOrder.activities.FxOrderActivity
import com.evvato.amxremit.fxOrder.activities.MyCartActivity
import com.evvato.amxremit.fxOrder.activities.ShippingAddressActivity
import com.evvato.amxremit.transaction.TransactionActivity
import com.evvato.amxremit.waitFor
import com.google.gson.JsonParser
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FxOrderTest : ScreenTestBase() {
    /**
     * Read on each access, so it always returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The customer passed to logInAs. It is also the key of this customer's cart and address
     * entries in the server state.
     */
    private val customer = "28101234567"

    @Before
    fun setUp() {
        // Logs in before every test, since each screen here loads data for the session's customer.
        logInAs(customer)
    }

    @Test
    fun orderOfTwoCurrenciesShowsBothInTheCartWithTheServersTotal() {
        val order = Robolectric.buildActivity(FxOrderActivity::class.java).setup().get()
        // Waits until the four currencies have come from the server, since addToCart selects
        // currencies by position.
        waitFor { order.view<Spinner>(R.id.sp_currency).adapter.count == 4 }
        order.view<View>(R.id.toolbar_icon).performClick()
        // With nothing added, the cart icon shows the empty-cart error and no cart screen is
        // opened.
        assertEquals(app.getString(R.string.err_empty_cart), lastMessage())

        addToCart(order, 0, "100")
        addToCart(order, 1, "200")
        order.view<View>(R.id.toolbar_icon).performClick()
        val opened = shadowOf(order).nextStartedActivity
        assertEquals(MyCartActivity::class.java.name, opened.component!!.className)

        val cart = Robolectric.buildActivity(MyCartActivity::class.java, opened).setup().get()
        // The total is the sum of the two priced items: 38.500 + 83.600 = 122.100.
        waitFor { text(cart, R.id.tv_total) == "122.100" }
        assertEquals("100.00 USD: OMR 38.500\n200.00 EUR: OMR 83.600", text(cart, R.id.tv_items))
        // Besides the screens, the visit must leave an event with page name FX_ORDER among the
        // events the server recorded.
        assertTrue(server.state().getAsJsonArray("events").any {
            it.asJsonObject.getAsJsonObject("attributes").get("pageName")?.asString == "FX_ORDER" })
    }

    @Test
    fun validCouponLowersTheTotalAndAnUnknownOneShowsTheServersMessage() {
        val cart = openCart(38.5)
        // An empty code is refused on the device with a string resource. The unknown code below
        // goes to the server, and the server's text is shown.
        applyCoupon(cart, "")
        assertEquals(app.getString(R.string.invalid_coupon_code_to_proceed), lastMessage())
        applyCoupon(cart, "NOPE")
        waitFor { lastMessage() == "The coupon code NOPE is not valid" }

        applyCoupon(cart, "FX5")
        val coupons = cart.view<RecyclerView>(R.id.rv_coupons)
        // Waits for both the new total and the coupon row, because the two may arrive at different
        // times. A discount of 1.925 is 5% of 38.500, and 38.500 − 1.925 = 36.575.
        waitFor { text(cart, R.id.tv_total) == "36.575" && coupons.adapter!!.itemCount == 1 }
        assertEquals("1.925", text(cart, R.id.tv_discount))
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) depends on these three steps.
        val size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        coupons.measure(size, size)
        coupons.layout(0, 0, 1000, 1000)
        assertEquals("FX5", coupons.getChildAt(0).view<TextView>(R.id.tv_coupon_code).text.toString())

        coupons.getChildAt(0).view<View>(R.id.icon).performClick()
        // Removing the only coupon restores the full 38.500 and empties the list.
        waitFor { text(cart, R.id.tv_total) == "38.500" && coupons.adapter!!.itemCount == 0 }
    }

    @Test
    fun addressAddedIsListedAndChosen() {
        val cart = openCart(38.5)
        cart.view<View>(R.id.tv_shipping_address).performClick()
        val request = shadowOf(cart).nextStartedActivityForResult
        // The cart asks for an address with request code 1000. The order screen uses 999, as the
        // limits test checks.
        assertEquals(1000, request.requestCode)

        val chooser = Robolectric.buildActivity(ChooseShippingAddressActivity::class.java, request.intent).setup()
        val list = chooser.get().view<ListView>(R.id.lv_addresses)
        // The server state starts with one address for the customer, so the new one becomes item
        // 1.
        waitFor { list.adapter.count == 1 }
        chooser.get().view<View>(R.id.btn_add_address).performClick()
        val form = Robolectric.buildActivity(ShippingAddressActivity::class.java, shadowOf(chooser.get()).nextStartedActivity).setup().get()
        listOf(R.id.et_name to "Aisha Al Balushi", R.id.et_street to "Way 1502, Villa 7", R.id.et_city to "Sohar", R.id.et_phone to "+96899000002")
            .forEach { (id, value) -> form.view<EditText>(id).setText(value) }
        form.view<View>(R.id.btn_save).performClick()
        waitFor { form.isFinishing }

        // Pausing and resuming the chooser makes it load the list again. Without this, the saved
        // address would not appear.
        chooser.pause().resume()
        waitFor { list.adapter.count == 2 }
        assertEquals("Aisha Al Balushi, Way 1502, Villa 7, Sohar, +96899000002", list.adapter.getItem(1))
        list.performItemClick(null, 1, 0)
        val result = shadowOf(chooser.get())
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Tapping the new address returns its id, 2, to the caller.
        assertEquals(2, result.resultIntent.getIntExtra("addressId", 0))

        shadowOf(cart).receiveResult(request.intent, Activity.RESULT_OK, result.resultIntent)
        waitFor { text(cart, R.id.tv_shipping_address).startsWith("Aisha Al Balushi") }
        // Handing the chooser's result to the cart must also store the address id on the server's
        // copy of the cart.
        assertEquals(2, server.state().getAsJsonObject("fxCarts").getAsJsonObject(customer).get("addressId").asInt)
    }

    @Test
    fun placingTheOrderNeedsAnAddressThenOpensThePaymentAndEmptiesTheCartAndTheOrderHasItsStatus() {
        val cart = openCart(38.5)
        cart.view<View>(R.id.btn_place_order).performClick()
        waitFor { lastMessage() == "Please choose a shipping address" }

        // Sets an address directly in the server state, so the second attempt only tests placing
        // the order.
        server.state().getAsJsonObject("fxCarts").getAsJsonObject(customer).addProperty("addressId", 1)
        cart.view<View>(R.id.btn_place_order).performClick()
        waitFor { shadowOf(cart).peekNextStartedActivity() != null }
        val payment = shadowOf(cart).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, payment.action)
        // The payment opens in a view intent at the server's payment page for order 5002. That
        // page is then fetched to check that it says nothing is paid.
        assertEquals(server.baseUrl() + "/payment/5002", payment.dataString)
        assertTrue(java.net.URL(payment.dataString).readText().contains("nothing is paid"))
        assertEquals("38.500", payment.getStringExtra("netPayableAmount"))
        // Placing the order removes the customer's cart from the server.
        assertEquals(false, server.state().getAsJsonObject("fxCarts").has(customer))

        // The status screen gets the same extras as the payment intent, so those extras alone must
        // be enough to show the order.
        val status = Robolectric.buildActivity(TransactionActivity::class.java,
            Intent(app, TransactionActivity::class.java).putExtras(payment.extras!!)).setup().get()
        waitFor { text(status, R.id.title_text) == app.getString(R.string.fx_trx_pending) }
        // The receipt number is the current year and the order number, e.g. 2024/5002 in that
        // year.
        assertEquals("${java.time.LocalDate.now().year}/5002", text(status, R.id.receipt_number))
    }

    @Test
    fun amountOutsideTheLimitsIsRefusedAndAnAddressChosenForRequest999BecomesTheCarts() {
        val order = Robolectric.buildActivity(FxOrderActivity::class.java).setup().get()
        waitFor { order.view<Spinner>(R.id.sp_currency).adapter.count == 4 }
        // 20 is below the 50 to 5000 USD range the server reports, so it is refused and nothing
        // can be added.
        order.view<EditText>(R.id.et_foreign_amount).setText("20")
        order.view<View>(R.id.btn_get_rate).performClick()
        waitFor { lastMessage() == "Please enter an amount between 50 and 5000 USD" }
        assertEquals(false, order.view<Button>(R.id.btn_add_to_cart).isEnabled)

        order.view<View>(R.id.tv_shipping_address).performClick()
        val request = shadowOf(order).nextStartedActivityForResult
        assertEquals(999, request.requestCode)
        // A result carrying address id 1 makes the order screen show the seeded address.
        shadowOf(order).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("addressId", 1))
        waitFor { text(order, R.id.tv_shipping_address).startsWith("Salim Al Harthy") }
    }

    @Test
    fun closeGoesHomeAndBackGoesHomeOnlyFromARemittance() {
        val cart = openCart(38.5)
        cart.view<View>(R.id.toolbar_close).performClick()
        // Close always opens the dashboard. Back from a cart opened without a source only finishes
        // the screen.
        assertEquals(DashboardActivity::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
        cart.onBackPressed()
        assertTrue(cart.isFinishing)

        val fromRemittance = Robolectric.buildActivity(MyCartActivity::class.java,
            Intent(app, MyCartActivity::class.java).putExtra("source", "REMITTANCE")).setup().get()
        fromRemittance.onBackPressed()
        assertEquals(DashboardActivity::class.java.name, shadowOf(fromRemittance).nextStartedActivity.component!!.className)
        // With source REMITTANCE, back opens the dashboard instead and the cart stays open.
        assertEquals(false, fromRemittance.isFinishing)
    }

    @Test
    fun editedAddressKeepsItsIdAndAMissingFieldIsRefused() {
        val form = Robolectric.buildActivity(ShippingAddressActivity::class.java,
            Intent(app, ShippingAddressActivity::class.java).putExtra("addressId", 1)).setup().get()
        // Waits for the stored address to load before any field is edited, or the load would
        // overwrite the edits.
        waitFor { form.view<EditText>(R.id.et_city).text.toString() == "Muscat" }
        form.view<EditText>(R.id.et_phone).setText("")
        form.view<View>(R.id.btn_save).performClick()
        // An empty phone is refused with a message, and the form stays open.
        waitFor { lastMessage() == "Please enter the phone" }

        form.view<EditText>(R.id.et_city).setText("Nizwa")
        form.view<EditText>(R.id.et_phone).setText("+96899000003")
        form.view<View>(R.id.btn_save).performClick()
        waitFor { form.isFinishing }
        val addresses = server.state().getAsJsonObject("addresses").getAsJsonArray(customer)
        // Editing address 1 replaces it in place, so the customer still has exactly one address
        // and its city has changed.
        assertEquals(1, addresses.size())
        assertEquals("Nizwa", addresses[0].asJsonObject.get("city").asString)
    }

    /** Picks the currency at [position], prices [amount] and adds it to the cart */
    private fun addToCart(order: Activity, position: Int, amount: String) {
        // The amount is set and pricing runs only after the currency is selected, so the rate is
        // for that currency.
        order.view<Spinner>(R.id.sp_currency).setSelection(position)
        order.view<EditText>(R.id.et_foreign_amount).setText(amount)
        waitFor { true }
        order.view<View>(R.id.btn_get_rate).performClick()
        // Add to cart is disabled until a rate has been fetched.
        waitFor { order.view<Button>(R.id.btn_add_to_cart).isEnabled }
        order.view<View>(R.id.btn_add_to_cart).performClick()
        // Waiting for the button to turn off again makes sure this item is added before the next
        // call selects another currency.
        waitFor { !order.view<Button>(R.id.btn_add_to_cart).isEnabled }
    }

    /** The cart screen with one item of the given value in OMR */
    private fun openCart(localAmount: Double): Activity {
        // Replaces the customer's cart with one USD item. %.3f turns 38.5 into 38.500, which is
        // how the screen writes amounts.
        server.state().getAsJsonObject("fxCarts").add(customer, JsonParser.parseString(
            "{items: [{itemId: 1, currencyId: '1', quoteName: 'USD', foreignAmount: '100.00', rate: '0.385'," +
                " localAmount: '%.3f'}], coupons: []}".format(localAmount)))
        val cart = Robolectric.buildActivity(MyCartActivity::class.java).setup().get()
        // Returns once the cart has loaded and shown a total.
        waitFor { text(cart, R.id.tv_total).isNotEmpty() }
        return cart
    }

    private fun applyCoupon(cart: Activity, code: String) {
        cart.view<EditText>(R.id.et_coupon_code).setText(code)
        cart.view<View>(R.id.btn_apply_coupon).performClick()
    }

    /**
     * The message of the most recent alert dialog. It is null if no dialog has been shown or the
     * dialog has no message.
     */
    private fun lastMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    private fun text(activity: Activity, id: Int) = activity.view<TextView>(id).text.toString()

    /**
     * Fails at once with a NullPointerException if the id is not in the layout, instead of
     * returning null.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!
}
