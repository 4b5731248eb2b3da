package com.evvato.amxremit.dashboard

import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DefaultRemitModel
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.TransactionHistoryModel
import com.evvato.amxremit.model.TransitionModel
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.modernexchnage.omn.R
import org.json.JSONObject
import q6.CountdownTimer
import u5.AppUtils
import u5.LoadingDialog
import v5.RateService
import x5.ErrorHandler
import java.util.ArrayList

class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener, DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {

    private var netAmountText: String? = null
    private var alertDialog: LoadingDialog? = null
    private var couponApplied = false
    private var dynamicPricing: DynamicPricingModel? = null
    private var defaultRemit: DefaultRemitModel? = null
    private var bpiPackage: BPIPackageModel? = null
    private var beneId: String? = null
    private var currencyCode: String? = null
    private var destinationCountry: String? = null
    private var beneficiaryText: String? = null
    private var pendingMessage: String? = null
    private var beneficiaryId: String? = null
    private var couponCodeText: String? = null
    private var detailsVisible: String? = null
    private var sourceAmountText: String? = null
    private var transactionReference: String? = null
    private var beneRelationSeqId: String? = null
    private var detailsJson: JSONObject? = null
    private var extraParams: JSONObject? = null
    private var betterRateSuppressed = false
    private var processing = false
    private var couponRemoved = false
    private var bankSelected = false
    private var beneficiarySelected = false
    private var betterRateApplied = false
    private var loyaltyPointsAvailable = false
    private var deliveryDuration: String? = null
    private var transactionHistory: TransactionHistoryModel? = null
    private var timerCompleted = false
    private var betterRateFlag = false
    private var isAmountValid = false
    private var amountWithBonusText = false
    private var countdownTimer: CountdownTimer? = null
    private var inProgress = false
    private var domesticXRate: String? = null
    private var errorVisible2 = ObservableField<String>()
    private var couponListField = ObservableField<Any>()
    private var domesticAmountField = ObservableField<String>()
    private var foreignAmountField = ObservableField<String>()
    private var transactionFeeField = ObservableField<String>()
    private var hintText = ObservableField<String>()
    private var couponVisible2 = ObservableField<String>()
    private var couponInfoText = ObservableField<String>()
    private var bankNameText = ObservableField<String>()
    private var currencyId: String? = null
    private var beneficiaryTextField: String? = null
    private var bankVisible = ObservableField<String>()
    private var addressField = ObservableField<String>()
    private var domXRateDisplay = ObservableField<String>()
    private var balance = ObservableField<String>()
    private var charges = ObservableField<String>()
    private var bankField = ObservableField<String>()
    private var beneNameField = ObservableField<String>()
    private var forCurrencyName = ObservableField<String>()
    private var productDesClickable = ObservableField<Any>()
    private var animationRes = ObservableField<Int>()
    private var bankChecked = ObservableField<Boolean>()
    private var cachedAmountField = ObservableField<Any>()
    private var bonusApplied = ObservableField<Boolean>()
    private var bonusRowVisibility = ObservableField<Boolean>()
    private var ratePanelVisible = ObservableField<Boolean>()
    private var autoDisplay = ObservableField<Any>()
    private var commissionField = ObservableField<Boolean>()
    private var branchField = ObservableField<Any>()
    private var amountErrorField = ObservableField<Boolean>()
    private var buttonEnabled = ObservableField<Boolean>()
    private var couponVisible = ObservableField<Boolean>()
    private var bankRebateApplied = ObservableField<Boolean>()
    private var amountHintField = ObservableField<Any>()
    private var buttonLabel = ObservableField<Any>()
    private var nextButtonText = ObservableField<Any>()
    private var loyaltyVisible = ObservableField<Any>()
    private var bucketLabel = ObservableField<Any>()
    private val promoVisible = ObservableField<Any>()
    private val statusText = ObservableField<Any>()
    private var bonusAmountDisplay = ObservableField<Any>()
    private var forBonusAmountDisplay = ObservableField<String>()
    private var forAmountField = ObservableField<String>()
    private var cardAnimation = ObservableField<Animation>()
    private var feeEnabled = false
    private var itemList: List<SourceIncomeModel> = ArrayList()
    private var betterRateSet = ObservableField<Any>()
    private var quoteText = ObservableField<Any>()
    private var promoMessage = ObservableField<Any>()
    private var rateDetailVisible = ObservableField<Any>()
    private var summaryVisible = ObservableField<Any>()
    private var detailsText = ObservableField<Any>()
    private var serviceChargeText = ObservableField<Any>()
    private var domRateLabel = ObservableField<Any>()
    private var feeDetailText = ObservableField<Any>()
    private var dialogShown = false
    private var bonusVisible = ObservableField<Any>()
    private var amountHint: String? = null
    private val dynamicPriceVisible = ObservableField<Any>()
    private var amountEditable = ObservableField<Any>()
    private var purposeField = ObservableField<Any>()
    private var couponAdapterHolder = ObservableField<Any>()
    private lateinit var activity2: BaseActivity
    private var rateService: RateService? = null
    private lateinit var calculator: ErrorHandler
    private var additionalAmountsList: ArrayList<Any>? = null
    private var pendingList: ArrayList<SourceIncomeModel>? = null
    private var pageSize = 0
    private var errorMessage: String? = null

