package com.evvato.amxremit.dashboard

import adapters.ItemListWrapper
import analytics.EventTracker
import analytics.TrackingEvent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.HelpNavigator
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.couponCode.CouponCodeListModel
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DefaultRemitModel
import com.evvato.amxremit.model.Dto
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.ExchangeRateResponse
import com.evvato.amxremit.model.TransactionHistoryModel
import com.evvato.amxremit.model.UserProfile
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.modernexchnage.omn.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import utils.AppUtils
import utils.ItemSelectionHelper
import utils.LoadingDialog
import widgets.CountdownTimer
import java.util.ArrayList
import java.util.HashMap

/*
 * Handles the amount, coupon, pricing and exchange-rate change handling of the
 * remit dashboard.
 */
class RemitDashboardController(private var activity: BaseActivity) : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener, PreFlexAmountListener {

    private var selectedProviderPosition = 0
    private var currencyCode: String? = null
    private var progressDialog: LoadingDialog? = null
    private var alertDialog: LoadingDialog? = null
    private var dirty = false
    private var dynamicPricing: DynamicPricingModel? = null
    private var selectedPricing: DynamicPricingModel? = null
    private var defaultRemit: DefaultRemitModel? = null
    private var bpiPackage: BPIPackageModel? = null
    private var dto: Dto? = null
    private var exchangeRate: ExchangeRateResponse? = null
    private var beneId: String? = null
    private var destinationCountry: String? = null
    private var loyaltyPointsAvailable = false
    private var rateText: String? = null
    private var beneficiaryText: String? = null
    private var domesticXRate: String? = null
    private var beneficiaryId: String? = null
    private var deliveryDuration: String? = null
    private var domCurrencyText: String? = null
    private var promoCode: String? = null
    private var forCurrencyCode: String? = null
    private var amountInput: String? = null
    private var extraParams: JSONObject? = null
    private var detailsJson: JSONObject? = null
    private var loaded = false
    private var betterRateSet = false
    private var isAgreed = false
    private var loading = false
    private var itemList: ArrayList<Any>? = null
    private var confirmed = false
    private var productDescription: String? = null
    private var hasWarning = false
    private var clicked = false
    private var transactionHistory: TransactionHistoryModel? = null
    private var showCoupon = false
    private var showPricing = false
    private var betterRateSuppressed = false
    private var beneficiarySelected = false
    private var adapter: CountdownTimer? = null
    private var selectedPurposePosition = 0
    private var dashboardNavigator: PricingAdapter? = null
    private var errorMessageField = ObservableField<Any>()
    private var searchQuery = ObservableField<String>()
    private var domesticAmountField = ObservableField<String>()
    private var foreignAmountField = ObservableField<String>()
    private var purposeField = ObservableField<Any>()
    private var transactionFeeField = ObservableField<Any>()
    private var commissionField = ObservableField<Any>()
    private var bankChargeField = ObservableField<Any>()
    private var deliveryField = ObservableField<Any>()
    private var summaryField = ObservableField<Any>()
    private var bonusVisible = ObservableField<Any>()
    private var cardVisible = ObservableField<Any>()
    private var enabledField = ObservableField<Boolean>()
    private var amountVisibility = ObservableField<Any>()
    private var bankVisible = ObservableField<Any>()
    private var addressField = ObservableField<Any>()
    private var giftChecked = ObservableField<Any>()
    private var bonusAmountText = ObservableField<Any>()
    private var bonusAmountDisplay = ObservableField<Any>()
    private val expandedState = ObservableField(false)
    private val detailVisible = ObservableField<Any>()
    private var loadingField = ObservableField<Any>()
    private var bucketVisibility = ObservableField<Any>()
    private var dealField = ObservableField<Any>()
    private var costField = ObservableField<Any>()
    private var beneCountryField = ObservableField<Any>()
    private var bankNameText = ObservableField<Any>()
    private var transactionReference: String? = null
    private var currencyChanged = false
    private var fromLimit = 0
    private var retryCount = 0
    private var toLimit = 0
    private var historyList: List<Any> = ArrayList()
    private var buttonLabel = ObservableField<Boolean>()
    private var couponInfoText = ObservableField<Any>()
    private var bankLabelText = ObservableField<Any>()
    private var skipRefresh = false
    private var betterRateLocked = false
    private val destinationList = ArrayList<Any>()
    private var pricingAdapter = ObservableField<ItemListWrapper>()
    private val purposeList = ArrayList<Any>()
    private val sourceList = ArrayList<Any>()
    private var currencyList = ArrayList<Any>()
    private var extraItems = ArrayList<Any>()
    private var pricingMode = 0
    private var lastPosition = 0
    private var columnCount = 0
    private var couponActive = false
    private var prefetched = false
    private var couponList = ArrayList<Any>()
    private var couponCodeText: String? = null
    private val couponItems = ArrayList<Any>()
    private var couponApplied = ObservableField<Boolean>()
    private var selectedCoupon = ObservableField<CouponCodeListModel>()
    private var couponListVisible = ObservableField<Boolean>()
    private var couponDiscountField = ObservableField<Any>()
    private var couponSavingField = ObservableField<Any>()
    private var couponMessage: ObservableField<String>? = null
    private var couponErrorVisible = ObservableField<Boolean>()
    private val goodsDescription = ObservableField("")
    private val goodsDescriptionRequired = ObservableField<Boolean>()
    private var handler: Handler? = null
    private var fragmentCallback: PricingAdapter? = null
    private var isSending = false
    private var confirmDialog: LoadingDialog? = null
    private var filteredList: ArrayList<Any>? = null
    private var pendingList: ArrayList<Any>? = null
    private var bucketCount = 0

