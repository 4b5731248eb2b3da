/*
 * Backs a bank-and-branch picker for beneficiaries: it fetches bank or branch lists from the
 * server, filtered by the country, currency and bank held in its observable fields, and publishes
 * them as dropdown items through one LiveData. loadBanks and loadBranches each clear the current
 * list, raise loading, then pass the request a callback whose handler turns JSON rows into
 * GenericDropDownApiDataModel entries. Both loads write to bankList, so the view shows whichever
 * response arrived last. The init block picks the help icon and whether WhatsApp is offered, and
 * the click handlers start a phone call, WhatsApp or the help screen.
 */
package app.beneficiary

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.BeneBankModel
import com.evvato.amxremit.model.BranchModel
import com.evvato.amxremit.widgets.generic_dropdown.GenericDropDownApiDataModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import app.analytics.AppStorage
import utils.AppUtils
import requests.BankListRequest
import requests.BranchListRequest
import java.util.ArrayList
import java.util.Comparator
import org.json.JSONArray
import org.json.JSONException

class BeneficiaryBankViewModel(private val activity: BaseActivity) {

	/**
	 * Output for both bank and branch loads; each load first empties the current list in place,
	 * then replaces it with a new list on a usable response.
	 */
	val bankList = MutableLiveData<ArrayList<GenericDropDownApiDataModel>>()
	val loading = ObservableField<Boolean>(true)
	val noResult = ObservableField<Boolean>(false)
	val selectedTab = ObservableField<Int>(0)
	/**
	 * bankOption, countryFilter and currencyFilter are typed Any but are cast to
	 * GenericDropDownApiDataModel? when read; null is accepted, while a value of any other type
	 * makes the cast throw ClassCastException.
	 */
	val bankOption = ObservableField<Any>()
	val branchOption = ObservableField<Any>()
	val countryFilter = ObservableField<Any>()
	val currencyFilter = ObservableField<Any>()
	val helpIcon = ObservableField<Any>()
	val showWhatsapp = ObservableField<Boolean>(false)

	init {
		// Arabic layout uses its own help icon
		if (AppController.isArabicSelected) {
			helpIcon.set(ContextCompat.getDrawable(activity, R.drawable.ic_help_png_selected_ar))
		} else {
			helpIcon.set(ContextCompat.getDrawable(activity, R.drawable.ic_help_png))
		}
		// Decided once at construction, so logging in after this object exists does not show the
		// WhatsApp option.
		if (SessionManager.getInstance(activity).isUserLoggin) {
			showWhatsapp.set(true)
		}
	}

	/**
	 * Returns true only when CALL_PHONE is already granted; otherwise it requests the permission
	 * with code 1 and returns false, so the tap that triggered the request dials nothing and the
	 * user must tap again.
	 */
	private fun hasCallPermission(): Boolean {
		val permission = Manifest.permission.CALL_PHONE
		val result: Int = activity.checkSelfPermission(permission)

		return if (result == PackageManager.PERMISSION_GRANTED) {
			true
		} else {
			ActivityCompat.requestPermissions(activity, arrayOf(permission), 1)
			false
		}
	}