    fun setTransitionModel(
        mTransitionModel: TransitionModel?,
        currencyCode: String?,
        destinationCountry: String?
    ) {
        // The form is reset before the transition model is applied, so only its non-empty values
        // survive.
        resetForm()
        pageSize = 0
        if (mTransitionModel != null) {
            if (!TextUtils.isEmpty(mTransitionModel.beneId)) {
                beneId = mTransitionModel.beneId
            }
            if (!TextUtils.isEmpty(mTransitionModel.getmTransactionId())) {
                beneficiaryId = mTransitionModel.getmTransactionId()
            }
            if (!TextUtils.isEmpty(mTransitionModel.getmDomCurrency())) {
                // A pre-filled domestic amount also raises betterRateFlag.
                betterRateFlag = true
                sourceAmountText = mTransitionModel.getmDomCurrency()
                domesticAmountField.set(mTransitionModel.getmDomCurrency())
            }

            // The beneficiary counts as selected whenever a transition model is given, even if all
            // of its fields were empty.
            beneficiarySelected = true
        }
        else if(currencyCode!= null && destinationCountry!= null) {
            this.currencyCode = currencyCode
            this.destinationCountry = destinationCountry
        }
        // Runs in every case, including when both the model and the codes are null.
        loadSourceOfIncome()
        resetState()
    }

    /**
     * beneficiaryText holds the last error; setLastError writes the same field.
     */
    fun getLastError(): String? {
        return beneficiaryText
    }

    fun getCouponListField(): ObservableField<Any> {
        return couponListField
    }

    fun getBetterRateSet(): ObservableField<Any> {
        return betterRateSet
    }

    fun setBetterRateApplied(betterRateApplied: Boolean) {
        this.betterRateApplied = betterRateApplied
    }

    /**
     * bankField holds the formatted foreign amount followed by the currency quote name, set when a
     * matching quote is shown.
     */
    fun getForAmountWithCurrency(): ObservableField<String> {
        return bankField
    }

    fun getAutoDisplay(): ObservableField<Any> {
        return autoDisplay
    }

    fun setFeeEnabled(feeEnabled: Boolean) {
        this.feeEnabled = feeEnabled
    }