    fun getSummaryField(): ObservableField<Any> {
        return summaryField
    }

    fun isCurrencyChanged(): Boolean {
        return currencyChanged
    }

    fun setPrefetched(prefetched: Boolean) {
        this.prefetched = prefetched
    }

    fun getForeignAmountField(): ObservableField<String> {
        return foreignAmountField
    }

    fun getBonusAmountText(): ObservableField<Any> {
        return bonusAmountText
    }

    fun setCouponList(couponList: ArrayList<Any>) {
        this.couponList = couponList
    }

    fun getForCurrencyCode(): String? {
        return forCurrencyCode
    }

    fun getBonusAmountDisplay(): ObservableField<Any> {
        return bonusAmountDisplay
    }

    fun setProductDescription(productDescription: String?) {
        this.productDescription = productDescription
    }

    fun getPromoCode(): String? {
        return promoCode
    }

    fun getAmountVisibility(): ObservableField<Any> {
        return amountVisibility
    }

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    fun getBankLabelText(): ObservableField<Any> {
        return bankLabelText
    }

    fun isBetterRateSet(): Boolean {
        return betterRateSet
    }

    /**
     * The coupon is marked applied and any old message is cleared before the rate is requested
     * again with the current betterRateLocked value. ?. skips the clear when couponMessage is
     * null.
     */
    fun applyCoupon(couponCode: CouponCodeListModel) {
        couponApplied.set(true)
        selectedCoupon.set(couponCode)
        couponMessage?.set("")
        requestExchangeRate(betterRateLocked, "COUPON_APPLY")
    }

    fun getCouponInfoText(): ObservableField<Any> {
        return couponInfoText
    }

    fun isLoaded(): Boolean {
        return loaded
    }

    fun onHelpClick(view: View) {
        HelpNavigator.openHelp(activity, null)
    }

    fun getGoodsDescription(): ObservableField<String> {
        return goodsDescription
    }

    fun getDealField(): ObservableField<Any> {
        return dealField
    }

