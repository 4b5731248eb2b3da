/*
 * Backs the country-and-currency step of adding a beneficiary: it starts with fixed default
 * country and currency options, saves their ids through AppStorage, and at once requests
 * currencies for the default country. loadCountries and loadCurrencies both clear countryList and
 * raise loading before sending a request, and their handlers map JSON rows into
 * GenericDropDownApiDataModel items. Because construction already starts a currency request,
 * calling loadCountries right after leaves two requests filling the same list, and whichever
 * response arrives last wins.
 */
package app.beneficiary

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import app.analytics.AppStorage
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.BeneCountryModel
import com.evvato.amxremit.model.CurrencyModel
import com.evvato.amxremit.widgets.generic_dropdown.GenericDropDownApiDataModel
import com.google.gson.Gson
import requests.CountryListRequest
import requests.CurrencyListRequest
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException

class BeneficiaryCountryViewModel(private val activity: BaseActivity) {

	/**
	 * Shared by country and currency results.
	 */
	val countryList = MutableLiveData<ArrayList<GenericDropDownApiDataModel>>()
	val loading = ObservableField<Boolean>(true)
	val noResult = ObservableField<Boolean>(false)
	val selectedTab = ObservableField<Int>(1)
	val countryOption = ObservableField<Any>()
	val currencyOption = ObservableField<Any>()

	/**
	 * Preselected until the user chooses; init stores their ids.
	 */
	private val defaultCountry = GenericDropDownApiDataModel("IN", "INDIA", "94")
	private val defaultCurrency = GenericDropDownApiDataModel("INR", "INDIAN RUPEE", "4")

	init {
		countryOption.set(defaultCountry)
		currencyOption.set(defaultCurrency)
		(countryOption.get() as GenericDropDownApiDataModel?)?.id?.let {
			AppStorage.saveCountryId(activity, it)
		}
		(currencyOption.get() as GenericDropDownApiDataModel?)?.id?.let {
			AppStorage.saveCurrencyId(activity, it)
		}
		// Runs during construction, so currencies for the default country start loading before any
		// caller acts.
		loadCurrencies()
	}

	fun loadCountries() {
		countryList.value?.clear()
		loading.set(true)
		noResult.set(false)
		val request = CountryListRequest(true)

		request.execute(false, object : ApiCallbacks.ApiCallback {
			override fun onError(error: Any?) {
				handleCountryError(error as ApiError?)
			}

			override fun onResponse(data: Any?, response: ApiResponse?) {
				handleCountryResponse(data as JSONArray?, response)
			}
		})
	}

	/**
	 * The response status is not checked: any non-null array is parsed, and a null array leaves
	 * the list cleared.
	 */
	private fun handleCountryResponse(data: JSONArray?, response: ApiResponse?) {
		loading.set(false)
		noResult.set(true)
		val gson = Gson()

		data?.let {
			val items = ArrayList<GenericDropDownApiDataModel>()
			for (i in 0 until data.length()) {
				try {
					val country = gson.fromJson(data.getJSONObject(i).toString(), BeneCountryModel::class.java)
					items.add(
						GenericDropDownApiDataModel(
							country.getCountryCode(),
							country.getCountryName(),
							country.getCountryId()
						)
					)
				} catch (e: JSONException) {
					e.printStackTrace()
				}
			}
			countryList.value = items
		}
	}

	/**
	 * Only ends loading; the list stays cleared.
	 */
	private fun handleCountryError(error: ApiError?) {
		loading.set(false)
	}

	fun loadCurrencies() {
		countryList.value?.clear()
		loading.set(true)
		noResult.set(false)

		// The request is filtered by the currently selected country's id, which is null when none
		// is selected.
		val selectedCountry = countryOption.get() as GenericDropDownApiDataModel?
		val request = CurrencyListRequest(selectedCountry?.id)

		request.execute(object : ApiCallbacks.ApiCallback {
			override fun onError(error: Any?) {
				handleCurrencyError(error as ApiError?)
			}

			override fun onResponse(data: Any?, response: ApiResponse?) {
				handleCurrencyResponse(data as JSONArray?, response)
			}
		})
	}

	/**
	 * There is no try block here, so a row that getJSONObject cannot read throws out of the
	 * handler instead of being skipped.
	 */
	private fun handleCurrencyResponse(data: JSONArray?, response: ApiResponse?) {
		loading.set(false)
		noResult.set(true)
		val gson = Gson()
		data?.let {
			val items = ArrayList<GenericDropDownApiDataModel>()
			for (i in 0 until data.length()) {
				val currency = gson.fromJson(data.getJSONObject(i).toString(), CurrencyModel::class.java)
				items.add(
					GenericDropDownApiDataModel(
						currency.getQuoteName(),
						currency.getCurrencyName(),
						currency.getCurrencyId().toString()
					)
				)
			}
			countryList.value = items
		}
	}

	private fun handleCurrencyError(error: ApiError?) {
		loading.set(false)
	}
}
