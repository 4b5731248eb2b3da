package com.evvato.amxremit.dashboard

import adapters.RateItemAdapter
import android.app.Dialog
import android.view.View
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DefaultRemitModel
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.ExRateBreakup
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.TransactionHistoryModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import app.remit.pricing.CustomMessageDialog
import errors.ErrorHandler
import items.ItemListWrapper
import org.json.JSONArray
import org.json.JSONObject
import utils.AppUtils
import utils.LoadingDialog
import java.util.ArrayList

/**
 * Dashboard controller for a remittance. It implements the pricing, flex-amount, item-selection
 * and timer callbacks and keeps the screen state in ObservableFields and plain flags that those
 * callbacks read and reset.
 */
class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener, DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {

    private var jsonArray: JSONArray? = null
    private var progressDialog: LoadingDialog? = null
    private var alertDialog: LoadingDialog? = null
    private var dynamicPricing: DynamicPricingModel? = null
    var defaultRemit: DefaultRemitModel? = null
    private var currencyCode: String? = null
    var rateText: String? = null
        private set
    private var domesticXRate: String? = null
    private var deliveryDuration: String? = null
    private var customerChoiceMode: Int = 0
    private var retryCount: Int = 0
    private var destinationCountry2: String? = null
    private var isV1: Int = 0
    private var couponCode: String? = null
    var betterRateAvailable = false
    private var errorMessage: String? = null
    private var extraParams: JSONObject? = null
    private var detailsJson: JSONObject? = null
    private var isCouponApplied = false
    var betterRateSuppressed = false
    private var errorFlagged2: Boolean = false
    var betterRateFlag = false
    private var beneficiarySelected = false
    private var feeEnabled = false
    private var progressDialog2: Dialog? = null
    private var itemList2: ArrayList<*>? = null
    private var hasChanged = false
    private var cachedAmountText: String? = null
    private var transactionHistory: TransactionHistoryModel? = null
    private var recipientChanged: Boolean = false
    private var flexEnabled = false
    private var firstLoad2: Boolean = true
    private var isAmountLocked = false
    var selectedIndex: Int? = null
        private set
    private var sourceOfIncome: SourceIncomeModel? = null
    private var purposeOfTransaction: PurposeOfTransactionModel? = null
    private var amountText: String? = null
    private var dashboardNavigator: PricingAdapter? = null
    var errorVisible2 = ObservableField<String>()
        private set
    private var purposeField = ObservableField<String>()
    private var errorField = ObservableField<Boolean>()
    private var foreignAmountField = ObservableField<String>()
    private var domesticAmountField = ObservableField<Boolean>()
    private var transactionFeeField = ObservableField<Boolean>()
    var currencyId: String = ""
    var pendingMessage: String = ""
    var amountLabel = ObservableField<String>()
        private set
    var receiveCurrency = ObservableField<String>()
        private set
    private var balance = ObservableField<String>()
    private var charges = ObservableField<String>()
    private var bankField = ObservableField<String>()
    private var beneNameField = ObservableField<String>()
    private var forCurrencyName = ObservableField<String>()
    private var bonusEnabled = ObservableField<Boolean>()
    var bonusApplied = ObservableField<Boolean>()
        private set
    var amount = ObservableField<String>()
        private set
    var sourceCurrency = ObservableField<String>()
        private set
    var calculatedAmount = ObservableField<String>()
        private set
    private var paymentType = ObservableField<String>()
    private var beneCountryField = ObservableField<Boolean>()
    private var bankDetailsText = ObservableField<Boolean>()
    var serviceProvider = ObservableField<String>()
        private set
    var domesticAmount = ObservableField<String>()
        private set
    private var autoDisplay = ObservableField<Boolean>()
    private val expandedState = ObservableField<Boolean>()
    private var couponVisible2 = ObservableField<Boolean>()
    var calculatedRate = ObservableField<String?>()
        private set
    private var bonusVisible = ObservableField<Boolean>()
    private var bonusAmountDisplay = ObservableField<Any?>()
    private var bonusAmountText = ObservableField<String?>()
    private var forBonusAmountDisplay = ObservableField<String?>()
    private var forAmountField = ObservableField<String?>()
    private var bestRateApplied = false
    private var listIndex: Int = 0
    var itemList: List<Any>? = null
        private set
    private var amountWithBonusText = ObservableField<String>()
    var name = ObservableField<String>()
        private set
    private var rateLabel = ObservableField<String>()
    private var errorFlagged = false
    var betterRateLocked = false
    private var errorVisible = ObservableField<ItemListWrapper>()
    private val destinationList = ArrayList<DynamicPricingModel>()
    private var currencyList: ArrayList<RateItemAdapter> = ArrayList()
    private var extraItems = ArrayList<Any?>()
    private var lastPositionA = 0
    private var betterRateSet: Boolean = false
    private var confirmedFlag: Boolean = false
    private var customerChoice: String? = null
    private var pricingIndex: Int = 0
    private var nextButtonText = ObservableField<String>()
    private var bucketState = ObservableField<Boolean>()
    private var bucketLabel = ObservableField<String?>()
    private var bucketVisibility = ObservableField<Boolean>()
    private var calculatedRateVisibility = ObservableField<Boolean>()
    private lateinit var activity2: BaseActivity
    var isFeeEnabled = false
        private set
    var amountChanged = false
        private set
    private var calculator: ErrorHandler? = null
    var isSourceAmountChanged = false
        private set
    private var confirmDialog: LoadingDialog? = null
    private var pendingItemList: ArrayList<*>? = null
    private var billerCode: String? = null

