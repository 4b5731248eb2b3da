/*
 * Edits one shipping address, with the intent's addressId choosing between updating an existing
 * address and creating one. The init block fills the four fields from the server only when an id
 * was given. onSaveClick sends the fields with POST to addresses or PUT to addresses/<id>, and
 * finishes the activity once the server accepts.
 */
package viewmodels

import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.requests.FxOrderApi
import org.json.JSONObject

/**
 * The address form: a new shipping address, or the one whose "addressId" the screen was opened
 * with, saved on the server.
 */
class ShippingAddressViewModel(private val activity: BaseActivity) {
    /**
     * 0, also the result when the extra is missing, means a new address.
     */
    private val addressId = activity.intent.getIntExtra("addressId", 0)

    @JvmField
    val name = ObservableField("")

    @JvmField
    val street = ObservableField("")

    @JvmField
    val city = ObservableField("")

    @JvmField
    val phone = ObservableField("")

    init {
        if (addressId != 0) {
            // The fields are overwritten when the reply arrives, replacing anything typed before
            // then.
            FxOrderApi.send(activity, "GET", "addresses/$addressId", null) { address ->
                name.set(address.getString("name"))
                street.set(address.getString("street"))
                city.set(address.getString("city"))
                phone.set(address.getString("phone"))
            }
        }
    }

    /** Saves the address and closes the form; the server's message shows what is missing */
    fun onSaveClick(view: View?) {
        // All four fields are sent as they stand, empty ones included.
        val body = JSONObject().put("name", name.get()).put("street", street.get()).put("city", city.get()).put("phone", phone.get())
        val method = if (addressId == 0) "POST" else "PUT"
        FxOrderApi.send(activity, method, if (addressId == 0) "addresses" else "addresses/$addressId", body) {
            activity.finish()
        }
    }
}