    fun applyPricingModel(isDestinationFocused: Boolean, mDynamicPricingModel: DynamicPricingModel) {
        inProgress = true
        calculator.reset()
        // Both panels are hidden first so they stay hidden unless the quote matches the entered
        // amount below.
        ratePanelVisible.set(false)
        bonusRowVisibility.set(false)
        // bankChecked must hold a value before the first call. The slide-up animation plays only
        // while it is false, and it is then set to true.
        if (!bankChecked.get()!!) {
            val slideUp = AnimationUtils.loadAnimation(
                activity2, R.anim.slide_in_up
            )
            cardAnimation.set(slideUp)
            bankChecked.set(true)
        }
        // A null state counts as available; only "CAN_NOT_AVAIL" turns the commission field off.
        if (mDynamicPricingModel.loyalityPointState != null && mDynamicPricingModel.loyalityPointState.equals("CAN_NOT_AVAIL")) {
            commissionField.set(false)
        } else {
            this.commissionField.set(true)
        }
        // Unfocused destination means the priced domestic amount fills the source side; otherwise
        // the priced foreign amount fills the destination side.
        if (!isDestinationFocused) {
            this.isAmountValid = true
            this.sourceAmountText = mDynamicPricingModel.exRateBreakup.domAmount.toString()
            if (this.defaultRemit != null) {
                if (this.defaultRemit!!.domCurrencyModel != null) {
                    // A positive decimalNumber formats the amount to that many decimals. Zero, or
                    // a missing currency model, shows the raw toString value.
                    if (this.defaultRemit!!.domCurrencyModel.decimalNumber > 0) {
                        this.domesticAmountField.set(
                            AppUtils.formatDecimal(this.defaultRemit!!.domCurrencyModel
                                    .decimalNumber, mDynamicPricingModel.exRateBreakup.domAmount.toString().toDouble()
                            )
                        )
                    } else {
                        this.domesticAmountField.set(mDynamicPricingModel.exRateBreakup.domAmount.toString()
                        )
                    }
                } else {
                    this.domesticAmountField.set(mDynamicPricingModel.exRateBreakup.domAmount.toString())
                }
            } else {
                this.domesticAmountField.set(mDynamicPricingModel.exRateBreakup.domAmount.toString())
            }
        } else {
            this.amountWithBonusText = true
            this.detailsVisible =
                mDynamicPricingModel.exRateBreakup.forAmount.toString()
            // The raw value is replaced below whenever a foreign decimal count is known.
            this.foreignAmountField.set(mDynamicPricingModel.exRateBreakup.forAmount.toString())
            if (this.defaultRemit != null) {
                if (this.defaultRemit!!.forCurrencyModel != null) {
                    if (this.defaultRemit!!.forCurrencyModel.decimalNumber > 0) {
                        this.foreignAmountField.set(
                            AppUtils.formatDecimal(this.defaultRemit!!.forCurrencyModel
                                    .decimalNumber, mDynamicPricingModel.exRateBreakup.forAmount.toString().toDouble()
                            )
                        )
                    } else {
                        this.foreignAmountField.set(
                            mDynamicPricingModel.exRateBreakup.forAmount.toString()
                        )
                    }
                } else {
                    this.foreignAmountField.set(
                        mDynamicPricingModel.exRateBreakup.forAmount.toString()
                    )
                }
            } else {
                this.foreignAmountField.set(mDynamicPricingModel.exRateBreakup.forAmount.toString())
            }
        }
        // The breakdown is only shown when the entered amount still matches the priced one
        val equalAmounts: Boolean
        if (isDestinationFocused) {
            equalAmounts = if (TextUtils.isEmpty(domesticAmountField.get())) {
                false
            } else {
                // Exact double equality, so the field text must parse to the same value as the
                // quote. "10.5" matches a domAmount of 10.5, but text rounded to fewer decimals
                // than the quote does not.
                domesticAmountField.get()!!.toDouble() == mDynamicPricingModel.exRateBreakup.domAmount
            }
        } else {
            equalAmounts = if (TextUtils.isEmpty(foreignAmountField.get())) {
                false
            } else {
                foreignAmountField.get()!!.toDouble() == mDynamicPricingModel.exRateBreakup.forAmount
            }
        }
        // Requires defaultRemit with both currency models, since their quote names label every
        // amount in this block.
        if (equalAmounts) {
            ratePanelVisible.set(true)
            bonusRowVisibility.set(true)
            animationRes.set(R.anim.layout_animation_fall_down)
            // The flag is cleared once a quote matching the entered amount is shown.
            betterRateFlag = false
            netAmountText = AppUtils.formatAmount(mDynamicPricingModel.exRateBreakup.netAmount.toString().toDouble())
            val netAmountStr = AppUtils.formatAmount(mDynamicPricingModel.exRateBreakup.netAmount.toString().toDouble())
            balance.set(netAmountStr + " " + this.defaultRemit!!.domCurrencyModel.quoteName)
            charges.set(this.defaultRemit!!.domCurrencyModel.quoteName.toString())
            val forAmountStr = AppUtils.formatAmount(
                mDynamicPricingModel.exRateBreakup.forAmount
            )
            bankField
                .set(forAmountStr + " " + this.defaultRemit!!.forCurrencyModel.quoteName)
            val bonusNoteText = "(You can choose if you want bonus to be applied to the amount beneficiary is going to receive in " + this.defaultRemit!!.forCurrencyModel.quoteName + ")"
            beneNameField.set(bonusNoteText)
            forCurrencyName.set(this.defaultRemit!!.forCurrencyModel.quoteName.toString())
            addressField.set(mDynamicPricingModel.exRateBreakup.forXRate.toString())
            // The domestic rate is always shown with 2 decimals, while forXRate above is shown
            // unformatted.
            domXRateDisplay.set(
                AppUtils.formatDecimal(
                    2, mDynamicPricingModel.exRateBreakup.domXRate.toString().toDouble()
                )
            )
            this.bonusApplied.set(true)
            // Bonus details are read from the stored dynamicPricing, not from the
            // mDynamicPricingModel argument, so both must describe the same quote.
            if (this.dynamicPricing != null) {
                if (this.dynamicPricing!!.bonusAmountDetails != null) {
                    this.dynamicPricing!!.bonusAmountDetails.getLabel()
                    val bonusLabel = this.dynamicPricing!!.bonusAmountDetails.getLabel()
                    this.bonusAmountDisplay.set(bonusLabel)
                    val forBonusAmount = this.dynamicPricing!!.exRateBreakup.forBonusAmountStr
                    val withBonusAmount = this.dynamicPricing!!.exRateBreakup.forAmountWithBonusStr
                    this.forBonusAmountDisplay.set(forBonusAmount + " " + this.defaultRemit!!.forCurrencyModel.quoteName)
                    this.forAmountField.set(withBonusAmount + " " + this.defaultRemit!!.forCurrencyModel.quoteName)
                } else {
                    this.bonusAmountDisplay.set(false)
                }
            } else {
                this.bonusAmountDisplay.set(false)
            }
            if (this.loyaltyPointsAvailable) {
                // The fee is reduced by the loyalty amount usable on this transaction and shown to
                // 3 decimals, e.g. a txnFee of 2.0 less 0.5 gives 1.5.
                val loyaltyFee = mDynamicPricingModel.txnFee - mDynamicPricingModel.loyalityAmountAvailableForTxn
                transactionFeeField.set("+" + AppUtils.formatDecimal(3, loyaltyFee)
                )
            } else {
                this.transactionFeeField.set("+" + mDynamicPricingModel.txnFeeStr)
            }
            // Past this point dynamicPricing must be non-null. A non-zero promotionDiscount takes
            // priority. The error message is shown only when there is no discount, and the
            // discount hint is cleared only when none of the three applies.
            if (this.dynamicPricing!!.promotionDiscount != 0.00) {
                hintText.set("-" + this.dynamicPricing!!.promotionDiscountStr)
                amountErrorField.set(true)
            } else if (this.dynamicPricing!!.promotionErrorMessage != null) {
                amountErrorField.set(false)
                AppUtils.showMessage(activity2, this.dynamicPricing!!.promotionErrorMessage)
            } else if (this.dynamicPricing!!.promotionDiscountStr != null || this.dynamicPricing!!.couponDiscount != null) {
                hintText.set("-" + this.dynamicPricing!!.promotionDiscountStr)
                amountErrorField.set(true)
            } else {
                amountErrorField.set(false)
            }
            // This method only ever sets these flags to true and never back to false, so they keep
            // their state from an earlier quote.
            if (this.dynamicPricing!!.otherCharges != 0.00) {
                this.buttonEnabled.set(true)
                couponVisible2.set("+" + this.dynamicPricing!!.otherChargesStr)
            }
            if (dynamicPricing!!.totalNetTrnxFeesStr != null) {
                couponVisible.set(true)
                couponInfoText.set(dynamicPricing!!.totalNetTrnxFeesStr)
            }
            // The rebate row needs both a positive amount and its display text.
            if (this.dynamicPricing!!.bankRebateComm > 0.00) {
                if (this.dynamicPricing!!.bankRebateCommStr != null) {
                    bankRebateApplied.set(true)
                    bankNameText.set("-" + this.dynamicPricing!!.bankRebateCommStr)
                }
            }
            bankVisible.set(AppUtils.formatAmount(mDynamicPricingModel.totalLoyalityPoints))
        }

    }

