package com.evvato.amxremit.dashboard

import android.text.TextUtils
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
import com.evvato.amxremit.model.ExRateBreakup
import com.evvato.amxremit.model.TransactionHistoryModel

import java.util.ArrayList
import org.json.JSONObject

import adapters.RateItemAdapter
import utils.LoadingDialog
import utils.AppUtils
import wrappers.ItemListWrapper
import handlers.ErrorHandler

/**
 * Holds the observable fields bound by the remit dashboard. Each RateItemAdapter gets this
 * controller twice, once for each listener parameter it takes.
 */
class RemitDashboardController : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {
    private var cachedAmountText: String? = null
    private var dynamicPricing: DynamicPricingModel? = null
    private var defaultRemit: DefaultRemitModel? = null
    private var serviceCode: String? = null
    private var accepted = false
    private var domesticXRate: String? = null
    private var deliveryDuration: String? = null
    private var foreignAmountText: String? = null
    private var customerChoiceMode = 0
    private var domAmountText: String? = null
    private var retryCount = 0
    private var destinationCountry2: String? = null
    private var displayMode = 0
    private var couponCode: String? = null
    private var betterRateAvailable = false
    private var amountInput: String? = null
    private var bankCode: String? = null
    private var branchCode: String? = null
    private var extraParams: JSONObject? = null
    private var firstLoad = false
    private var confirmedFlag = false
    private var feeEnabled = false
    private var loyaltyPointsAvailable = false
    private var noteText: String? = null
    private var rateLocked = false
    private var transactionHistory: TransactionHistoryModel? = null
    private var retryPending = false
    private var amountChanged = false
    private var timerExpired = false
    private var timerRunning = false
    private var hasGoods = false
    private var selectedIndex: Int? = null
    private var foreignAmountSet = false
    private var inProgress = false
    /**
     * These fields hold values of mixed types: Booleans, Strings, animations and list wrappers.
     * Readers cast them, so what is written must match what the binding expects.
     */
    private var domesticAmountField: ObservableField<Any?>
    private var foreignAmountField: ObservableField<Any?>
    private var transactionFeeField: ObservableField<Any?>
    private var hintText: ObservableField<Any?>
    private var couponVisible2: ObservableField<Any?>
    private var couponInfoText: ObservableField<Any?>
    private var bankNameText: ObservableField<Any?>
    private var bankVisible: ObservableField<Any?>
    private var addressField: ObservableField<Any?>
    private var domXRateDisplay: ObservableField<Any?>
    private var netAmountField: ObservableField<Any?>
    private var charges: ObservableField<Any?>
    private var bankField: ObservableField<Any?>
    private var forCurrencyName: ObservableField<Any?>
    private var beneCountryField: ObservableField<Any?>
    private var purposeField: ObservableField<Any?>
    private var animationRes: ObservableField<Any?>
    private var bankChecked: ObservableField<Any?>
    private var bonusApplied: ObservableField<Any?>
    private var bonusRowVisibility: ObservableField<Any?>
    private var pricingVisible: ObservableField<Any?>
    private var commissionField: ObservableField<Any?>
    private var remarksField: ObservableField<Any?>
    private var sourceOfFundField: ObservableField<Any?>
    private var beneficiaryNameField: ObservableField<Any?>
    private var beneficiaryBankField: ObservableField<Any?>
    private var discount: ObservableField<Any?>
    private var couponVisible: ObservableField<Any?>
    private var totalFeesVisible: ObservableField<Any?>
    private var bankRebateApplied: ObservableField<Any?>
    private var promoCodeField: ObservableField<Any?>
    private val expandedState: ObservableField<Any?>
    private var bonusAmountDisplay: ObservableField<Any?>
    private var forBonusAmountDisplay: ObservableField<Any?>
    private var forAmountField: ObservableField<Any?>
    private var cardVisible: ObservableField<Any?>
    /**
     * fromLimit is compared with 1-based item positions when choosing the loading item.
     */
    private var fromLimit = 0
    private var toLimit = 0
    private var errorMessageField: ObservableField<Any?>
    private var loyaltyMessageField: ObservableField<Any?>
    private var rateMessageField: ObservableField<Any?>
    private var timerText: ObservableField<Any?>
    private var bonusDetailText: ObservableField<Any?>
    private var offerText: ObservableField<Any?>
    private var noteField: ObservableField<Any?>
    private var pricingLoaded = false
    private var errorVisible: ObservableField<Any?>
    /**
     * The same list instance is returned by getDestinationList. Changing it while updatePricing
     * iterates it throws ConcurrentModificationException.
     */
    private val destinationList: ArrayList<DynamicPricingModel>
    private var currencyList: ArrayList<RateItemAdapter>
    private var lastPositionA = 0
    private val selectedOfferField: ObservableField<Any?>
    private val selectedBankField: ObservableField<Any?>
    private var offerShown = false
    private var activity2: BaseActivity? = null
    private var calculator: ErrorHandler
    private var loadingDialog: LoadingDialog? = null
    private var pendingList: ArrayList<Any?>? = null
    private var itemCount = 0
    private var selectionText: String? = null

