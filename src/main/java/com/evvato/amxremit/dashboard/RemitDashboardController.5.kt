package com.evvato.amxremit.dashboard;

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton

import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DefaultRemitModel
import com.evvato.amxremit.model.Dto
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.ExchangeRateResponse
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.TransactionHistoryModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import network.ApiRequest
import widgets.CountdownTimer
import helpers.ListConverter
import utils.AppUtils
import utils.LoadingDialog
import services.RateService
import handlers.ErrorHandler

import java.util.ArrayList
import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

class RemitDashboardController :
    OnErrorScreenCallback,
    ItemSelectionListener,
    DynamicPricingItemSelectedListener,
    TimeCompletionListener,
    PreFlexAmountListener {

    private var responseArray: JSONArray? = null
    private var progressDialog: LoadingDialog? = null
    private var defaultRemit: DefaultRemitModel? = null
    private var dto: Dto? = null
    private var exchangeRate: ExchangeRateResponse? = null
    private var beneId: String? = null
    private var currencyCode: String? = null
    private var accepted = false
    private var destinationCountry: String? = null
    private var beneficiaryText: String? = null
    private var beneficiaryId: String? = null
    private var domCurrencyText: String? = null
    private var customerChoiceMode = 0
    private var domAmountText: String? = null
    private var retryCount = 0
    private var referenceText: String? = null
    private var isV1 = 0
    private var savedText: String? = null
    private var extraParams: JSONObject? = null
    private var isCouponApplied = false
    private var betterRateSuppressed = false
    private var errorFlagged = false
    private var betterRateFlag = false
    private var beneficiarySelected = false
    private var feeEnabled = false
    private var progressDialog2: Dialog? = null
    private var resultList: ArrayList<Any>? = null
    private var loyaltyPointsAvailable = false
    private var cachedAmountText: String? = null
    private var pendingFlag = false
    private var clicked = false
    private var transactionHistory: TransactionHistoryModel? = null
    private var amountChanged = false
    private var firstLoad = false
    private var flexEnabled = false
    private var firstLoad2 = false
    private var isAmountLocked = false
    private var updateFlag = false
    private var countdownTimer: CountdownTimer? = null
    private var infoDialog: LoadingDialog? = null
    private var adapter: CountdownTimer? = null
    private var stateFlag = false
    private var sourceOfIncome: SourceIncomeModel? = null
    private var purposeOfTransaction: PurposeOfTransactionModel? = null
    private var selectedIndex = 0
    private var statusMessage: String? = null
    private var dashboardView: DashboardView? = null
    private var errorVisible2 = ObservableField<String>()
    private var purposeField = ObservableField<String>()
    private var domesticAmountField = ObservableField<String>()
    private var foreignAmountField = ObservableField<String>()
    private var transactionFeeField = ObservableField<String>()
    private var headerField = ObservableField<Any?>()
    private var infoField = ObservableField<Any?>()
    private var labelField = ObservableField<Any?>()
    private var beneficiaryNameText = ObservableField<String>()
    private var bankVisible = ObservableField<String>()
    private var emailField = ObservableField<String>()
    private var addressField = ObservableField<String>()
    private var cityField = ObservableField<String>()
    private var domXRateDisplay = ObservableField<String>()
    private var balance = ObservableField<String>()
    private var bankField = ObservableField<String>()
    private var noteField = ObservableField<Any?>()
    private var remarkField = ObservableField<Any?>()
    private var commission = ObservableField<String>()
    private var beneDetailsField = ObservableField<String>()
    private var rateField = ObservableField<Any?>()
    private var amountField = ObservableField<Any?>()
    private var giftChecked = ObservableField<Boolean>()
    private var bonusEnabled = ObservableField<Boolean>()
    private var bankChecked = ObservableField<Boolean>()
    private var enabledField = ObservableField<Boolean>()
    private var debitChecked = ObservableField<Boolean>()
    private var bonusApplied = ObservableField<Boolean>()
    private var errorField = ObservableField<Boolean>()
    private var loadingField = ObservableField<Boolean>()
    private var bonusRowVisibility = ObservableField<Boolean>()
    private var cashChecked = ObservableField<Boolean>()
    private var bankDetailsText = ObservableField<Boolean>()
    private var dialogVisible = ObservableField<Boolean>()
    private var domesticChecked = ObservableField<CompoundButton.OnCheckedChangeListener>()
    private var secondaryChecked = ObservableField<Any?>()
    private var bestRateApplied = false
    private var selectedPosition = 0
    private var sourceList: List<Any>? = null
    private var buttonLabel = ObservableField<Boolean>()
    private var promoField = ObservableField<Any?>()
    private var couponCodeField = ObservableField<Boolean>()
    private var summaryField = ObservableField<Any?>()
    private var footerField = ObservableField<Any?>()
    private var betterRateLocked = false
    private val selectedItems = ArrayList<Any>()
    private val destinationList = ArrayList<Any>()
    private var currencyList = ArrayList<Any>()
    private var lastPositionA = 0
    private var initialized = false
    private var couponList: ArrayList<Any>? = null
    private var couponCodeText: String? = null
    private val titleField = ObservableField<Any?>()
    private var statusField = ObservableField<Any?>()
    private var messageField = ObservableField<Any?>()
    private var progressField = ObservableField<Any?>()
    private lateinit var activity2: BaseActivity
    private var rateService: RateService? = null
    private lateinit var errorHandler: ErrorHandler
    private var isAgreed = false
    private var alertDialog: LoadingDialog? = null
    private var optionList: ArrayList<Any>? = null

    private fun loadSourceOfIncome() {
        try {
            val apiRequest = ApiRequest()
            errorHandler.showState(4)
            apiRequest.fetchSourceOfIncome(object : ApiCallbacks.ApiCallback {
                override fun onResponse(p0: Any?, p1: ApiResponse?) {
                    val jSONArray = p0 as JSONArray?
                    if (jSONArray != null && p1 != null && p1.statusCode == "200") {
                        this@RemitDashboardController.setRates(
                            ListConverter.toList(
                                Gson().fromJson(
                                    jSONArray.toString(),
                                    Array<SourceIncomeModel>::class.java,
                                ),
                            ),
                        )
                        // Preselects the first source of income so the form has a value before the
                        // user opens the picker. An empty list leaves the previous label and
                        // sourceOfIncome untouched.
                        if (this@RemitDashboardController.getItemList2().size > 0) {
                            // Prefers the localized name. Only when it is null is the formatted
                            // description used instead.
                            if ((this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel).get_local_name() != null) {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set((this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel).get_local_name())
                            } else {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set(AppUtils.Companion.formatText((this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel).description))
                            }
                            this@RemitDashboardController.sourceOfIncome = this@RemitDashboardController.getItemList2().get(
                                0,
                            ) as SourceIncomeModel
                        }
                        // The picker is rebuilt only after setRates, so it is created against the
                        // freshly loaded list.
                        this@RemitDashboardController.showSourceOfFundDialog()
                        val remitDashboardController = this@RemitDashboardController
                        // Remit details are reloaded with the current amount only after the source
                        // list is in place, and the calculator is cleared after that.
                        remitDashboardController.loadRemitDetails(remitDashboardController.getAmountInput(), false)
                        this@RemitDashboardController.getCalculator().clear()
                    } else if (p1 != null) {
                        if (TextUtils.isEmpty(p1.message)) {
                            AppUtils.Companion.showMessage(
                                this@RemitDashboardController.getActivity(),
                                this@RemitDashboardController.getActivity().getString(
                                    R.string.error_general,
                                ),
                            )
                        } else {
                            AppUtils.Companion.showMessage(this@RemitDashboardController.getActivity(), p1.message)
                        }
                    }
                }

                override fun onError(p0: Any?) {
                    val apiError = p0 as ApiError
                    // Connection loss and a blank message map to different calculator states. A
                    // non-blank server message is shown as text instead of changing state.
                    if (apiError.type == ErrorType.NO_CONNECTION_ERROR) {
                        this@RemitDashboardController.getCalculator().showState(6)
                    } else if (!TextUtils.isEmpty(apiError.message)) {
                        AppUtils.Companion.showMessage(this@RemitDashboardController.getActivity(), apiError.message)
                    } else {
                        this@RemitDashboardController.getCalculator().showState(9)
                    }
                    // Even on failure, details are reloaded if an amount is entered or something
                    // is pending, so the screen still reflects the current input.
                    if (!TextUtils.isEmpty(this@RemitDashboardController.getAmountInput()) ||
                        this@RemitDashboardController.getPendingCount() != 0
                    ) {
                        val remitDashboardController = this@RemitDashboardController
                        remitDashboardController.loadRemitDetails(remitDashboardController.getAmountInput(), false)
                    }
                }
            })
        } catch (e: Exception) {
            // A failure while issuing the request only dismisses progressDialog2. No message or
            // state change is shown.
            progressDialog2?.dismiss()
        }
    }

    /**
     * Same success handling as loadSourceOfIncome, but it does not show state 4 first, does not
     * reload remit details and does not clear the calculator. Errors and non-200 responses are
     * ignored.
     */
    private fun refreshSourceOfIncome() {
        try {
            ApiRequest().fetchSourceOfIncome(object : ApiCallbacks.ApiCallback {
                override fun onResponse(p0: Any?, p1: ApiResponse?) {
                    val jSONArray = p0 as JSONArray?
                    if (jSONArray != null && p1 != null && p1.statusCode == "200") {
                        this@RemitDashboardController.setRates(
                            ListConverter.toList(
                                Gson().fromJson(
                                    jSONArray.toString(),
                                    Array<SourceIncomeModel>::class.java,
                                ),
                            ),
                        )
                        if (this@RemitDashboardController.getItemList2().size > 0) {
                            if ((this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel).get_local_name() != null) {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set((this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel).get_local_name())
                            } else {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set(AppUtils.Companion.formatText((this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel).description))
                            }
                            this@RemitDashboardController.sourceOfIncome =
                                this@RemitDashboardController.getItemList2().get(0) as SourceIncomeModel
                        }
                        this@RemitDashboardController.showSourceOfFundDialog()
                    }
                }

                // Intentionally empty: a failed refresh keeps whatever list and selection are
                // already loaded.
                override fun onError(p0: Any?) {}
            })
        } catch (e: Exception) {
        }
    }

    // Returns the last model in the list that carries a service provider.
    private fun findLastProviderModel(arrayList: ArrayList<DynamicPricingModel>): DynamicPricingModel {
        var i = 0
        val dynamicPricingModel: DynamicPricingModel? = null
        val size = arrayList.size - 1
        var pricingModel: DynamicPricingModel? = dynamicPricingModel
        if (size >= 0) {
            // Scans the whole list without stopping early, so a later match overwrites an earlier
            // one. For [A(no provider), B(provider), C(provider), D(no provider)], C is returned.
            while (true) {
                val serviceProviderDto = arrayList[i].serviceProviderDto
                if (serviceProviderDto != null) {
                    pricingModel = arrayList[i]
                }
                // Checked before the increment, so the last index (size - 1) is still visited and
                // i never goes past the end.
                if (i == size) break
                i++
            }
        }
        return pricingModel!!
    }

    private fun showPurposeOfTransactionDialog() {
        val adapter = CountdownTimer(
            activity2,
            activity2.resources.getString(R.string.label_purpose_of_transaction),
            activity2.resources.getString(R.string.btn_close),
        )
        this.adapter = adapter
        adapter.setCancelable(true)
        val countdownTimer = this.countdownTimer
        if (countdownTimer != null) {
            countdownTimer.setSearchEnabled(false)
        }
        // The selection is stored first, and purposeField is set before updateTradeButton so the
        // button state is computed from the new purpose.
        this.adapter!!.setOnItemSelectedListener { eventDto, position, label ->
            this@RemitDashboardController.purposeOfTransaction = eventDto as PurposeOfTransactionModel
            // Uses the local name when present. Otherwise it falls back to the formatted
            // description from purposeDetail.
            if (this@RemitDashboardController.purposeOfTransaction!!.localName != null) {
                this@RemitDashboardController.purposeField.set(
                    this@RemitDashboardController.purposeOfTransaction!!.localName,
                )
            } else {
                this@RemitDashboardController.purposeField.set(
                    AppUtils.Companion.formatText(
                        this@RemitDashboardController.purposeOfTransaction!!.purposeDetail.description,
                    ),
                )
            }
            this@RemitDashboardController.updateTradeButton()
            AppUtils.Companion.hideKeyboard(this@RemitDashboardController.activity2)
        }
    }

    /**
     * Each call replaces countdownTimer with a new picker, so any listener on the previous
     * instance is no longer referenced here.
     */
    private fun showSourceOfFundDialog() {
        val countdownTimer2 = CountdownTimer(
            activity2,
            activity2.resources.getString(R.string.label_source_of_fund),
            activity2.resources.getString(R.string.btn_close),
        )
        this.countdownTimer = countdownTimer2
        countdownTimer2.setCancelable(true)
        this.countdownTimer!!.setSearchEnabled(false)
        // The chosen source writes its label into errorVisible2, using the local name first and
        // the formatted description as the fallback.
        this.countdownTimer!!.setOnItemSelectedListener { eventDto, position, label ->
            this@RemitDashboardController.sourceOfIncome = eventDto as SourceIncomeModel
            if (this@RemitDashboardController.sourceOfIncome!!.get_local_name() != null) {
                this@RemitDashboardController.errorVisible2.set(this@RemitDashboardController.sourceOfIncome!!.get_local_name())
            } else {
                this@RemitDashboardController.errorVisible2.set(
                    AppUtils.Companion.formatText(
                        this@RemitDashboardController.sourceOfIncome!!.description,
                    ),
                )
            }
            AppUtils.Companion.hideKeyboard(this@RemitDashboardController.activity2)
        }
    }

    private fun resetForm() {
        val sessionManager = SessionManager.Companion
        if (sessionManager.getProfile(activity2) != null) {
            // Both branches read the same value. When there is no profile, isAgreed keeps its
            // previous value instead of being reset.
            isAgreed = if (sessionManager.getProfile(activity2)!!.agreed!!) {
                sessionManager.getProfile(activity2)!!.agreed!!
            } else {
                sessionManager.getProfile(activity2)!!.agreed!!
            }
        }
        errorField.set(isAgreed)
        isAmountLocked = false
        amountChanged = false
        flexEnabled = false
        currencyCode = null
        destinationCountry = null
        extraParams = null
        couponCodeField.set(false)
        clicked = false
        couponCodeText = null
        betterRateSuppressed = false
        errorFlagged = false
        feeEnabled = false
        betterRateFlag = false
        bankDetailsText.set(false)
        dialogVisible.set(false)
        cachedAmountText = null
        // couponList must already be non-null here, otherwise the !! throws.
        couponList!!.clear()
        giftChecked.set(false)
        errorVisible2.set("")
        purposeField.set("")
        foreignAmountField.set("")
        transactionFeeField.set("")
        beneId = ""
        beneficiaryText = ""
        beneficiaryId = ""
        beneficiaryNameText.set("")
        bankVisible.set("")
        emailField.set("")
        addressField.set("")
        cityField.set("")
        domXRateDisplay.set("")
        balance.set("")
        bankField.set("")
        foreignAmountField.set("")
        domesticAmountField.set("")
        commission.set("")
        purposeField.set("")
        beneDetailsField.set("")
        defaultRemit = null
        dto = null
        exchangeRate = null
        domCurrencyText = null
        domAmountText = null
        transactionHistory = null
        // -1 marks that nothing is selected, unlike 0, which is a valid first position.
        lastPositionA = -1
        accepted = false
        bestRateApplied = false
        firstLoad2 = false
        debitChecked.set(false)
        cashChecked.set(false)
        bonusRowVisibility.set(false)
        bonusEnabled.set(false)
        bonusApplied.set(false)
        currencyList.clear()
        selectedItems.clear()
        destinationList.clear()
        customerChoiceMode = 0
        retryCount = 0
        isV1 = 0
        loadingField.set(false)
        buttonLabel.set(false)
        purposeOfTransaction = null
        isCouponApplied = false
        // A fresh listener is installed on every reset, so it always writes to this controller's
        // current fields.
        domesticChecked.set(
            CompoundButton.OnCheckedChangeListener { compoundButton, z ->
                this@RemitDashboardController.loyaltyPointsAvailable = z
                // The button label follows the toggle only once a beneficiary is selected.
                // Otherwise only loyaltyPointsAvailable changes.
                if (this@RemitDashboardController.beneficiarySelected) {
                    this@RemitDashboardController.buttonLabel.set(z)
                }
                // A new rate is requested only when both the domestic and foreign amounts are
                // non-empty, so toggling on an incomplete form never triggers a request.
                if (!TextUtils.isEmpty(
                        this@RemitDashboardController.domesticAmountField.get() as CharSequence?,
                    )
                ) {
                    if (!TextUtils.isEmpty(
                            this@RemitDashboardController.foreignAmountField.get() as CharSequence?,
                        )
                    ) {
                        // Both flags are set before requestExchangeRate runs, so the request sees
                        // them already true.
                        this@RemitDashboardController.firstLoad = true
                        this@RemitDashboardController.accepted = true
                        this@RemitDashboardController.requestExchangeRate(betterRateLocked, "MIN_TIME")
                    }
                }
            },
        )
        enabledField.set(true)
        enabledField.set(false)
        bankChecked.set(false)
    }

    private fun onTimerDialogClick(view: View) {
        // progressDialog must be non-null when this click arrives, or the !! throws. It is nulled
        // right after dismissing so later code sees no open dialog.
        val loadingDialog = progressDialog
        loadingDialog!!.dismiss()
        progressDialog = null
        // Retries with the first argument true and the "MIN_TIME" mode, the same call
        // onMinTimeRetryClick makes.
        requestExchangeRate(true, "MIN_TIME")
    }

    private fun onMinTimeRetryClick(view: View) {
        val loadingDialog = progressDialog
        loadingDialog!!.dismiss()
        progressDialog = null
        requestExchangeRate(true, "MIN_TIME")
    }

    /**
     * The ref's element must be a LoadingDialog, otherwise the cast throws ClassCastException. The
     * same holds for the three dismiss handlers below.
     */
    private fun onDialogHelperDismiss(dialogHelper2: Ref.ObjectRef<*>, view: View) {
        (dialogHelper2.element as LoadingDialog).dismiss()
    }

    private fun onRateDialogDismiss(rateDialogHelper: Ref.ObjectRef<*>, view: View) {
        (rateDialogHelper.element as LoadingDialog).dismiss()
    }

    private fun onServiceInfoDismiss(serviceInfoDialog: Ref.ObjectRef<*>, view: View) {
        (serviceInfoDialog.element as LoadingDialog).dismiss()
    }

    private fun onProductDescDismiss(productDesDialog: Ref.ObjectRef<*>, view: View) {
        (productDesDialog.element as LoadingDialog).dismiss()
    }
}
