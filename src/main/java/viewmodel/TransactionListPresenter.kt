/*
 * Drives the transaction history screen. It holds four adapters, one per list, and loads all of
 * them as soon as it is built. It also tracks which tab is selected and the help title and text
 * that go with it. Each load fills only its own adapter and signals the refresh listener when it
 * ends, whether it succeeded or failed. Tapping a row in any list builds a bundle describing that
 * document and opens the receipt screen.
 */
package viewmodel

import android.os.Bundle
import android.text.TextUtils
import androidx.databinding.ObservableField
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.interfaces.OnRefreshListener
import com.evvato.amxremit.model.TransactionHistoryDTOModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONObject
import utils.AppUtils

/**
 * The transaction history screen: four lists (transactions, online applications, pay-at-branch
 * remittance applications, eNet bank transfers), one shown at a time, each loaded from the server.
 * [pbValue] picks the list shown first ("PB" the remittance applications, "WT" eNet). A row opens
 * its status screen.
 */
class TransactionListPresenter(
    private val activity: BaseActivity,
    dashboardCallback: DashboardCallback,
    pbValue: String?,
    private val refreshListener: OnRefreshListener
) {
    /**
     * All four adapters share openItem, so a row opens the same way whichever list it is in.
     */
    val transactionAdapter = TransactionListAdapter(::openItem)
    val onlineAdapter = TransactionListAdapter(::openItem)
    val remittanceAdapter = TransactionListAdapter(::openItem)
    val enetAdapter = TransactionListAdapter(::openItem)

    /** The list shown: one of [TAB_TRANSACTIONS], [TAB_ONLINE], [TAB_REMITTANCE], [TAB_ENET] */
    val selectedTab = ObservableField(
        when (pbValue) {
            "PB" -> TAB_REMITTANCE
            "WT" -> TAB_ENET
            else -> TAB_TRANSACTIONS
        }
    )

    /** The help dialog's title and text, about the list shown */
    val messageTitle = ObservableField<String>()
    val messageBody = ObservableField<String>()

    /**
     * Sets the help text for the starting tab, then starts all four loads at once. Each load calls
     * onRefreshComplete on its own, so the listener hears four completions.
     */
    init {
        onTabSelected(selectedTab.get()!!)
        loadTransactions()
        loadOnline()
        loadRemittance()
        loadEnet()
    }

    fun onTabSelected(tab: Int) {
        selectedTab.set(tab)
        // The tab number indexes both string arrays directly, so each array needs entries in TAB_*
        // order, indexes 0 to 3.
        messageTitle.set(activity.resources.getStringArray(R.array.transaction_list_titles)[tab])
        messageBody.set(activity.resources.getStringArray(R.array.transaction_list_help)[tab])
    }

    fun loadTransactions() = load("history", transactionAdapter)

    fun loadOnline() = load("online", onlineAdapter)

    fun loadRemittance() = load("remittance", remittanceAdapter)

    fun loadEnet() = load("enet", enetAdapter)

    /**
     * Requests /transactions/{list}; for example, loadOnline fetches /transactions/online and
     * fills only onlineAdapter.
     */
    private fun load(list: String, adapter: TransactionListAdapter) {
        ApiClient.send("GET", "/transactions/$list", null, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                val apiError = error as ApiError
                // The refresh ends even on failure, so the pull indicator does not stay spinning.
                refreshListener.onRefreshComplete()
                // Error priority: no connection first, then the server's message when it is
                // non-empty, then the general error.
                when {
                    apiError.errorType == ErrorType.NO_CONNECTION_ERROR ->
                        AppUtils.showError(activity, activity.getString(R.string.error_no_internet_connection))
                    !TextUtils.isEmpty(apiError.message) -> AppUtils.showError(activity, apiError.message)
                    else -> AppUtils.showError(activity, activity.getString(R.string.error_general))
                }
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                // Expects a "transactions" array in the body. Gson maps it to an array of models,
                // which is then turned into a list.
                val json = (data as JSONObject).getJSONArray("transactions").toString()
                adapter.setItems(Gson().fromJson(json, Array<TransactionHistoryDTOModel>::class.java).toList())
                refreshListener.onRefreshComplete()
            }
        })
    }

    /**
     * Opens the status of a row: a remittance's payment status, an online application's status,
     * or the payment instructions of a pay-at-branch ("PB") or bank-transfer ("WT") application
     */
    private fun openItem(item: TransactionHistoryDTOModel) {
        val bundle = Bundle()
        bundle.putString("documentNumber", item.getDocumentNumber())
        bundle.putString("financeYear", item.getDocumentFinanceYear())
        bundle.putBoolean("isFxOrder", false)
        // isCart is true for every kind except "REMITTANCE", including kinds not listed below.
        bundle.putBoolean("isCart", item.getKind() != "REMITTANCE")
        // pgCode is set only for BRANCH ("PB") and ENET ("WT"); for any other kind the key is
        // absent.
        when (item.getKind()) {
            "BRANCH" -> bundle.putString("pgCode", "PB")
            "ENET" -> bundle.putString("pgCode", "WT")
        }
        // The document number is passed a second time, under remittanceAppId.
        bundle.putString("remittanceAppId", item.getDocumentNumber())
        bundle.putString("netPayableAmount", item.getLocalTrnxAmount())
        bundle.putString("bankName", item.getBankName())
        AppNavigator.openReceipt(activity, bundle)
    }

    companion object {
        /**
         * These values are both the selectedTab values and the indexes into the title and help
         * arrays.
         */
        const val TAB_TRANSACTIONS = 0
        const val TAB_ONLINE = 1
        const val TAB_REMITTANCE = 2
        const val TAB_ENET = 3
    }
}