	private fun dialNumber(phone: String) {
		var phoneNumber = phone
		// The support number may hold several numbers separated by "/", and only the first is
		// dialled, e.g. "111/222" dials "111".
		if (phoneNumber.contains("/")) {
			val phoneParts = phoneNumber.split("/").toTypedArray()
			phoneNumber = phoneParts[0]
		}
		val intent = Intent(Intent.ACTION_CALL)
		intent.data = Uri.parse("tel:$phoneNumber")
		// Checked again because starting ACTION_CALL without CALL_PHONE throws SecurityException;
		// here it just returns without dialling.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return
		}
		activity.startActivity(intent)
	}

	private fun openWhatsApp() {
		val url = "https://wa.me/${activity.resources.getString(R.string.whatsapp_support_number)}?text=Init Add Beneficiary"
		val intent = Intent(Intent.ACTION_VIEW)
		intent.data = Uri.parse(url)
		activity.startActivity(intent)
	}

	fun loadBanks() {
		// Clearing in place does not set a new value, so observers are not notified until a
		// response replaces the list.
		bankList.value?.clear()
		loading.set(true)
		noResult.set(false)
		val selectedCountry = countryFilter.get() as GenericDropDownApiDataModel?
		val selectedCurrency = currencyFilter.get() as GenericDropDownApiDataModel?

		val request = BankListRequest(
			selectedCountry?.id,
			selectedCurrency?.id
		)

		request.execute(object : ApiCallbacks.ApiCallback {
			override fun onError(error: Any?) {
				handleBankError(error as ApiError?)
			}

			override fun onResponse(data: Any?, response: ApiResponse?) {
				handleBankResponse(data as JSONArray?, response)
			}
		})
	}

	/**
	 * On SUCCESS each element is parsed with Gson, kept only if it has search keywords, and the
	 * list is sorted case-insensitively by name; a null name on any item throws from the !! in the
	 * comparator.
	 */
	private fun handleBankResponse(data: JSONArray?, response: ApiResponse?) {
		loading.set(false)
		noResult.set(true)
		val gson = Gson()

		if (response?.status != null && response.status == "SUCCESS") {
			val items = ArrayList<GenericDropDownApiDataModel>()
			data?.let { jsonArray ->
				for (i in 0 until jsonArray.length()) {
					try {
						val bankModel = gson.fromJson(jsonArray.getJSONObject(i).toString(), BeneBankModel::class.java)
						// Only banks with search keywords are listed
						if (bankModel.searchKeywords.isNotEmpty()) {
							val keywords = bankModel.searchKeywords.toList()
							val filterModel = GenericDropDownApiDataModel(
								bankModel.bankShortName,
								bankModel.bankFullName,
								bankModel.bankId,
								keywords
							)
							items.add(filterModel)
						}
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
			}
			
			items.sortWith(Comparator { a, b ->
				a.name!!.compareTo(b.name!!, true)
			})

			bankList.value = items
		} else {
			// Shows the server message when present, otherwise the generic error string.
			response?.getmMessage()?.let {
				AppUtils.showErrorMessage(activity, it)
			} ?: AppUtils.showErrorMessage(activity, activity.getString(R.string.error_general))
		}
	}

	/**
	 * Only ends loading; the list stays cleared and no message is shown.
	 */
	private fun handleBankError(error: ApiError?) {
		loading.set(false)
	}

	/**
	 * Searches branches of the selected bank by the typed keyword, also filtered by country and
	 * currency, and writes the results into bankList.
	 */
	fun loadBranches(keyword: String) {
		bankList.value?.clear()
		loading.set(true)
		noResult.set(false)
		val selectedBank = bankOption.get() as GenericDropDownApiDataModel?
		val selectedCountry = countryFilter.get() as GenericDropDownApiDataModel?
		val selectedCurrency = currencyFilter.get() as GenericDropDownApiDataModel?

		val request = BranchListRequest(
			selectedBank?.id,
			keyword,
			selectedCountry?.id,
			selectedCurrency?.id
		)

		request.execute(object : ApiCallbacks.ApiCallback {
			override fun onError(error: Any?) {
				handleBranchError(error as ApiError?)
			}

			override fun onResponse(data: Any?, response: ApiResponse?) {
				handleBranchResponse(data as JSONArray?, response, keyword)
			}
		})
	}
	
	private fun handleBranchResponse(data: JSONArray?, response: ApiResponse?, keyword: String) {
		loading.set(false)
		val gson = Gson()

		if (response?.status != null && response.status == "SUCCESS") {
			// On "SUCCESS" the data must be non-null. An empty array leaves the list cleared
			// and noResult false.
			val count = data?.length()!!
			// An empty array leaves the cleared list in place; otherwise every readable row
			// becomes an item, with a null IFSC code replaced by an empty string.
			if (count > 0) {
				val items = ArrayList<GenericDropDownApiDataModel>()
				data?.let { jsonArray ->
					for (i in 0 until jsonArray.length()) {
						try {
							val branch = gson.fromJson(jsonArray.getJSONObject(i).toString(), BranchModel::class.java)
							items.add(
								GenericDropDownApiDataModel(
									branch.ifscCode ?: "",
									branch.getBranchFullName(),
									branch.bankBranchId.toString()
								)
							)
						} catch (e: JSONException) {
							e.printStackTrace()
						}
					}
				}
				bankList.value = items
				noResult.set(true)
			}
		} else {
			// On a non-SUCCESS status the keyword is saved through AppStorage, no message is shown
			// and the list stays cleared.
			AppStorage.saveBranchSearchKeyword(activity, keyword)
		}
	}

	private fun handleBranchError(error: ApiError?) {
		loading.set(false)
	}

	/**
	 * Dials only if permission is already granted at tap time and the session holds a support
	 * number.
	 */
	fun onCallClicked(view: View) {
		if (hasCallPermission()) {
			if (SessionManager.getInstance(activity).getCallSupportNumber() != null) {
				dialNumber(SessionManager.getInstance(activity).getCallSupportNumber()!!)
			}
		}
	}

	fun onWhatsAppClicked(view: View) {
		openWhatsApp()
	}

	fun onHelpClicked(view: View) {
		AppNavigator.showHelp(activity)
	}
}