    /**
     * Applies a changed domestic amount after a rate update. betterRate is stored as the text of
     * beneId. It also decides whether details are reloaded (non-zero with a non-empty domCurrency)
     * or the form is reset.
     */
    fun applyRateChange(
        betterRate: Int,
        domCurrency: String,
        showDone: Boolean,
        showMsg: Boolean,
        currencyCode: String?
    ) {
        // Each call registers a new listener. It shows the hint on the first successful state
        // change, then unregisters itself, so each registration hints at most once.
        val listener = object : ItemSelectionHelper.Callback {
            override fun onStateChanged(success: Boolean) {
                if (success) {
                    val currentActivity = getActivity()
                    val message = getActivity().resources.getString(R.string.click_on_go_msg)
                    AppUtils.showHint(currentActivity, message)
                    ItemSelectionHelper.unregister(this)
                }
            }
        }
        ItemSelectionHelper.register(activity, listener)
        // The beneficiary-update alert is shown before the amount is applied, and its text is
        // filled with currencyCode, which may be null.
        if (showMsg) {
            val message2 =
                String.format(activity.resources.getString(R.string.err_bene_update_msg), currencyCode)

            AppUtils.showAlertDialog(
                activity, activity.resources.getString(R.string.label_alert), message2, activity.resources.getString(R.string.btn_ok), null, AlertOkListener())
        }
        if (betterRate != 0 && !TextUtils.isEmpty(domCurrency)) {
            isAgreed = true
            hasWarning = true
            beneId = betterRate.toString()
            domesticAmountField.set(domCurrency)
            if (showDone) {
                // Setting the opposite value first makes each call notify observers.
                // ObservableField.set only notifies when the new value differs, so a single
                // set(true) on a field that is already true would reach no one.
                buttonLabel.set(false)
                buttonLabel.set(true)
            } else {
                buttonLabel.set(true)
                buttonLabel.set(false)
            }
            // The same false-then-true pair forces an enabled-state notification even when the
            // field is already true.
            enabledField.set(false)
            enabledField.set(true)
            // Reloads details for the new id. It passes false where applyForeignRateChange passes
            // true for the foreign amount.
            loadRemitDetails(betterRate.toString(), false)
            val message =
                activity.getString(R.string.error_exchange_rate_changed)
            AppUtils.showMessage(activity, message)
        } else {
            // With a zero rate or an empty amount, the form is reset and beneId still becomes the
            // rate's text, for example "0".
            resetForm()
            isAgreed = true
            hasWarning = true
            beneId = betterRate.toString()
            if (showDone) {
                buttonLabel.set(false)
                buttonLabel.set(true)
            } else {
                buttonLabel.set(true)
                buttonLabel.set(false)
            }
            enabledField.set(false)
            enabledField.set(true)
            refreshView()
        }
    }

    fun getHandler(): Handler? {
        return handler
    }

    fun getCostField(): ObservableField<Any> {
        return costField
    }