    fun getForBonusAmountDisplay(): ObservableField<String> {
        return forBonusAmountDisplay
    }

    fun getForCurrencyName(): ObservableField<String> {
        return forCurrencyName
    }

    fun getPurposeField(): ObservableField<Any> {
        return purposeField
    }

    fun setBeneId(beneId: String?) {
        this.beneId = beneId
    }

    fun showImpsDialog(selectedDynamicPricingModel: DynamicPricingModel) {
        println("IMPS dialog")
        // The dialog is built only while alertDialog is null, so later calls show nothing while it
        // is kept.
        if (alertDialog == null) {
            alertDialog = LoadingDialog(activity2)
            alertDialog!!.showDialog(
                activity2.resources.getString(R.string.label_alert),
                selectedDynamicPricingModel.errorMessage,
                activity2.resources.getString(R.string.btn_yes),
                activity2.resources.getString(R.string.btn_no),
                View.OnClickListener { view -> onDismissClick(this, view) },
                View.OnClickListener { view -> onConfirmClick(this, view) })
        }
    }

    fun getBucketLabel(): ObservableField<Any> {
        return bucketLabel
    }

    fun getAnimationRes(): ObservableField<Int> {
        return animationRes
    }

    /**
     * couponVisible is the flag for the total net fees row.
     */
    fun getTotalNetFeesVisible(): ObservableField<Boolean> {
        return couponVisible
    }

