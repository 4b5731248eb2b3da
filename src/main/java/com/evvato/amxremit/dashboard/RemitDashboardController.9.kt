package com.evvato.amxremit.dashboard

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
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
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import n2.DefaultRemitRequest
import org.json.JSONObject
import app.analytics.AnalyticsScreen
import u5.AppUtils
import u5.LoadingDialog

class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener, DynamicPricingItemSelectedListener,
        TimeCompletionListener, PreFlexAmountListener {
    private var progressDialog2: Dialog? = null
    private var isAgreed: Boolean = false

    private var bonusEnabled = ObservableField(false)
    private var debitChecked = ObservableField(false)
    private var couponApplied = ObservableField(false)
    private var bankVisible = ObservableField(false)
    private var roundoffVisible = ObservableField(false)
    private var bonusWarning = ObservableField(false)

    private var itemList = ArrayList<Any>()
    private val cachedList = ArrayList<Any>()
    private val selectionList = ArrayList<Any>()

    private var currencyCode: String = ""
    private var destinationCountry: String = ""
    private var beneficiaryId: String = ""
    private var pageSize = 0

    private var purposeOfTransaction: PurposeOfTransactionModel? = null
    private var firstLoad = false

    /**
     * Loads the default remittance details for the beneficiary and updates the screen from the response.
     */
    private fun loadRemitDetails(
        beneId: String,
        isRefresh: Boolean
    ) {
        if (isAgreed) {
            trackPageVisit(AnalyticsScreen.REMITTANCE.name)
        } else {
            trackPageVisit(AnalyticsScreen.NEW_REMITTANCE_FIRST.name)
        }

        // Every flag, list and the purpose are reset before the request is sent. A failed or
        // rejected response therefore leaves the screen cleared rather than showing the previous
        // beneficiary's state.
        bonusEnabled.set(false)
        debitChecked.set(false)
        couponApplied.set(false)
        bankVisible.set(false)
        itemList.clear()
        cachedList.clear()
        selectionList.clear()
        roundoffVisible.set(false)
        bonusWarning.set(false)
        purposeOfTransaction = null
        firstLoad = false

        try {
            val request =
                DefaultRemitRequest(beneId, beneficiaryId, pageSize.toString(), currencyCode, destinationCountry)
            request.execute(object : ApiCallbacks.ApiCallback {
                override fun onResponse(
                    response: Any?,
                    data: ApiResponse?
                ) {
                    var success = false
                    val jsonResponse = response as JSONObject?
                    val gson = Gson()
                    // The count is reset on every response, before the status is checked.
                    SessionManager.getInstance(activity).setCount(0)

                    // A null response turns into the text "null", which Gson parses to null. That
                    // falls through to the error-key branches below.
                    remitModel = gson.fromJson(jsonResponse.toString(), DefaultRemitModel::class.java)
                    // The status code is compared as the string "200". A parsed model alone is not
                    // enough.
                    if (remitModel != null && data != null && data.getStatusCode().equals("200")) {
                        // All four currency fields must be present for success to become true. If
                        // any is missing, handleTransactionResult below still runs, but the
                        // details panel stays hidden.
                        if (remitModel!!.forCurrencyModel != null && remitModel!!.forCurrencyModel.getQuoteName() != null &&
                            remitModel!!.domCurrencyModel != null && remitModel!!.domCurrencyModel.getQuoteName() != null) {

                            this@RemitDashboardController.setBeneId(remitModel!!.beneficiaryDTOModel.getIdNo().toString())
                            this@RemitDashboardController.setBeneficiaryAccountSeqId(remitModel!!.beneficiaryDTOModel.getBeneficiaryAccountSeqId())
                            this@RemitDashboardController.setPendingReference(remitModel!!.beneficiaryDTOModel.getBeneficiaryRelationShipSeqId())
                            this@RemitDashboardController.setPendingNote(remitModel!!.beneficiaryDTOModel.getBeneficaryMasterSeqId())
                            this@RemitDashboardController.setLastError(remitModel!!.beneficiaryDTOModel.getBeneficiaryRelationShipSeqId())
                            this@RemitDashboardController.setDestinationCountry(remitModel!!.domCurrencyModel.getQuoteName())
                            this@RemitDashboardController.setCurrencyCode(remitModel!!.forCurrencyModel.getQuoteName())
                            this@RemitDashboardController.setSendCurrencyLabel(remitModel!!.forCurrencyModel.getCountryId().toString())
                            this@RemitDashboardController.setReceiveCurrencyLabel(remitModel!!.forCurrencyModel.getCurrencyId().toString())

                            // These two strings join the same quote names in opposite orders.
                            // Quote names A and B give "A - B" here and "B - A" on the next line.
                            maxLimit.set(remitModel!!.forCurrencyModel.getQuoteName() + " - " + remitModel!!.domCurrencyModel.getQuoteName())
                            flexAmountVisibility.set(remitModel!!.domCurrencyModel.getQuoteName() + " - " + remitModel!!.forCurrencyModel.getQuoteName())

                            val builder = StringBuilder()

                            // The server can send the literal text "null", so it is rejected
                            // alongside null and empty values.
                            if (remitModel!!.beneficiaryDTOModel.getBenificaryName() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getBenificaryName()) && remitModel!!.beneficiaryDTOModel.getBenificaryName() != "null") {
                                builder.append(AppUtils.formatText(remitModel!!.beneficiaryDTOModel.getBenificaryName() + ", "))
                            }

                            if (remitModel!!.beneficiaryDTOModel.getRelationShipName() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getRelationShipName()) && remitModel!!.beneficiaryDTOModel.getRelationShipName() != "null") {
                            }

                            // The local bank name is preferred. Short names are used only when the
                            // local name is null or the text "null".
                            if (remitModel!!.beneficiaryDTOModel.getBankLocalName() != null && remitModel!!.beneficiaryDTOModel.getBankLocalName() != "null") {
                                builder.append(remitModel!!.beneficiaryDTOModel.getBankLocalName() + ", ")
                            } else if (remitModel!!.beneficiaryDTOModel.getBankShortNames() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getBankShortNames()) && remitModel!!.beneficiaryDTOModel.getBankShortNames() != "null") {
                                builder.append(remitModel!!.beneficiaryDTOModel.getBankShortNames() + ", ")
                            }

                            if (remitModel!!.beneficiaryDTOModel.getAccountNumber() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getAccountNumber()) && remitModel!!.beneficiaryDTOModel.getAccountNumber() != "null") {
                                builder.append(remitModel!!.beneficiaryDTOModel.getAccountNumber() + ", ")
                            }

                            // JSONObject.getString throws when the key is absent and returns
                            // "null" for a JSON null, hence the text comparison below.
                            if (jsonResponse!!.getString("serviceProviderBankCode") != null) {
                                payoutCountryName = jsonResponse.getString("serviceProviderBankCode")

                                if (payoutCountryName.equals("null")) {
                                    attachVisible.set(activity.resources.getString(R.string.product_details_str))
                                }
                            }

                            // For this provider code the amount fields are left untouched. Every
                            // other code resets them according to the previous transaction and the
                            // lock.
                            if (payoutCountryName.equals("VINTJA")) {
                                attachVisible.set(activity.resources.getString(R.string.product_details_str))
                            } else {
                                if (remitModel!!.transactionHistoryDTOModel != null && remitModel!!.transactionHistoryDTOModel.getLocalTrnxAmount() != null) {
                                    setOtpRequired(true)
                                    // A locked payment keeps the current amounts and shows the
                                    // details. Unlocked, the send amount is cleared, and the
                                    // receive amount is kept only on refresh.
                                    if (paymentLocked) {
                                        remitDetailsVisible.set(true)
                                        exchangeRate.set(false)
                                    } else {
                                        amount.set("")
                                        if (!isRefresh) {
                                            forCurrency.set("")
                                        }
                                        exchangeRate.set(true)
                                    }
                                } else {
                                    amount.set("")
                                    forCurrency.set("")
                                    exchangeRate.set(true)
                                }
                            }

                            // The branch is appended last and without a trailing separator. The
                            // result reads name, bank, account, branch, each earlier part followed
                            // by ", ".
                            if (remitModel!!.beneficiaryDTOModel.getBankBranchName() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getBankBranchName()) && remitModel!!.beneficiaryDTOModel.getBankBranchName() != "null") {
                                builder.append(AppUtils.formatText(remitModel!!.beneficiaryDTOModel.getBankBranchName()))
                            }

                            // UPI beneficiaries show the account number and bank name on two
                            // lines, and the builder is discarded. If either value is null, the
                            // previous text stays.
                            if (remitModel!!.beneficiaryDTOModel.getIsUpiBene()) {
                                if (remitModel!!.beneficiaryDTOModel.getBankName() != null && remitModel!!.beneficiaryDTOModel.getBankAccountNumber() != null) {
                                    beneficiaryDetailsText.set(remitModel!!.beneficiaryDTOModel.getBankAccountNumber() + "\n" + remitModel!!.beneficiaryDTOModel.getBankName())
                                }
                            } else {
                                beneficiaryDetailsText.set(builder.toString())
                            }

                            expandVisible.set(true)
                            detailVisible.set(false)

                            // The bonus is only ever hidden here, never shown.
                            if (remitModel!!.getLoyalityPointState() != null && remitModel!!.getLoyalityPointState() == "LOYALTY_POINT_NOT_AVAILABLE") {
                                bonusVisible.set(false)
                            }

                            val sourceIncomeId = remitModel!!.getSourceOfIncomeId()

                            if (sourceIncomeList.size > 0) {
                                // The loop does not stop at the first match, so the last matching
                                // income wins. Its local name is preferred over the formatted
                                // description.
                                for (`object` in sourceIncomeList) {
                                    val incomeModel = `object` as SourceIncomeModel
                                    if (incomeModel.getSourceofIncomeId() == sourceIncomeId) {
                                        if (incomeModel.get_local_name() != null) {
                                            sourceIncomeLabel.set(incomeModel.get_local_name())
                                        } else {
                                            sourceIncomeLabel.set(AppUtils.formatText(incomeModel.getDescription()))
                                        }

                                        setSelectedSourceIncome(incomeModel)
                                    }
                                }
                            }

                            // This runs after the amount resets above, so a pending order's pay
                            // and receive amounts overwrite them.
                            if (remitModel!!.placeOrderModel != null) {
                                setOtpRequired(true)

                                if (remitModel!!.placeOrderModel.getSrlId() != null) {
                                    this@RemitDashboardController.setIndex((remitModel!!.placeOrderModel.getSrlId()).toInt())
                                }

                                if (remitModel!!.placeOrderModel.getSourceOfIncomeId() != null) {
                                    this@RemitDashboardController.setPendingCount((remitModel!!.placeOrderModel.getSourceOfIncomeId()).toInt())
                                }

                                if (remitModel!!.placeOrderModel.getPayAmount() != null) {
                                    amount.set(remitModel!!.placeOrderModel.getPayAmount().toString())
                                }

                                if (remitModel!!.placeOrderModel.getReceiveAmount() != null) {
                                    forCurrency.set(remitModel!!.placeOrderModel.getReceiveAmount().toString())
                                }
                            }

                            customerName.set(remitModel!!.forCurrencyModel.getQuoteName())
                            success = true
                        }

                        // The request JSON is sent empty. An empty beneId falls back to the id
                        // returned in the response.
                        val requestJson = JSONObject()
                        if (TextUtils.isEmpty(beneId)) {
                            handleTransactionResult(remitModel!!.beneficiaryDTOModel.getIdNo(), requestJson, serviceJson, false)
                        } else {
                            handleTransactionResult(beneId, requestJson, serviceJson, false)
                        }
                    } else if (data != null && data.getErrorKey().equals("PLACE_ORDER_ID_NOT_FOUND")) {
                        AppUtils.showMessage(
                            activity,
                            activity.getString(R.string.error_place_order_not_found)
                        )
                    } else if (data != null && data.getErrorKey().equals("PLACE_ORDER_NOT_ACTIVE_OR_EXPIRED")) {

                        var dialog: LoadingDialog? = LoadingDialog(activity)
                        dialog!!.showAlert(
                            activity.getString(R.string.label_error),
                            activity.getString(R.string.error_expired_place_order),
                            activity.getString(R.string.btn_ok)
                        ) { v: View? ->
                            dialog!!.dismissDialog()
                        }
                    } else if (data != null && !data.getErrorKey()
                            .equals("BENEFICIARY_LIST_NOT_FOUND")
                    ) {
                        if (TextUtils.isEmpty(data.getmMessage())) {
                            AppUtils.showMessage(
                                activity,
                                activity.getString(R.string.error_general)
                            )
                        } else {
                            AppUtils.showMessage(activity, data.getmMessage())
                        }
                    }

                    // Both outcomes hide the calculator loading and dismiss the loading dialog.
                    // Only success reveals the remittance details.
                    if (success) {
                        calculator.hideLoading()

                        if (loadingDialog != null) {
                            loadingDialog!!.dismissDialog()
                            setLoadingDialogShown(false)
                        }

                        transferFee.set(false)
                        remitDetailsVisible.set(true)
                    } else {
                        calculator.hideLoading()

                        if (loadingDialog != null) {
                            loadingDialog!!.dismissDialog()
                            setLoadingDialogShown(false)
                        }

                        transferFee.set(false)
                    }

                    if (isRefresh) {
                        val amountString: String = pendingAmount.toString()
                        setRefreshing(true)
                        if (!TextUtils.isEmpty(amountString.toString())) {
                            if (amountString.toDouble() > 0.0) {
                                setTransactionType(amountString)
                                forCurrency.set(amountString)
                                setShowCoupon(false)

                                if (shouldRecalculate) {
                                    // When the data is not yet loaded, the rate, history and
                                    // pending lists are emptied before the delayed check and timer
                                    // start.
                                    if (isLoaded) {
                                        setBetterRateFlag(false)
                                    } else {
                                        rateList.clear()
                                        historyList.clear()
                                        pendingList.clear()
                                        setPrefetched(true)
                                        setSkipRefresh(true)
                                        scheduleDelayedCheck()
                                        proceedWithTimer(false, "MIN_TIME")
                                    }
                                }
                            }
                        } else {
                            // The send amount is kept while the dialog is visible or selection is
                            // enabled. A null dialogVisible throws here.
                            if (!dialogVisible.get()!! && !isSelectionEnabled) {
                                amount.set("")
                            }

                            balance.set("-")
                            commission.set("-")
                            bonusSectionVisibility.set(false)
                            exchangeRate.set(true)
                        }
                    }
                }

                // No connection and an error without a message show different error screens. A
                // message is shown as text instead. The timer is restarted in every case.
                override fun onError(error: Any?) {
                    error as ApiError?
                    calculator.hideLoading()
                    if (error!!.getErrorType().equals(ErrorType.NO_CONNECTION_ERROR)) {
                        calculator.showErrorScreen(6)
                    } else if (!TextUtils.isEmpty(error.message)) {
                        AppUtils.showMessage(activity, error.message)
                    } else {
                        calculator.showErrorScreen(9)
                    }
                    proceedWithTimer(true, "MIN_TIME")
                }
            })
        } catch (e: Exception) {
            if (progressDialog2 != null) {
                progressDialog2!!.dismiss()
            }
        }
    }
}