    /**
     * Foreign-side version of applyRateChange. When betterRate is 0 or forCurrency is empty it
     * does nothing at all: no reset, no refresh, no hint listener and no alert.
     */
    fun applyForeignRateChange(
        betterRate: Int,
        forCurrency: String,
        showDone: Boolean,
        showMsg: Boolean,
        currencyCode: String?
    ) {
        if (betterRate != 0 && !TextUtils.isEmpty(forCurrency)) {
            isAgreed = true
            hasWarning = true
            beneId = betterRate.toString()
            foreignAmountField.set(forCurrency)
            if (showDone) {
                buttonLabel.set(false)
                buttonLabel.set(true)
            } else {
                buttonLabel.set(true)
                buttonLabel.set(false)
            }
            enabledField.set(false)
            enabledField.set(true)
            loadRemitDetails(betterRate.toString(), true)
        }
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun getCouponDiscountField(): ObservableField<Any> {
        return couponDiscountField
    }

    fun setSkipRefresh(skipRefresh: Boolean) {
        this.skipRefresh = skipRefresh
    }

    fun getLoadingField(): ObservableField<Any> {
        return loadingField
    }

    fun getCouponApplied(): ObservableField<Boolean> {
        return couponApplied
    }

    /**
     * clicked is set even when nothing is sent. With a beneficiary selected but detailsJson null,
     * no request is made.
     */
    fun onSubmitClick(view: View) {
        clicked = true
        if (beneficiarySelected) {
            if (detailsJson != null) {
                // confirmDialog must be set before a submit with a selected beneficiary, or the !!
                // throws.
                confirmDialog!!.submitRequest(
                    couponList,
                    beneId,
                    detailsJson,
                    this,
                    true,
                    couponCodeText,
                    true,
                    ""
                )
            }
        } else {
            // Without extraParams an empty JSONObject is sent as the body, while the third
            // argument still passes extraParams itself, which is null here.
            if (extraParams != null) {
                submitJsonRequest(beneId, extraParams!!, extraParams, true)
            } else {
                val param = JSONObject()
                submitJsonRequest(beneId, param, extraParams, true)
            }
        }
    }

    /**
     * Any exception, including one from converting customerId with toInt(), drops the whole page
     * event rather than sending it without the id.
     */
    fun logScreenEvent(screenEvent: String) {
        try {
            val attributes = HashMap<String, Any>()
            val extras = HashMap<String, Any>()
            attributes["pageName"] = screenEvent
            // The customer id is added only when both the profile and its customerId are non-null;
            // otherwise only pageName is tracked.
            if (SessionManager.getInstance(activity).getUserProfile() != null) {
                val profile: UserProfile = SessionManager.getInstance(activity).getUserProfile()!!
                if (profile.customerId != null) {
                    val customerId = profile.customerId
                    attributes["customerId"] = customerId.toInt()
                }
            }
            val event = TrackingEvent("EVENT_PAGE_VISITED", attributes, extras)
            EventTracker.track(activity, event)
        } catch (e: Exception) {
            // Tracking failures are ignored
        }
    }

    fun getDeliveryField(): ObservableField<Any> {
        return deliveryField
    }

    fun getGoodsDescriptionRequired(): ObservableField<Boolean> {
        return goodsDescriptionRequired
    }

    /**
     * Any coupon error is hidden first. Nothing else happens while a coupon is applied. An open
     * list is closed, and a closed or unset list triggers a fetch rather than just being shown.
     */
    fun onToggleClick(view: View) {
        couponErrorVisible.set(false)
        // The == comparisons treat a null field as neither true nor false, so an unset
        // couponApplied also ignores the toggle.
        if (couponApplied.get() == false) {
            if (couponListVisible.get() == true) {
                couponListVisible.set(!couponListVisible.get()!!)
            } else {
                fetchCoupons()
            }
        }
    }

    fun setSelectedPricing(dynamicPricing: DynamicPricingModel?) {
        selectedPricing = dynamicPricing
    }

    fun getActivity(): BaseActivity {
        return activity
    }

    fun isBetterRateLocked(): Boolean {
        return betterRateLocked
    }

    /**
     * Flips the expanded flag; expandedState starts as false, so the !! reads do not fail. When
     * expanded with two or more currencies, only the first two are shown. With fewer than two, or
     * when collapsed, the whole currencyList is shown.
     */
    fun onExpandClick(view: View?) {
        expandedState.set(!expandedState.get()!!)
        if (expandedState.get()!!) {
            val list = ArrayList<Any>()
            if (currencyList.size >= 2) {
                list.add(currencyList[0])
                list.add(currencyList[1])
                pricingAdapter.set(ItemListWrapper(list))
                // Pricing modes 1 and 2 skip the callback refresh and the adapter notify; every
                // other mode refreshes after the new wrapper is set.
                if (pricingMode != 1 && pricingMode != 2) {
                    fragmentCallback?.refresh()
                    val adapter: RecyclerView.Adapter<*>? = pricingAdapter.get()
                    adapter?.notifyDataSetChanged()
                }
            } else {
                pricingAdapter.set(ItemListWrapper(currencyList))
            }
        } else {
            pricingAdapter.set(ItemListWrapper(currencyList))
        }
    }

    fun setDynamicPricing(dynamicPricing: DynamicPricingModel?) {
        this.dynamicPricing = dynamicPricing
    }

    fun getExtraParams(): JSONObject? {
        return extraParams
    }

    fun getBucketVisibility(): ObservableField<Any> {
        return bucketVisibility
    }

    fun onGoodsSubmit(view: View) {
        // The goods description is only checked for the omn base URL
        if ("https://app-omn.example".contains("omn") && goodsDescriptionRequired.get() == true) {
            // goodsDescription starts as "" so get() is non-null unless something sets it to null.
            // An empty description blocks the pricing breakup and shows a note instead.
            if (goodsDescription.get()!!.isEmpty()) {
                AppUtils.showMessage(
                    activity,
                    activity.getString(R.string.note_empty_goods)
                )
            } else {
                fetchPricingBreakup()
            }
        } else {
            proceedWithTransaction()
        }
    }

    fun setRetryCount(retryCount: Int) {
        this.retryCount = retryCount
    }

    fun getCouponList(): ArrayList<Any> {
        return couponList
    }

    fun isBetterRateSuppressed(): Boolean {
        return betterRateSuppressed
    }

    fun onServiceInfoClick(view: View) {
        // Only dynamicPricing, serviceProviderDto and payOutCountryInfo are checked.
        // serviceProviderPriceDTO and serviceProviderPartnerDataInfo must already be non-null, or
        // the !! chain throws.
        if (dynamicPricing != null) {
            if (dynamicPricing!!.serviceProviderDto != null) {
                if (dynamicPricing!!.serviceProviderDto!!.serviceProviderPriceDTO!!.serviceProviderPartnerDataInfo!!.payOutCountryInfo != null) {
                    // The ObjectRef lets the dismiss lambda reach the same dialog instance that
                    // shows the info.
                    val loadingDialog =
                        Ref.ObjectRef<LoadingDialog>()
                    loadingDialog.element = LoadingDialog(activity)
                    loadingDialog.element.showServiceInfo(
                        dynamicPricing!!.serviceProviderDto!!.serviceProviderPriceDTO!!.serviceProviderPartnerDataInfo!!.payOutCountryInfo,
                        dynamicPricing!!.serviceProviderDto!!.serviceProviderPriceDTO!!.serviceProviderPartnerDataInfo!!.serviceInfoTitle,
                        { view -> onServiceInfoDismiss(loadingDialog, view) },
                        false
                    )
                }
            }
        }
    }

    fun setSelectedProviderPosition(selectedProviderPosition: Int) {
        this.selectedProviderPosition = selectedProviderPosition
    }

    fun getCurrencyList(): ArrayList<Any> {
        return currencyList
    }

    fun getBonusVisible(): ObservableField<Any> {
        return bonusVisible
    }

    fun setSelectedPurposePosition(selectedPurposePosition: Int) {
        this.selectedPurposePosition = selectedPurposePosition
    }

    fun getCouponMessage(): ObservableField<String>? {
        return couponMessage
    }

    fun isCouponActive(): Boolean {
        return couponActive
    }

    /**
     * Nothing is shown when productDescription is null. The ObjectRef lets the dismiss lambda
     * reach the dialog it closes.
     */
    fun onProductDesClick(view: View) {
        if (productDescription != null) {
            val loadingDialog =
                Ref.ObjectRef<LoadingDialog>()
            loadingDialog.element = LoadingDialog(activity)
            loadingDialog.element.showCouponInfo(
                productDescription,
                { view -> onProductDescDismiss(loadingDialog, view) },
                true
            )
        }
    }

    fun setCouponCodeText(couponCodeText: String?) {
        this.couponCodeText = couponCodeText
    }

    fun getTransactionReference(): String? {
        return transactionReference
    }

    fun getCardVisible(): ObservableField<Any> {
        return cardVisible
    }

    fun setShowCoupon(showCoupon: Boolean) {
        this.showCoupon = showCoupon
    }

    fun getBeneCountryField(): ObservableField<Any> {
        return beneCountryField
    }

    fun getCommissionField(): ObservableField<Any> {
        return commissionField
    }

    fun getCouponListVisible(): ObservableField<Boolean> {
        return couponListVisible
    }

    /**
     * Mirrors applyCoupon. The coupon state is cleared before the rate request, so the request is
     * made without a selected coupon.
     */
    fun onRemoveCouponClick(view: View?) {
        couponApplied.set(false)
        selectedCoupon.set(null)
        requestExchangeRate(betterRateLocked, "COUPON_REMOVE")
    }

    fun setShowPricing(showPricing: Boolean) {
        this.showPricing = showPricing
    }

    fun getBankNameText(): ObservableField<Any> {
        return bankNameText
    }

    fun getPurposeList(): ArrayList<Any> {
        return purposeList
    }

    fun getDetailVisible(): ObservableField<Any> {
        return detailVisible
    }

    fun setHistoryList(historyList: List<Any>) {
        this.historyList = historyList
    }

    fun getBankChargeField(): ObservableField<Any> {
        return bankChargeField
    }

    fun getTransactionFeeField(): ObservableField<Any> {
        return transactionFeeField
    }

    fun getExpandedState(): ObservableField<Boolean> {
        return expandedState
    }

    /**
     * Both branches reload pendingList, never itemList or filteredList. Items are replaced only
     * when pendingList is non-empty; otherwise the adapter keeps its current items.
     */
    fun onRefreshClick(view: View) {
        if (!TextUtils.isEmpty(searchQuery.get())) {
            // With a search query, pendingList and adapter must both be non-null, or the !!
            // throws.
            if (pendingList!!.size > 0) {
                adapter!!.setItems(pendingList!!)
            }
        } else {
            // Without a query, itemList must also be non-null and non-empty before pendingList is
            // used.
            if (itemList != null) {
                if (itemList!!.size > 0) {
                    if (pendingList!!.size > 0) {
                        adapter!!.setItems(pendingList!!)
                    }
                }
            }
        }
    }
}
