/*
 * Builds a plain ListView in code and fills it from a beneficiary list request. It keeps two
 * parallel lists: beneficiaries holds the models and adapter holds their display lines, so one row
 * position indexes both. The fields are set only by newInstance, so a fragment recreated without
 * it has no callback and a false flag.
 */
package com.evvato.amxremit.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import beneficiary.BeneListRequest
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.interfaces.DashboardCallback
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.model.TransitionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONArray
import utils.AppUtils

/**
 * The beneficiary page: the customer's beneficiaries from the server, one line each (name, bank,
 * country); picking one hands it to the [DashboardCallback] as a [TransitionModel].
 */
class BenePageFragment : Fragment() {
    /**
     * Null when the fragment was not made by newInstance; pick then tries the host activity
     * instead.
     */
    private var callback: DashboardCallback? = null
    private var isPlaceOrder = false
    private val beneficiaries = ArrayList<BeneficiaryModel>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.id = R.id.bene_list
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList())
        list.adapter = adapter
        // position indexes beneficiaries directly. This holds because the adapter is filled from
        // beneficiaries, in the same order.
        list.setOnItemClickListener { _, _, position, _ -> pick(beneficiaries[position]) }
        load()
        return list
    }

    private fun load() {
        BeneListRequest(true).execute(object : ApiCallbacks.ApiCallback {
            override fun onResponse(data: Any?, response: ApiResponse?) {
                // The reply can arrive after the fragment is detached. Without this check,
                // requireActivity and getString would throw.
                if (!isAdded) return
                if (data is JSONArray) {
                    // Both lists are cleared before they are refilled, which keeps them the same
                    // length even when load runs again.
                    beneficiaries.clear()
                    beneficiaries.addAll(Gson().fromJson(data.toString(), Array<BeneficiaryModel>::class.java))
                    adapter.clear()
                    // Null name, bank or country parts are dropped, so a beneficiary with no bank
                    // shows "Name, Country".
                    adapter.addAll(beneficiaries.map { listOfNotNull(it.benificaryName, it.bankName, it.countryName).joinToString(", ") })
                } else {
                    // Any reply whose data is not an array, a refusal included, shows the server's
                    // message or the general error.
                    AppUtils.showMessage(requireActivity(), response?.message ?: getString(R.string.error_general))
                }
            }

            override fun onError(error: Any?) {
                if (isAdded) AppUtils.showMessage(requireActivity(), getString(R.string.error_general))
            }
        })
    }

    /**
     * Hands the beneficiary on: its id, the model itself and its currency
     */
    private fun pick(beneficiary: BeneficiaryModel) {
        val transition = TransitionModel()
        transition.beneId = beneficiary.idNo
        transition.beneficiaryModel = beneficiary
        // Falls back to the activity when no callback was set. If neither exists, the pick is
        // ignored.
        val target = callback ?: activity as? DashboardCallback
        target?.onNavigationSet(getString(if (isPlaceOrder) R.string.title_place_order else R.string.title_send_money),
            beneficiary.benificaryName, transition, beneficiary.currencyQuoteName, null)
    }

    companion object {
        @JvmStatic
        fun newInstance(callback: DashboardCallback, isPlaceOrder: Boolean): BenePageFragment {
            val fragment = BenePageFragment()
            fragment.callback = callback
            fragment.isPlaceOrder = isPlaceOrder
            return fragment
        }
    }
}
