/*
 * Drives the quick-add overview screen through two server calls that share one loading flag and
 * report failures as toasts. The overview call turns a JSON array into OverViewModel rows and
 * publishes them through LiveData for the screen to observe. The submit call sends no body and, on
 * success, returns a result to the calling activity and finishes it. Every callback clears loading
 * before anything else, so the spinner stops whatever the outcome.
 */
package com.evvato.amxremit.quick_add_beneficiary

import android.app.Activity
import android.content.Intent
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.quick_add_beneficiary.model.OverViewModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import org.json.JSONArray
import utils.AppUtils

/**
 * The overview of a quick-add beneficiary: fetches the details entered so far as label/value rows,
 * and submits them. A submitted beneficiary closes the screen with `BeneAddedSuccessfully`.
 */
class OverviewQuickBeneficiaryViewModel(private val activity: BaseActivity) {
    /**
     * Mutable only inside this class; overViewList hands out the read-only view of the same data.
     */
    private val rows = MutableLiveData<List<OverViewModel>>()
    val overViewList: LiveData<List<OverViewModel>> = rows
    /**
     * An ObservableField so that data binding can drive a spinner; it starts false.
     */
    val loading = ObservableField(false)

    fun getFetchOverviewMetaApiCall() {
        loading.set(true)
        ApiClient.execute("GET", "/quick-beneficiary/overview", null, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                loading.set(false)
                AppUtils.showToast(activity, activity.getString(R.string.error_no_internet_connection))
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                loading.set(false)
                // The reply needs both a SUCCESS status and an array body. Any other reply leaves
                // the previously published rows in place.
                if (response?.status == "SUCCESS" && data is JSONArray) {
                    val gson = Gson()
                    // Each element is turned back into a string and parsed by Gson, and an empty
                    // array publishes an empty list. LiveData.setValue only works on the main
                    // thread.
                    rows.value = (0 until data.length()).map { gson.fromJson(data.getJSONObject(it).toString(), OverViewModel::class.java) }
                } else {
                    // The server's own message wins; the general error shows only when there is
                    // none.
                    AppUtils.showToast(activity, response?.message ?: activity.getString(R.string.error_general))
                }
            }
        })
    }

    fun quickAddBeneSubmitApiCall() {
        loading.set(true)
        ApiClient.execute("POST", "/quick-beneficiary/submit", null, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                loading.set(false)
                AppUtils.showToast(activity, activity.getString(R.string.error_no_internet_connection))
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                loading.set(false)
                if (response?.status == "SUCCESS") {
                    AppUtils.showToast(activity, activity.getString(R.string.bene_added_success))
                    // The result is set before finish(), so the caller gets RESULT_OK together
                    // with the BeneAddedSuccessfully extra.
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("BeneAddedSuccessfully", true))
                    activity.finish()
                } else {
                    AppUtils.showToast(activity, response?.message ?: activity.getString(R.string.error_general))
                }
            }
        })
    }
}