    /**
     * The customer takes the better rate. The model's betterRateAmountSlab becomes the foreign
     * amount, the rate is requested with "MAX_RATE", the better-rate prompt flags are cleared and
     * choice "B" is recorded.
     */
    override fun onAddBetterRateSelected(mDynamicPricingModel: DynamicPricingModel?) {
        // The !! throws on a null model and smart-casts it to non-null for the lines below.
        mDynamicPricingModel!!.betterRateAmountSlab
        foreignAmountField.set(mDynamicPricingModel.betterRateAmountSlab.toString())
        requestExchangeRate(false, "MAX_RATE")
        betterRateAvailable = false
        betterRateSet = false
        betterRateSuppressed = false
        customerChoice = "B"
        betterRateFlag = true
    }

    /**
     * A true b resets the whole form. Otherwise the beneficiary is marked as selected. The dialog
     * is dismissed either way.
     */
    override fun onCloseClicked(v: Boolean, b: Boolean) {
        if (b) {
            resetForm()
            confirmDialog?.dismiss()
        } else {
            beneficiarySelected = true
            confirmDialog?.dismiss()
        }
    }

    override fun onDynamicPriceSelected(
        isBestRate: Boolean,
        selectedPosition: Int,
        mDynamicPricingModel: DynamicPricingModel,
        isEnabled: Boolean,
        showErrorDialog: Boolean,
        customerChoice: String
    ) {
        autoDisplay.set(false)
        listIndex = selectedPosition
        // Both lists are cleared before the loop below rebuilds currencyList, so a repeated
        // selection does not append duplicates.
        currencyList.clear()

        pricingIndex = selectedPosition


        extraItems.clear()
        this.customerChoice = customerChoice
        bestRateApplied = isBestRate

        purposeField.set("")
        firstLoad2 = true
        isCouponApplied = false
        if (mDynamicPricingModel.serviceProviderDto != null) {
            nextButtonText.set(activity2.resources.getString(R.string.btn_pay_now))
            AppUtils.showToast(
                activity2,
                activity2.resources.getString(R.string.home_send_msg)
            )
        }
        // Suppression is set before the error check below. A model with both a better rate and an
        // error message therefore skips the IMPS dialog here.
        if (mDynamicPricingModel.isBetterRateAvailable) {
            betterRateAvailable = true
            betterRateSuppressed = true
        }
        // The pending-error flag is reset on every selection. onRetainOriginalRateSelected shows
        // the deferred dialog only while it is true.
        errorFlagged2 = false
        if (mDynamicPricingModel.errorMessage != null) {
            if (!betterRateSuppressed) {
                showImpsDialog(mDynamicPricingModel)
            }
            errorFlagged2 = true
        }
        if (showErrorDialog) {
            // The rate-changed dialog is shown only while progressDialog is null. This class never
            // clears it, so it appears at most once per controller.
            if (progressDialog == null) {
                progressDialog = LoadingDialog(activity2)
                progressDialog!!.showTitledMessage(
                    activity2.getString(R.string.label_info),
                    activity2.getString(R.string.exchange_rate_changed_error_msg),
                    activity2.getString(R.string.btn_ok),
                    View.OnClickListener { v -> onTimerDialogClick(this, v) })
            }
        } else {
            // Reselecting the same model (by equals) returns here, skipping the rebuild and
            // placeOrder. currencyList and extraItems were already cleared above.
            if (dynamicPricing == mDynamicPricingModel) {
                return
            }
            this.dynamicPricing = mDynamicPricingModel
            applyPricingModel(isEnabled, mDynamicPricingModel)
            // Cleared together with purposeField so a purpose chosen for the previous model is not
            // sent with the new order.
            purposeOfTransaction = null
            placeOrder(true, false)
            // Positions are 1-based. selectedPosition 1 marks the first destination, and 0 marks
            // none.
            var i = 1
            for (item in destinationList) {
                var isSelected = false
                if (selectedPosition == i) {
                    lastPositionA = i
                    isSelected = true
                }

                currencyList.add(
                    RateItemAdapter(
                        activity2,
                        true,
                        i,
                        isSelected,
                        this,
                        item,
                        destinationCountry2,
                        couponCode,
                        isEnabled,
                        this,
                        domesticXRate,
                        deliveryDuration,
                        customerChoiceMode,
                        isV1,
                        retryCount,
                        feeEnabled
                    )
                )
                i++
            }
            if (currencyList.size > 0) {
                // When collapsed, only the first two rates are shown
                if (expandedState.get() == true) {
                    // With expandedState true and five rates, only items 0 and 1 are published.
                    // With one rate the whole list is used.
                    val layout = ArrayList<RateItemAdapter>()
                    if (currencyList.size >= 2) {
                        layout.add(currencyList[0])
                        layout.add(currencyList[1])
                        errorVisible.set(ItemListWrapper(layout))
                    } else {
                        errorVisible.set(ItemListWrapper(currencyList))
                    }
                } else {
                    errorVisible.set(ItemListWrapper(currencyList))
                }
            }
            val bonusEnabled = true
            this.bonusEnabled.set(bonusEnabled)
            // bonusEnabled is always true here, so this runs only when bucketState is true; a null
            // bucketState never matches. The bucket is switched off and its label cleared before
            // the rate is re-requested.
            if (bucketState.get() == bonusEnabled) {
                bucketVisibility.set(false)
                bucketState.set(false)

                bucketLabel.set(null)

                // betterRateLocked is passed on as the check-error flag of the request.
                val isCheckError = betterRateLocked
                requestExchangeRate(isCheckError, "BUCKET_CHANGE")
            }

        }

    }

