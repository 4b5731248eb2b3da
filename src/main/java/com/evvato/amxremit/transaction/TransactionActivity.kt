/*
 * Shows the status of one transaction through a TransactionStatusPresenter bound to the layout.
 * onCreate reads the document number, finance year, flags and amounts from the launching intent,
 * then builds the presenter from the first four values plus the whole extras bundle. onResume
 * records a page-visited analytics event whose page name depends on whether the transaction is an
 * FX order, and it adds the customer id when the session holds a profile that has one.
 */
package com.evvato.amxremit.transaction

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.remit.status.TransactionStatusPresenter
import app.analytics.AnalyticsScreen
import app.transactions.TransactionBinding
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.model.UserProfile
import com.modernexchnage.omn.R
import tracking.EventTracker
import tracking.TrackingEvent
import java.util.HashMap

class TransactionActivity : BaseActivity() {
    private lateinit var binding: TransactionBinding
    private lateinit var viewModel: TransactionStatusPresenter
    private var documentNumber: String? = null
    private var financeYear: String? = null
    /**
     * Defaults to false, so onResume's !! still has a value when the extra is absent.
     */
    private var isFxOrder: Boolean? = false
    private var isCart: Boolean? = false
    private var pgCode: String? = null
    private var netPayableAmount: String? = null
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each key is copied only when present, so missing keys keep the defaults above.
        if (getIntent().getExtras() != null) {
            val bundle = getIntent().getExtras()
            if (bundle!!.containsKey("documentNumber")) {
                documentNumber = bundle.getString("documentNumber")
            }
            if (bundle.containsKey("financeYear")) {
                financeYear = bundle.getString("financeYear")
            }
            if (bundle.containsKey("isFxOrder")) {
                isFxOrder = bundle.getBoolean("isFxOrder")
            }
            if (bundle.containsKey("isFxOrder")) {
                isFxOrder = bundle.getBoolean("isFxOrder")
            }
            if (bundle.containsKey("isCart")) {
                isCart = bundle.getBoolean("isCart")
            }
            if (bundle.containsKey("pgCode")) {
                pgCode = bundle.getString("pgCode")
            }
            if (bundle.containsKey("netPayableAmount")) {
                netPayableAmount = bundle.getString("netPayableAmount")
            }
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_transaction)
        // documentNumber and financeYear have to be in the extras: if either is missing, or there
        // are no extras at all, !! throws NullPointerException and the screen does not start.
        viewModel = TransactionStatusPresenter(
            this,
            documentNumber!!,
            financeYear!!,
            isFxOrder!!,
            isCart!!,
            getIntent().getExtras()!!
        )
        binding.setViewModel(viewModel)
    }

    protected override fun onResume() {
        super.onResume()
        // This runs on every resume, including returns from other screens, so each return logs
        // another visit.
        if (isFxOrder!!) {
            trackScreenVisit(AnalyticsScreen.FX_ORDER_TRANSACTION_STATUS.name)
        } else {
            trackScreenVisit(AnalyticsScreen.REMITTANCE_TRANSACTION_STATUS.name)
        }
    }

    fun trackScreenVisit(screenEvent: String) {
        try {
            val params: HashMap<String, Any> = HashMap()
            val properties: HashMap<String, Any> = HashMap()
            params["pageName"] = screenEvent
            // If there is no profile, the event is sent with pageName only.
            if (SessionManager.getInstance(this).getUserProfile() != null) {
                val profile: UserProfile? = SessionManager.getInstance(this).getUserProfile()
                if (profile!!.customerId != null) {
                    // The string id is parsed as an int, so "1042" becomes 1042; a non-numeric or
                    // out-of-range id throws NumberFormatException, which the catch below
                    // swallows, so no event is sent.
                    params["customerId"] = Integer.parseInt(profile.customerId)
                }
            }
            // The properties map is always sent empty.
            EventTracker.trackEvent(this, TrackingEvent("EVENT_PAGE_VISITED", params, properties))
        } catch (e: Exception) {
            // Something went wrong!
        }
    }

    override fun onBackPressed() {
        // Back presses go to AppNavigator, the same as on the kiosk screen.
        AppNavigator.handleBackPressed(this)
    }
}