    fun setTransactionReference(transactionReference: String?) {
        this.transactionReference = transactionReference
    }

    /**
     * beneNameField carries the bonus note text, not a name.
     */
    fun getBonusNoteText(): ObservableField<String> {
        return beneNameField
    }

    fun getBpiPackage(): BPIPackageModel? {
        return bpiPackage
    }

    fun getButtonLabel(): ObservableField<Any> {
        return buttonLabel
    }

    fun setBeneRelationSeqId(beneRelationSeqId: String?) {
        this.beneRelationSeqId = beneRelationSeqId
    }

    override fun errorScreenCallback(errorType: Int) {
        // Only error type 0 clears the beneficiary and amount and reloads; every other type is
        // ignored.
        if (errorType == 0) {
            beneId = ""
            beneficiaryText = ""
            beneficiaryId = ""
            domesticAmountField.set("")
            loadSourceOfIncome()
            resetState()
        }
    }

    fun getBonusVisible(): ObservableField<Any> {
        return bonusVisible
    }

    fun getAmountEditable(): ObservableField<Any> {
        return amountEditable
    }

    fun isCouponApplied(): Boolean {
        return couponApplied
    }

    fun setLastError(lastError: String?) {
        this.beneficiaryText = lastError
    }

    fun refreshSourceIncome(view: View) {
        // Runs only with a non-empty errorVisible2 and a non-empty itemList. pendingList and
        // countdownTimer must then be non-null.
        if (!TextUtils.isEmpty(errorVisible2.get()) && itemList.size > 0) {
            // Cleared first so repeated refreshes do not append itemList twice.
            if (pendingList!!.size > 0) pendingList!!.clear()
            for (model in itemList)
                pendingList!!.add(model)
            countdownTimer!!.updateList(pendingList!!)

        }
    }

    fun getCurrencyId(): String? {
        return currencyId
    }

    fun getPricingModel(): DynamicPricingModel? {
        return dynamicPricing
    }

    fun getCachedAmountField(): ObservableField<Any> {
        return cachedAmountField
    }

    fun setCouponCodeText(couponCodeText: String?) {
        this.couponCodeText = couponCodeText
    }

    fun getDynamicPriceVisible(): ObservableField<Any> {
        return dynamicPriceVisible
    }

    fun getProductDesClickable(): ObservableField<Any> {
        return productDesClickable
    }

    fun getCouponAdapterHolder(): ObservableField<Any> {
        return couponAdapterHolder
    }

    fun setPendingMessage(pendingMessage: String?) {
        this.pendingMessage = pendingMessage
    }

    fun getBeneficiaryTextField(): String? {
        return beneficiaryTextField
    }

    fun getAmountHint(): String? {
        return amountHint
    }
}