    override fun onDynamicPricingInfoClicked(beneExists: Boolean) {
        if (beneExists) {
            // Each dialog passes itself to its dismiss callback so the callback can close that
            // instance.
            val dialogHelper = LoadingDialog(activity2)
            dialogHelper.showMessageWithOk(activity2.resources.getString(R.string.bene_msg)) { view ->
                onDialogHelperDismiss(
                    dialogHelper,
                    view
                )
            }
        } else {
            val dialogHelper = LoadingDialog(activity2)
            dialogHelper.showMessageWithOk(activity2.resources.getString(R.string.no_bene_msg)) { view ->
                onRateDialogDismiss(
                    dialogHelper,
                    view
                )
            }
        }
    }

    override fun onIntermediateFlexAmountRecieved(
        amount: JSONObject?,
        extraParam: JSONObject?,
        hasError: Boolean
    ) {
        // On error the form is reset and any open confirm dialog closed; nothing else is kept.
        if (hasError) {
            resetForm()
            confirmDialog?.dismiss()
        } else {
            // Set before the try, so the amount stays locked even if parsing below throws.
            isAmountLocked = true
            // A null amount or extraParam, a missing JSON key, a null dynamicPricing or
            // defaultRemit, or a non-numeric net amount all throw inside this try. They are only
            // printed, and fields already set keep their new values.
            try {
                // Cleared first. On the path without 5515 it stays null; with 5515 it is rebuilt
                // to hold only flexFields.
                this.extraParams = null
                detailsJson = amount
                // Without an open confirm dialog only detailsJson is stored.
                if (confirmDialog != null) {
                    confirmDialog?.dismiss()
                    // Flex field 5515 present: keep the flex fields and request the rate again
                    if (amount!!.has("flexFields") && amount.getJSONObject("flexFields")
                            .has("5515")
                    ) {
                        flexEnabled = true
                        val gson = Gson()
                        // The rate breakup comes from extraParam at
                        // flexFields.AGENTS._value.exRateBreakup, not from amount.
                        val customer =
                            extraParam!!.getJSONObject("flexFields").getJSONObject("AGENTS")
                                .getJSONObject("_value").getJSONObject("exRateBreakup")
                        val breakup = gson.fromJson(
                            customer.toString(),
                            ExRateBreakup::class.java
                        )
                        dynamicPricing!!.setExRateBreakup(breakup)

                        extraParams = JSONObject()
                        extraParams!!.put("flexFields", amount.getJSONObject("flexFields"))


                        // With 5515 present the screen is not filled here. The new rate request
                        // carries extraParams.
                        requestExchangeRate(true, "MIN_TIME")
                    } else {
                        flexEnabled = false
                        val gson = Gson()
                        val customer =
                            extraParam!!.getJSONObject("flexFields").getJSONObject("AGENTS")
                                .getJSONObject("_value").getJSONObject("exRateBreakup")
                        val breakup = gson.fromJson(
                            customer.toString(),
                            ExRateBreakup::class.java
                        )
                        dynamicPricing!!.setExRateBreakup(breakup)

                        balance.set(
                            AppUtils.formatAmount(
                                dynamicPricing!!.getExRateBreakup()
                                    .getNetAmount()
                                    .toString()
                                    .toDouble()
                            ) + " " + defaultRemit!!.domCurrencyModel.quoteName
                        )
                        charges.set(defaultRemit!!.domCurrencyModel.quoteName.toString())
                        bankField.set(
                            AppUtils.formatAmount(
                                dynamicPricing!!.getExRateBreakup().getForAmount()
                            ) + " " + defaultRemit!!.forCurrencyModel.quoteName
                        )
                        beneNameField.set("(You can choose if you want bonus to be applied to the amount beneficiary is going to receive in " + defaultRemit!!.forCurrencyModel.quoteName + ")")

                        forCurrencyName.set(defaultRemit!!.forCurrencyModel.quoteName.toString())

                        // Set to true whether or not bonus details exist.
                        bonusApplied.set(true)
                        val pricingModel = dynamicPricing
                        if (pricingModel != null) {
                           if ( pricingModel.getBonusAmountDetails() !=null){
                               pricingModel.getBonusAmountDetails().displayAmount()
                               bonusAmountDisplay.set(pricingModel.getBonusAmountDetails().displayAmount())
                               val exRateBreakup = pricingModel.getExRateBreakup()

                               val bonusForAmountStr = exRateBreakup.forBonusAmountStr
                               val totalWithBonusStr = exRateBreakup.forAmountWithBonusStr

                               forBonusAmountDisplay.set(
                                   bonusForAmountStr + " " + defaultRemit!!.forCurrencyModel.quoteName
                               )
                               forAmountField.set(
                                   totalWithBonusStr + " " + defaultRemit!!.forCurrencyModel.quoteName
                               )
                            }else{
                               // This field is typed Any? and holds either the bonus display
                               // amount or Boolean false when there are no bonus details.
                               bonusAmountDisplay.set(false)
                           }

                        }else{
                            bonusAmountDisplay.set(false)

                        }
                        // The alert is shown only when the model has both a message and a
                        // subtitle.
                        val model = dynamicPricing!!.mapErrorMessage
                        if (model != null) {
                            if (model.message() != null) {
                                if (model.subtitle() != null) {
                                    AppUtils.showAlertDialog(
                                        activity2,
                                        activity2.getString(R.string.label_info),
                                        model.message(),
                                        model.subtitle(),
                                        activity2.getString(R.string.btn_ok),
                                        null,
                                        DialogDismissCallback()
                                    )
                                }
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Only SourceIncomeModel and PurposeOfTransactionModel are handled; other items are ignored. A
     * local name is preferred over the formatted description.
     */
    override fun onItemSelected(item: Any?, itemName: String?) {
        if (item is SourceIncomeModel) {
            progressDialog2?.dismiss()
            val sourceIncome = item
            if (sourceIncome._local_name != null) {
                errorVisible2.set(sourceIncome._local_name)
            } else {
                errorVisible2.set(AppUtils.toDisplayText(sourceIncome.description))
            }
            sourceOfIncome = sourceIncome
        } else if (item is PurposeOfTransactionModel) {
            progressDialog2?.dismiss()
            val purposeOfTransaction = item
            if (purposeOfTransaction.localName() != null) {
                purposeField.set(purposeOfTransaction.localName())
            } else {
                purposeField.set(AppUtils.toDisplayText(purposeOfTransaction.detail().description()))
            }
            // Runs after purposeField is set but before purposeOfTransaction is assigned.
            updateTradeButton()
            this.purposeOfTransaction = purposeOfTransaction
        }
    }

    override fun onPreFlexAmountRecieved(
        maxLimit: String?,
        flexValues: String?,
        amount: JSONObject,
        hasError: Boolean,
        shouldDismiss: Boolean,
        message: String
    ) {
        // resetForm always runs on error. The dialog is closed and the message shown only if a
        // confirm dialog exists and shouldDismiss is true.
        if (hasError) {
            resetForm()
            if (confirmDialog != null && shouldDismiss) {
                confirmDialog?.dismiss()
                // The literal text "null" counts as no message.
                if (message != "null")
                    CustomMessageDialog(message).show(
                        (activity2).supportFragmentManager,
                        "custom_dialog"
                    )
            }
        } else {
            flexEnabled = false
            // The whole response object is kept as extraParams, and flex mode is turned off.
            extraParams = amount
            cachedAmountText = flexValues
            // No rate request is made unless a confirm dialog exists.
            if (confirmDialog != null) {
                if (shouldDismiss) {
                    confirmDialog?.dismiss()
                    if (message != "null")
                        CustomMessageDialog(message).show(
                            (activity2).supportFragmentManager,
                            "coupon_applied_dialog"
                        )
                }

                // A null maxLimit requests the rate with the current amount. A non-zero value such
                // as "250" first becomes the foreign amount. "0" only hides the bank details and
                // makes no request. Non-integer text throws NumberFormatException from toInt.
                if (maxLimit == null) {
                    requestExchangeRate(false, "MIN_TIME")
                } else if (maxLimit.toInt() != 0) {
                    bankDetailsText.set(true)
                    foreignAmountField.set(maxLimit)
                    beneCountryField.set(false)
                    requestExchangeRate(false, "MIN_TIME")
                } else {
                    bankDetailsText.set(false)
                }
            }
        }

    }

    /**
     * Keeping the original rate clears the better-rate flags. If an error dialog was deferred at
     * selection, it is shown now, so a non-null model is required in that case.
     */
    override fun onRetainOriginalRateSelected(mDynamicPricingModel: DynamicPricingModel?) {
        betterRateAvailable = false
        betterRateSuppressed = false
        if (errorFlagged2) {
            errorFlagged2 = false
            // Cleared before the IMPS dialog is shown again.
            alertDialog = null
            showImpsDialog(mDynamicPricingModel!!)
        }
    }
}
