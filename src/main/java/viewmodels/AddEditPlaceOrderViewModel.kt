/*
 * Backs the rate-alert form. The fields start from the order being changed, or empty for a new
 * one. A beneficiary picked on the list screen comes back through setBeneficiary. Saving sends the
 * order id, the beneficiary's relationship id, the amount and the rate to PlaceOrderApi; the block
 * passed with them shows a toast and finishes the activity.
 */
package viewmodels

import android.content.Intent
import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.requests.PlaceOrderApi
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.model.PlaceOrderModel
import com.evvato.amxremit.placeorder.activity.BenePlaceOrderActivity
import com.modernexchnage.omn.R
import utils.AppUtils

/**
 * The rate-alert form: a new order, or [placeOrder] to change. The beneficiary is picked on
 * BenePlaceOrderActivity (request 101), the amount and target rate typed; saving sends it to the
 * server and closes the form.
 */
class AddEditPlaceOrderViewModel(private val activity: BaseActivity, private val placeOrder: PlaceOrderModel?) {
    /**
     * Null for a new order until a beneficiary is picked.
     */
    private var beneficiary: BeneficiaryModel? = placeOrder?.beneficiary

    /** The chosen beneficiary's name, bank and currency, or empty before one is chosen */
    @JvmField
    val beneficiaryName = ObservableField(describe(beneficiary))

    /**
     * orEmpty makes a new order's fields empty strings rather than null.
     */
    @JvmField
    val payAmount = ObservableField(placeOrder?.payAmount.orEmpty())

    @JvmField
    val targetRate = ObservableField(placeOrder?.targetRate.orEmpty())

    /**
     * The screen calls this with the beneficiary returned for request 101, which updates both the
     * model and the shown text.
     */
    fun setBeneficiary(model: BeneficiaryModel) {
        beneficiary = model
        beneficiaryName.set(describe(model))
    }

    /**
     * Formats as "name, bank (currency)".
     */
    private fun describe(model: BeneficiaryModel?): String =
        if (model == null) "" else "${model.benificaryName}, ${model.bankName} (${model.currencyQuoteName})"

    /** Opens the beneficiary list; the one picked comes back to the screen for request 101 */
    fun onSelectBeneClick(view: View?) {
        // 101 must match the request code the screen's result handler checks.
        activity.startActivityForResult(Intent(activity, BenePlaceOrderActivity::class.java), 101)
    }

    /** Saves the order on the server, then closes the form; the server's message tells what is wrong */
    fun onSaveClick(view: View?) {
        // placeOrderId is null for a new order, and the beneficiary id is null if none was picked.
        PlaceOrderApi.save(activity, placeOrder?.placeOrderId, beneficiary?.beneficiaryRelationShipSeqId,
            payAmount.get(), targetRate.get()) {
            AppUtils.showToast(activity, activity.getString(R.string.rate_alert_saved))
            activity.finish()
        }
    }
}