    fun getAmountInput(): String? {
        return amountInput
    }

    fun getBeneficiaryNameField(): ObservableField<Any?> {
        return beneficiaryNameField
    }

    fun getPromoCodeField(): ObservableField<Any?> {
        return promoCodeField
    }

    fun getDestinationList(): ArrayList<DynamicPricingModel> {
        return destinationList
    }

    fun getBeneficiaryBankField(): ObservableField<Any?> {
        return beneficiaryBankField
    }

    fun getTimerText(): ObservableField<Any?> {
        return timerText
    }

    fun setSelectedIndex(selectedIndex: Int?) {
        this.selectedIndex = selectedIndex
    }

    fun getPurposeField(): ObservableField<Any?> {
        return purposeField
    }

    fun getItemCount(): Int {
        return itemCount
    }

    fun isForeignAmountSet(): Boolean {
        return foreignAmountSet
    }

    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
    }

    fun getServiceCode(): String? {
        return serviceCode
    }

    fun getToLimit(): Int {
        return toLimit
    }

    fun getConfirmedFlag(): Boolean {
        return confirmedFlag
    }

    /**
     * This recomputes the pricing detail rows and rebuilds the destination item list. The detail
     * rows are refreshed only when dynamicPricing is set. The list is rebuilt on every call.
     */
    fun updatePricing(changedByForeign: Boolean, force: Boolean) {
        if (dynamicPricing != null) {
            // This flag is set here but never cleared in this method.
            inProgress = true
            calculator.clear()
            pricingVisible.set(false)
            bonusRowVisibility.set(false)
            // The cast throws if bankChecked holds null or a non-Boolean, so it must be seeded
            // before the first call. The slide-in animation plays only once, because the flag is
            // set to true right after.
            if (!(bankChecked.get()!! as Boolean)) {
                val animation: Animation = AnimationUtils.loadAnimation(
                    activity2,
                    com.modernexchnage.omn.R.anim.slide_in_up
                )
                cardVisible.set(animation)
                bankChecked.set(true)
            }
            // Only the exact state "CAN_NOT_AVAIL" hides the commission row. A null state or any
            // other value shows it.
            if (dynamicPricing!!.getLoyalityPointState() != null) {
                if (dynamicPricing!!.getLoyalityPointState() == "CAN_NOT_AVAIL") commissionField.set(
                    false
                ) else commissionField.set(true)
            } else {
                commissionField.set(true)
            }
            // A domestic-side change writes only the domestic field, and a foreign-side change
            // writes only the foreign field. The field the user is editing is not overwritten.
            if (!changedByForeign) {
                hasGoods = true
                domAmountText = dynamicPricing!!.getExRateBreakup().getDomAmount().toString()
                // Formatting applies only when the currency's decimal count is above 0. A count of
                // 0 keeps the plain toString of the amount.
                if (defaultRemit != null && defaultRemit!!.domCurrencyModel != null && defaultRemit!!.domCurrencyModel
                        .getDecimalNumber() > 0
                ) {
                    domesticAmountField.set(
                        AppUtils.Companion.formatDecimal(
                            defaultRemit!!.domCurrencyModel
                                .getDecimalNumber(), dynamicPricing!!.getExRateBreakup()
                                .getDomAmount().toString().toDouble()
                        )
                    )
                } else {
                    domesticAmountField.set(dynamicPricing!!.getExRateBreakup().getDomAmount().toString())
                }
            } else {
                foreignAmountSet = true
                foreignAmountText = dynamicPricing!!.getExRateBreakup().getForAmount().toString()
                // The raw value is written first and then replaced with the formatted text when
                // the currency defines decimals.
                foreignAmountField.set(dynamicPricing!!.getExRateBreakup().getForAmount().toString())
                if (defaultRemit != null && defaultRemit!!.forCurrencyModel != null && defaultRemit!!.forCurrencyModel
                        .getDecimalNumber() > 0
                ) {
                    foreignAmountField.set(
                        AppUtils.Companion.formatDecimal(
                            defaultRemit!!.forCurrencyModel
                                .getDecimalNumber(), dynamicPricing!!.getExRateBreakup()
                                .getForAmount().toString().toDouble()
                        )
                    )
                } else {
                    foreignAmountField.set(dynamicPricing!!.getExRateBreakup().getForAmount().toString())
                }
            }
            // 1 when the entered amount already equals the amount in the pricing breakup
            var needReset = 0
            // The field compared is the one this call did not write: a foreign change checks the
            // domestic field, and a domestic change checks the foreign field. An empty field gives
            // 0. Text that does not parse as a double throws NumberFormatException. The comparison
            // is exact, so "100.500" matches a breakup value of 100.5.
            needReset =
                if (changedByForeign) if (TextUtils.isEmpty(domesticAmountField.get() as CharSequence?)) 0 else if ((domesticAmountField.get()!! as String)
                        .toDouble() != dynamicPricing!!.getExRateBreakup().getDomAmount()
                ) 0 else 1 else if (TextUtils.isEmpty(foreignAmountField.get() as CharSequence?)) 0 else if ((foreignAmountField.get()!! as String)
                    .toDouble() != dynamicPricing!!.getExRateBreakup().getForAmount()
            ) 0 else 1
            // The detail block runs only on a match. Otherwise pricingVisible stays false from the
            // reset at the top, which hides the previous figures.
            if (needReset != 0) {
                pricingVisible.set(true)
                bonusRowVisibility.set(true)
                animationRes.set(com.modernexchnage.omn.R.anim.layout_animation_fall_down)
                amountChanged = false
                // This caches the formatted net amount without the currency name, while the
                // display field below adds it.
                cachedAmountText = AppUtils.Companion.formatAmount(
                    dynamicPricing!!.getExRateBreakup().getNetAmount().toString()
                        .toDouble()
                )
                // From here on, defaultRemit and both currency models are dereferenced without
                // null checks and must be set. The earlier guards only affected number formatting.
                netAmountField.set(
                    AppUtils.Companion.formatAmount(
                        dynamicPricing!!.getExRateBreakup()
                            .getNetAmount().toString().toDouble()
                    ) + " " + defaultRemit!!.domCurrencyModel.getQuoteName()
                )
                charges.set(defaultRemit!!.domCurrencyModel.getQuoteName().toString())
                bankField.set(
                    AppUtils.Companion.formatAmount(
                        dynamicPricing!!.getExRateBreakup().getForAmount()
                    ) + " " + defaultRemit!!.forCurrencyModel.getQuoteName()
                )
                forCurrencyName.set(
                    "(You can choose if you want bonus to be applied to the amount beneficiary is going to receive in " + defaultRemit!!.forCurrencyModel
                        .getQuoteName() + ")"
                )
                beneCountryField.set(defaultRemit!!.forCurrencyModel.getQuoteName().toString())
                addressField.set(dynamicPricing!!.getExRateBreakup().getForXRate().toString())
                // The domestic rate always uses two decimals, whatever the currency's own decimal
                // count.
                domXRateDisplay.set(
                    AppUtils.Companion.formatDecimal(
                        2,
                        dynamicPricing!!.getExRateBreakup().getDomXRate().toString().toDouble()
                    )
                )
                bonusApplied.set(true)
                if (dynamicPricing != null && dynamicPricing!!.getBonusAmountDetails() != null) {
                    dynamicPricing!!.getBonusAmountDetails().isBonusApplicable()
                    bonusAmountDisplay.set(dynamicPricing!!.getBonusAmountDetails().isBonusApplicable())
                    val exRateBreakup: ExRateBreakup = dynamicPricing!!.getExRateBreakup()
                    val forBonusAmount = exRateBreakup.getForBonusAmountStr()
                    val totalAmountAfterBonus = exRateBreakup.getForAmountWithBonusStr()

                    //bonus amount
                    forBonusAmountDisplay.set(forBonusAmount + " " + defaultRemit!!.forCurrencyModel.getQuoteName())
                    forAmountField.set(totalAmountAfterBonus + " " + defaultRemit!!.forCurrencyModel.getQuoteName())
                } else {
                    bonusAmountDisplay.set(false)
                }

                //txn fee
                if (loyaltyPointsAvailable) {
                    // The loyalty amount is subtracted from the fee before display. For example, a
                    // fee of 1.5 with 0.5 available gives 1.0, shown with three decimals and a "+"
                    // prefix.
                    val totalTxnFEE =
                        dynamicPricing!!.getTxnFee() - dynamicPricing!!.getLoyalityAmountAvailableForTxn()
                    transactionFeeField.set("+" + AppUtils.Companion.formatDecimal(3, totalTxnFEE))
                } else {
                    transactionFeeField.set("+" + dynamicPricing!!.getTxnFeeStr())
                }

                //discount
                if (dynamicPricing!!.getPromotionDiscount() != 0.0) {
                    hintText.set("-" + dynamicPricing!!.getPromotionDiscountStr())
                    discount.set(true)
                } else if (dynamicPricing!!.getPromotionErrorMessage() != null) {
                    discount.set(false)
                    AppUtils.Companion.showMessage(
                        activity2,
                        dynamicPricing!!.getPromotionErrorMessage()
                    )
                } else if (dynamicPricing!!.getPromotionDiscountStr() == null && dynamicPricing!!.getCouponDiscount() == null) discount.set(
                    false
                ) else {
                    if (dynamicPricing!!.getPromotionDiscountStr() == null) hintText.set("-" + dynamicPricing!!.getPromotionDiscount()) else hintText.set(
                        "-" + dynamicPricing!!.getPromotionDiscountStr()
                    )
                    discount.set(true)
                }

                //charges
                if (dynamicPricing!!.getOtherCharges() != 0.0) {
                    couponVisible.set(true)
                    couponVisible2.set("+" + dynamicPricing!!.getOtherChargesStr())
                }
                if (dynamicPricing!!.getTotalNetTrnxFeesStr() != null) {
                    totalFeesVisible.set(true)
                    couponInfoText.set(dynamicPricing!!.getTotalNetTrnxFeesStr())
                }

                //bank rebate comm
                if (dynamicPricing!!.getBankRebateComm() > 0.0) {
                    if (dynamicPricing!!.getBankRebateCommStr() != null) {
                        bankRebateApplied.set(true)
                        bankNameText.set("-" + dynamicPricing!!.getBankRebateCommStr())
                    }
                }
                val totalLoyaltyPointsEarned = dynamicPricing!!.getTotalLoyalityPoints()
                // bankVisible holds the formatted total loyalty points, not a visibility flag.
                bankVisible.set(AppUtils.Companion.formatAmount(totalLoyaltyPointsEarned))
            }
        }
        // This runs even when dynamicPricing is null or the amounts did not match, so the bonus
        // row is visible again after every call.
        bonusRowVisibility.set(true)
        if (destinationList != null) {
            // Adapters are rebuilt from the current coupon, mode, retry and fee fields. Setters
            // such as setRetryCount or setDisplayMode only take effect on the next updatePricing
            // call.
            currencyList.clear()
            animationRes.set(com.modernexchnage.omn.R.anim.layout_animation_fall_down)
            var pos = 1
            for (data in destinationList) {
                // Positions are 1-based. At most one item gets the loading flag. When accepted, it
                // goes to the item at lastPositionA. Otherwise it goes to the item at fromLimit. A
                // value of 0 never matches, so no item is flagged.
                if (accepted) {
                    val isLoading = pos == lastPositionA
                    currencyList.add(
                        RateItemAdapter(
                            activity2,
                            true,
                            pos,
                            isLoading,
                            this,
                            data,
                            destinationCountry2,
                            couponCode,
                            changedByForeign,
                            this,
                            domesticXRate,
                            deliveryDuration,
                            customerChoiceMode,
                            displayMode,
                            retryCount,
                            feeEnabled
                        )
                    )
                } else {
                    if (pos == fromLimit) {
                        currencyList.add(
                            RateItemAdapter(
                                activity2,
                                true,
                                pos,
                                true,
                                this,
                                data,
                                destinationCountry2,
                                couponCode,
                                changedByForeign,
                                this,
                                domesticXRate,
                                deliveryDuration,
                                customerChoiceMode,
                                displayMode,
                                retryCount,
                                feeEnabled
                            )
                        )
                    } else {
                        val rateItemAdapter = RateItemAdapter(
                            activity2,
                            true,
                            pos,
                            false,
                            this,
                            data,
                            destinationCountry2,
                            couponCode,
                            changedByForeign,
                            this,
                            domesticXRate,
                            deliveryDuration,
                            customerChoiceMode,
                            displayMode,
                            retryCount,
                            feeEnabled
                        )
                        currencyList.add(rateItemAdapter)
                    }
                }
                pos++
            }
            // An empty destination list leaves errorVisible holding the previous wrapper rather
            // than clearing it.
            if (currencyList.size > 0) {
                // when expanded, only the first two items are shown
                if (expandedState.get() == true) {
                    val earlyList = ArrayList<RateItemAdapter>()
                    if (currencyList.size < 2) {
                        errorVisible.set(ItemListWrapper(currencyList))
                    } else {
                        earlyList.add(currencyList.get(0))
                        earlyList.add(currencyList.get(1))
                        errorVisible.set(ItemListWrapper(earlyList))
                    }
                } else {
                    errorVisible.set(ItemListWrapper(currencyList))
                }
            }
        }
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun getBankCode(): String? {
        return bankCode
    }

    fun getLoadingDialog(): LoadingDialog? {
        return loadingDialog
    }

    fun isTimerRunning(): Boolean {
        return timerRunning
    }

    fun setAccepted(accepted: Boolean) {
        this.accepted = accepted
    }

    fun setCustomerChoiceMode(customerChoiceMode: Int) {
        this.customerChoiceMode = customerChoiceMode
    }

    fun getBranchCode(): String? {
        return branchCode
    }

    /**
     * This exposes the same field as hintText, which holds the discount text.
     */
    val hintText2: ObservableField<Any?>
        get() = hintText

    fun isOfferShown(): Boolean {
        return offerShown
    }

    fun setAmountInput(amountInput: String?) {
        this.amountInput = amountInput
    }
}
