package com.evvato.amxremit.dashboard

import android.app.Activity
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.Navigator
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.couponCode.CouponCodeListAdapter
import com.evvato.amxremit.couponCode.CouponCodeListModel
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.EventModel
import com.evvato.amxremit.model.ExchangeRateResponse
import com.evvato.amxremit.model.UserProfile
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.modernexchnage.omn.R
import data.AmountDataSource
import helpers.ScreenHelper
import java.util.ArrayList
import locale.AppLanguage
import prefs.AppPreferences
import pricing.PricingSelection
import utils.AnalyticsLogger
import utils.AppUtils
import utils.LoadingDialog

// Holds the observable state of the remittance dashboard and wires the listeners for the
// amount fields, the coupon list and the terms link.
class RemitDashboardController(
    baseActivity: BaseActivity,
    dashboardCallback: Activity,
    remmitanceFragment: PricingAdapter
) : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener,
    PreFlexAmountListener {

    private var selectedCountryCode: String? = null
    private var loadingDialog: LoadingDialog? = null
    private var selectedPricing: DynamicPricingModel? = null
    private var selectedPackage: BPIPackageModel? = null
    private var exchangeRateResponse: ExchangeRateResponse? = null
    private var beneficiaryCurrency: String? = null
    private var beneficiaryCountry: String? = null
    private var selectedBankCode: String? = null
    private var serviceCode: String? = null
    private var selectedPricingIndex: Int = 0
    private var domesticInputEnabled: Boolean = false
    private var isFirstLoad: Boolean = false
    private var isRateLocked: Boolean = false
    private var isTimerRunning: Boolean = false
    private var deliveryMode: String? = null
    private var isCouponApplied: Boolean = false
    private var isPackageSelected: Boolean = false
    private var beneficiaryId: Int? = null
    private var pricingSelection: PricingSelection? = null
    private var retryCount: Int = 0
    private var pricingAdapter: PricingAdapter = remmitanceFragment
    private var sourceOfFundLabel: ObservableField<String?>
    private var transferPurpose: ObservableField<Any?>
    private var beneficiaryDetails: ObservableField<Any?>
    private var beneficiaryName: ObservableField<String?>
    private var bankDetails: ObservableField<Any?>
    private var exchangeRateText: ObservableField<String?>
    private var commissionText: ObservableField<String?>
    private var deliveryTimeText: ObservableField<String?>
    private var payoutAmountText: ObservableField<String?>
    private var transactionFeeLabel: ObservableField<String?>
    private var selectedPurposeCode: String
    private var selectedFundSourceCode: String
    private var selectedRelationCode: String
    private var purposeItems: ObservableField<Any?>
    private var fundSourceItems: ObservableField<Any?>
    private var relationItems: ObservableField<Any?>
    private var bankItems: ObservableField<Any?>
    private var branchItems: ObservableField<Any?>
    private var exchangeRateValue: ObservableField<Float?>
    private var convertedAmountDisplay: ObservableField<String?>
    private var feeValue: ObservableField<Float?>
    private var totalAmountDisplay: ObservableField<String?>
    private var payoutMethod: ObservableField<Any?>
    private var deliveryMethod: ObservableField<Any?>
    private var rateInfoHtml: ObservableField<Spanned?>
    private var termsMessage: ObservableField<CharSequence?>
    private var couponCodeText: ObservableField<String?>
    private var selectedDate: ObservableField<Any?>
    private var selectedTabPosition: ObservableField<Int>
    private var showProgress: ObservableField<Boolean>
    private var showRates: ObservableField<Boolean>
    private var showPackages: ObservableField<Boolean>
    private var showCoupons: ObservableField<Boolean>
    private var showGift: ObservableField<Boolean>
    private var showPurpose: ObservableField<Boolean>
    private var showTotal: ObservableField<Boolean>
    private var showBpiDetails: ObservableField<Boolean>
    private var showFundSource: ObservableField<Boolean>
    private var showError: ObservableField<Boolean>
    private var showDynamicPricing: ObservableField<Boolean>
    private var showDomesticField: ObservableField<Boolean>
    private var showForeignField: ObservableField<Boolean>
    private var showBanner: ObservableField<Boolean>
    private var enableNext: ObservableField<Boolean>
    private var showTimerExpired: ObservableField<Boolean>
    private var showRefresh: ObservableField<Boolean>
    private var showFeeDetails: ObservableField<Boolean>
    private var showVatDetails: ObservableField<Boolean>
    private var showOffers: ObservableField<Boolean>
    private var showOfferList: ObservableField<Boolean>
    private var showCashback: ObservableField<Boolean>
    private var showAmountSection: ObservableField<Boolean>
    private var primaryOptionListener: ObservableField<CompoundButton.OnCheckedChangeListener?>
    private var secondaryOptionListener: ObservableField<CompoundButton.OnCheckedChangeListener?>
    private var tertiaryOptionListener: ObservableField<CompoundButton.OnCheckedChangeListener?>
    private val sendFieldEnabled: ObservableField<Boolean>
    private val domesticFieldEnabled: ObservableField<Boolean>
    private var giftPackageLabel: ObservableField<String?>
    private var domesticLimitError: ObservableField<String?>
    private var showGiftDetails: ObservableField<Boolean>
    private var showLimitError: ObservableField<Boolean>
    private var showSummary: ObservableField<Boolean>
    private var sendAmountText: ObservableField<String?>
    private var receiveAmountText: ObservableField<String?>
    private var domesticAmountText: ObservableField<Any?>
    /**
     * Kept as text. It defaults to "20000" and is replaced by the profile config value when the
     * profile, its config and the limit are all present.
     */
    private var maxDomAmountLimit: String
    private var isFirstAmountEntry: Boolean
    private var selectedIndex: Int
    private var currentPage: Int
    private var pageCount: Int
    private var pricingItems: List<Any?>
    private var showPackageList: ObservableField<Boolean>
    private var showPackageDetails: ObservableField<Boolean>
    private var timerDuration: ObservableField<Int>
    private var showTimer: ObservableField<Boolean>
    private var showCouponError: ObservableField<Boolean>
    private var sendAmountWatcher: ObservableField<TextWatcher?>
    private var sendAmountEditorListener: ObservableField<TextView.OnEditorActionListener?>
    private var domesticAmountEditorListener: ObservableField<TextView.OnEditorActionListener?>
    private var domesticAmountWatcher: ObservableField<TextWatcher?>
    private var canRefreshRates: Boolean
    private var canShowCoupons: Boolean
    private val visitEvents: ArrayList<EventModel>
    private var couponLayoutManager: ObservableField<RecyclerView.LayoutManager?>
    private val rateOptions: ArrayList<Any?>
    private val packageOptions: ArrayList<Any?>
    private var giftOptions: ArrayList<Any?>
    private var offerOptions: ArrayList<Any?>
    private var selectedRatePosition: Int
    private var selectedPackagePosition: Int
    private var selectedOfferPosition: Int
    private val beneficiaryItemClickListener: ObservableField<AdapterView.OnItemClickListener?>
    private val beneficiaryAdapter: ObservableField<Any?>
    private var isFirstRateLoad: Boolean
    private var isFirstPackageLoad: Boolean
    private var rateType: String
    private var selectedGiftPosition: Int
    private var nextButtonLabel: ObservableField<String?>
    private var availableOffers: ArrayList<Any?>
    private var selectedOfferCode: String
    private val couponAdapter = ObservableField<CouponCodeListAdapter>()
    private val couponList: ArrayList<CouponCodeListModel> = ArrayList()
    private var showCouponList: ObservableField<Boolean>
    private var couponMessage: ObservableField<Any?>
    private var showCouponApplied: ObservableField<Boolean>
    private var showCouponEntry: ObservableField<Boolean>
    private var showCouponEmpty: ObservableField<Boolean>
    private var appliedCouponCode: ObservableField<String?>
    private var showCouponLoader: ObservableField<Boolean>
    private val couponDiscountText: ObservableField<String>
    private val isCouponValid: ObservableField<Boolean>
    private var activity: BaseActivity = baseActivity
    private var handler: Handler
    private var screenHelper: ScreenHelper
    private var featureEnabled: Boolean
    private var settingEnabled: Boolean
    private var optionEnabled: Boolean
    private var activePricingAdapter: PricingAdapter

    init {
        sourceOfFundLabel = ObservableField<String?>()
        transferPurpose = ObservableField()
        beneficiaryDetails = ObservableField()
        beneficiaryName = ObservableField<String?>()
        bankDetails = ObservableField()
        exchangeRateText = ObservableField<String?>()
        commissionText = ObservableField<String?>()
        deliveryTimeText = ObservableField<String?>()
        payoutAmountText = ObservableField<String?>()
        transactionFeeLabel = ObservableField()
        selectedPurposeCode = ""
        selectedFundSourceCode = ""
        selectedRelationCode = ""
        purposeItems = ObservableField()
        fundSourceItems = ObservableField()
        relationItems = ObservableField()
        bankItems = ObservableField()
        branchItems = ObservableField()
        exchangeRateValue = ObservableField<Float?>()
        convertedAmountDisplay = ObservableField()
        feeValue = ObservableField<Float?>()
        totalAmountDisplay = ObservableField<String?>()
        payoutMethod = ObservableField()
        deliveryMethod = ObservableField()
        rateInfoHtml = ObservableField<Spanned?>()
        termsMessage = ObservableField()
        couponCodeText = ObservableField<String?>()
        selectedDate = ObservableField()
        selectedTabPosition = ObservableField(0)
        showProgress = ObservableField(false)
        showRates = ObservableField(false)
        showPackages = ObservableField(false)
        showCoupons = ObservableField(false)
        showGift = ObservableField(false)
        showPurpose = ObservableField(false)
        showTotal = ObservableField(false)
        showBpiDetails = ObservableField(false)
        showFundSource = ObservableField(false)
        showError = ObservableField(false)
        showDynamicPricing = ObservableField(false)
        showDomesticField = ObservableField(true)
        showForeignField = ObservableField(true)
        showBanner = ObservableField(false)
        enableNext = ObservableField(true)
        showTimerExpired = ObservableField(false)
        showRefresh = ObservableField(false)
        showFeeDetails = ObservableField(false)
        showVatDetails = ObservableField(false)
        showOffers = ObservableField(false)
        showOfferList = ObservableField(false)
        showCashback = ObservableField(false)
        showAmountSection = ObservableField(true)
        primaryOptionListener = ObservableField<CompoundButton.OnCheckedChangeListener?>()
        secondaryOptionListener = ObservableField<CompoundButton.OnCheckedChangeListener?>()
        tertiaryOptionListener = ObservableField<CompoundButton.OnCheckedChangeListener?>()
        sendFieldEnabled = ObservableField(true)
        domesticFieldEnabled = ObservableField(true)
        giftPackageLabel = ObservableField<String?>()
        domesticLimitError = ObservableField<String?>()
        showGiftDetails = ObservableField(false)
        showLimitError = ObservableField(false)
        showSummary = ObservableField(true)
        sendAmountText = ObservableField<String?>()
        receiveAmountText = ObservableField<String?>()
        domesticAmountText = ObservableField()
        maxDomAmountLimit = "20000"
        isFirstAmountEntry = true
        selectedIndex = -1
        currentPage = 1
        pageCount = 1
        pricingItems = ArrayList<Any?>()
        showPackageList = ObservableField(false)
        showPackageDetails = ObservableField(false)
        timerDuration = ObservableField(0)
        showTimer = ObservableField(false)
        showCouponError = ObservableField(false)
        sendAmountWatcher = ObservableField<TextWatcher?>()
        sendAmountEditorListener = ObservableField<TextView.OnEditorActionListener?>()
        domesticAmountEditorListener = ObservableField<TextView.OnEditorActionListener?>()
        domesticAmountWatcher = ObservableField<TextWatcher?>()
        canRefreshRates = true
        canShowCoupons = true
        visitEvents = ArrayList<EventModel>()
        couponLayoutManager = ObservableField<RecyclerView.LayoutManager?>()
        rateOptions = ArrayList<Any?>()
        packageOptions = ArrayList<Any?>()
        giftOptions = ArrayList<Any?>()
        offerOptions = ArrayList<Any?>()
        selectedRatePosition = -1
        selectedPackagePosition = -1
        selectedOfferPosition = -1
        beneficiaryItemClickListener = ObservableField<AdapterView.OnItemClickListener?>()
        beneficiaryAdapter = ObservableField()
        isFirstRateLoad = true
        isFirstPackageLoad = true
        rateType = "F"
        selectedGiftPosition = -1
        nextButtonLabel = ObservableField<String?>()
        availableOffers = ArrayList<Any?>()
        selectedOfferCode = ""
        showCouponList = ObservableField(false)
        couponMessage = ObservableField()
        showCouponApplied = ObservableField(false)
        showCouponEntry = ObservableField(true)
        showCouponEmpty = ObservableField(false)
        appliedCouponCode = ObservableField<String?>()
        showCouponLoader = ObservableField(false)
        couponDiscountText = ObservableField("")
        isCouponValid = ObservableField(false)
        // Choosing a coupon from the list calls applyCoupon with the chosen model. The adapter is
        // given couponList.
        couponAdapter.set(CouponCodeListAdapter(activity) { couponCode: CouponCodeListModel -> applyCoupon(couponCode) })
        (couponAdapter.get() as CouponCodeListAdapter?)?.submitList(couponList)
        // The no-argument Handler binds to the looper of the thread running this constructor. Both
        // amount watchers post their delayed refreshes on this single instance.
        handler = Handler()

        screenHelper = ScreenHelper(activity)
        // These flags are read once at construction, so later session changes do not reach this
        // instance.
        featureEnabled = SessionManager.getInstance(activity).isFeatureEnabled()
        settingEnabled = SessionManager.getInstance(activity).isSettingEnabled()
        optionEnabled = SessionManager.getInstance(activity).isOptionEnabled()

        activePricingAdapter = pricingAdapter
        amountDataSource = AmountDataSource(activity)
        dashboardActivity = dashboardCallback
        showBanner.set(false)
        // The isBpiPayoutAgent flag must be non-null, or `!!` throws. The 120 timer with the timer
        // shown applies only when this flag is false; when it is true the timer is hidden and set
        // to 0. Both branches store the same flag in bpiPayoutAgent.
        if (SessionManager.getInstance(activity) != null) {
            val isPayOutAgentTypeBPI: Boolean = SessionManager.getInstance(activity).isBpiPayoutAgent()!!
            if (!isPayOutAgentTypeBPI) {
                showTimer.set(true)
                timerDuration.set(120)
                bpiPayoutAgent = SessionManager.getInstance(activity).isBpiPayoutAgent()!!
            } else {
                showTimer.set(false)
                timerDuration.set(0)
                bpiPayoutAgent = SessionManager.getInstance(activity).isBpiPayoutAgent()!!
            }
        }

        // The country check ignores case. The VAT label is used only for OMAN with VAT enabled;
        // example: a percentage of 5 gives "<label> 5% )". A null percentage falls back to the
        // literal 5.
        if (activity.resources.getString(R.string.app_country).equals("OMAN", true)) {
            if (SessionManager.getInstance(activity).isVatEnabled()) {
                if (SessionManager.getInstance(activity).getVatPercentage() != null) {
                    transactionFeeLabel.set(activity.resources.getString(R.string.label_net_trnx_fee_omn_vat) + " " + SessionManager.getInstance(activity).getVatPercentage() + "% )")
                } else {
                    transactionFeeLabel.set(activity.resources.getString(R.string.label_net_trnx_fee_omn_vat) + " 5% )")
                }
            } else {
                transactionFeeLabel.set(activity.resources.getString(R.string.label_net_trnx_fee))
            }
        } else {
            transactionFeeLabel.set(activity.resources.getString(R.string.label_net_trnx_fee))
        }
        // Reads bpiPayoutAgent, so it must stay after the block above that sets it.
        showBpiDetails.set(bpiPayoutAgent)
        // "-" is the placeholder until a valid amount produces converted and total values.
        convertedAmountDisplay.set("-")
        totalAmountDisplay.set("-")
        showTotal.set(false)
        giftPackageLabel.set(activity.resources.getString(R.string.lable_gift_package_details))
        progressDialog = LoadingDialog(activity)
        nextButtonLabel.set(activity.resources.getString(R.string.btn_next))
        setupViews()
        timeSlots = ArrayList()
        availableDates = ArrayList()
        selectedDates = ArrayList()
        // Overrides the -1 it was given above, so selectedIndex starts at 0 once construction
        // finishes.
        selectedIndex = 0
        storedSelection = SessionManager.getInstance(activity).getStoredSelection()
        // Registers this controller as the amount callback on the data source created above.
        amountDataSource.callbackHolder.setAmountInterface(this)
        // Each level is checked for null; any missing level keeps the default limit.
        val userProfile: UserProfile? = SessionManager.getInstance(activity).getUserProfile()
        if (userProfile != null) {
            if (userProfile.getConfig() != null) {
                if (userProfile.getConfig().getMaxDomAmountLimit() != null) {
                    maxDomAmountLimit = userProfile.getConfig().getMaxDomAmountLimit()
                }
            }
        }
        // For OMAN the domestic amount field is hidden; every other country keeps the initial
        // true.
        if (activity.getString(R.string.app_country).equals(
                "OMAN",
                true
            )
        ) {
            showDomesticField.set(false)
        }
        // Built after the profile limit is resolved, so the message shows the effective limit,
        // e.g. "<error_dom_cur> 20000 <dom_cur>".
        domesticLimitError.set(
            activity.getString(R.string.error_dom_cur) + " " + maxDomAmountLimit + " " + activity.getString(R.string.dom_cur)
        )
        // Each switch forwards its state change, with this controller, to its own handler.
        primaryOptionListener.set(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked -> onPrimaryOptionChecked(this@RemitDashboardController, compoundButton, isChecked) })
        secondaryOptionListener.set(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked -> onSecondaryOptionChecked(this@RemitDashboardController, compoundButton, isChecked) })
        tertiaryOptionListener.set(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked -> onTertiaryOptionChecked(this@RemitDashboardController, compoundButton, isChecked) })
        sourceOfFundLabel.set(activity.getString(R.string.label_source_of_fund))
        // Restores a saved coupon only when the stored code is non-empty.
        if (AppPreferences.getInstance().getStoredCode().length > 0) {
            loadSavedCoupon()
        }
        sendAmountEditorListener.set(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                // Only the IME "Go" action (2) is handled
                if (actionId != 2) {
                    return false
                }
                AppUtils.hideKeyboard(this@RemitDashboardController.getActivity())
                // An empty or non-positive amount blanks the domestic field, puts "-" placeholders
                // in the result fields and blocks the next step.
                if (TextUtils.isEmpty(textView!!.text.toString()) || textView.text.toString().toDouble() <= 0.0) {
                    getAmountInvalid().set(true)
                    getDomesticAmount().set("")
                    getConvertedAmountText().set("-")
                    getTotalAmountText().set("-")
                    getAmountReady().set(false)
                } else {
                    // An amount above the limit clears every derived value and flags the limit
                    // error instead of requesting rates.
                    if (textView.text.toString().toDouble() > getMaxAmountLimit().toDouble()) {
                        getAmountDetailsVisible().set(false)
                        getBreakdownVisible().set(false)
                        getFeeText().set("")
                        getRateText().set("")
                        getConvertedAmountText().set("")
                        getTotalAmountText().set("")
                        getAmountReady().set(false)
                        setSendAmount("")
                        getLimitExceeded().set(true)
                        // Requires a focused view; `!!` throws if nothing has focus. The domestic
                        // field is cleared only when it holds focus.
                        val focusedViewId = getActivity().currentFocus!!.id
                        if (focusedViewId == R.id.edtDomestic) {
                            getDomesticAmount().set("")
                        }
                        // These "-" placeholders replace the empty strings set just above, so the
                        // user sees "-" rather than blank fields.
                        getConvertedAmountText().set("-")
                        getTotalAmountText().set("-")
                        getAmountReady().set(false)
                    } else {
                        getLimitExceeded().set(false)
                        setSendAmount(textView.text.toString())
                        getSendAmount().set(textView.text.toString())
                        // A new amount invalidates earlier rate, package and pricing options, and
                        // the current selection is reset before refetching.
                        getRateOptions().clear()
                        getPackageOptions().clear()
                        getPricingOptions().clear()
                        setRefreshRequired(true)
                        setAmountEditing(true)
                        resetSelection()
                        // An applied coupon does not carry over to a new amount. It is removed and
                        // the refresh is tagged "AMOUNT_CHANGE" instead of "MIN_TIME".
                        if (getCouponApplied().get() == true) {
                            getCouponVisible().set(false)
                            getCouponApplied().set(false)
                            getSelectedCoupon().set(null)
                            // The send path passes true (or isSendAmentEntry()) as the second
                            // argument, while the domestic path passes false.
                            proceedWithTimer(this@RemitDashboardController, isSendAmountEntry(), "AMOUNT_CHANGE")
                        } else {
                            proceedWithTimer(this@RemitDashboardController, true, "MIN_TIME")
                        }
                    }
                }
                // Returning true consumes the Go action so the IME does not handle it again.
                return true
            }
        })
        sendAmountWatcher.set(object : TextWatcher {
            // The editing flag is raised before any change. The delayed send refresh lowers it
            // only after proceedWithTimer has been called.
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                setAmountEditing(true)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                getAmountInvalid().set(false)
                // A value that cannot be parsed, such as a lone ".", is caught here. The flags set
                // before the throw stay as they are, and getAmountInvalid stays false.
                try {
                    if (!TextUtils.isEmpty(charSequence.toString())) {
                        if (charSequence.toString().toDouble() <= 0.0) {
                            getAmountInvalid().set(true)
                            getDomesticAmount().set("")
                            getConvertedAmountText().set("-")
                            getTotalAmountText().set("-")
                            getAmountReady().set(false)
                        } else if (charSequence.toString()
                                .toDouble() <= getMaxAmountLimit().toDouble()
                        ) {
                            getLimitExceeded().set(false)
                            // Comparing the text with the last sent amount stops a repeated value
                            // from refetching rates. The comparison is on the text itself, so
                            // "100" and "100.0" count as different.
                            if (!getLastSendAmount().equals(
                                    charSequence.toString(),
                                    ignoreCase = false
                                )
                            ) {
                                if (!TextUtils.isEmpty(charSequence.toString())) {
                                    setSendAmount(charSequence.toString())
                                    getSendAmount().set(charSequence.toString())
                                    // Text set from code (isProgrammaticChange) never schedules a
                                    // refresh. The suppressed flag is one-shot: it blocks one
                                    // refresh and is then cleared.
                                    if (!isProgrammaticChange()) {
                                        if (!isSendAmountSuppressed()) {
                                            val handler = getHandler()
                                            // Every keystroke that changes the amount cancels
                                            // whatever is pending on the shared handler and
                                            // schedules a refresh 3000 ms later. Typing "1", "12",
                                            // "125" within three seconds therefore gives one
                                            // refresh, three seconds after the last key.
                                            // removeCallbacksAndMessages(null) also drops a
                                            // refresh queued by the domestic field.
                                            handler!!.removeCallbacksAndMessages(null)
                                            handler.postDelayed({ refreshAfterSendAmountChange(this@RemitDashboardController) }, 3000)
                                        } else {
                                            setSendAmountSuppressed(false)
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(getDomesticAmount().get() as CharSequence?)) {
                                getAmountDetailsVisible().set(true)
                            } else {
                                getAmountDetailsVisible().set(false)
                            }
                        } else {
                            getAmountDetailsVisible().set(false)
                            getBreakdownVisible().set(false)
                            getFeeText().set("")
                            getRateText().set("")
                            getConvertedAmountText().set("")
                            getTotalAmountText().set("")
                            getAmountReady().set(false)
                            setSendAmount("")
                            getLimitExceeded().set(true)
                            val focusedViewId = getActivity().currentFocus!!.id
                            if (focusedViewId == R.id.edtDomestic) {
                                getDomesticAmount().set("")
                            }
                            getConvertedAmountText().set("-")
                            getTotalAmountText().set("-")
                            getAmountReady().set(false)
                        }
                    } else {
                        getAmountInvalid().set(true)
                        // The reset flag is one-shot. While it is set, clearing the send field
                        // keeps the domestic amount once; otherwise the domestic amount is cleared
                        // too.
                        if (isAmountReset()) {
                            setAmountReset(false)
                        } else {
                            getDomesticAmount().set("")
                        }
                        getConvertedAmountText().set("-")
                        getTotalAmountText().set("-")
                        getAmountReady().set(false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(editable: Editable) {}

            // Runs on the handler after the 3000 ms delay. Options are cleared before
            // proceedWithTimer so that stale rates are not reused.
            private fun refreshAfterSendAmountChange(controller: RemitDashboardController) {
                controller.getRateOptions().clear()
                controller.getPackageOptions().clear()
                controller.getPricingOptions().clear()
                controller.setRefreshRequired(true)
                proceedWithTimer(controller, true, "MIN_TIME")
                controller.setAmountEditing(false)
            }
        })
        domesticAmountEditorListener.set(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                // Only the IME "Go" action (2) is handled
                if (actionId == 2) {
                    AppUtils.hideKeyboard(
                        getActivity()
                    )
                    if (!TextUtils.isEmpty(textView!!.text.toString())) {
                        if (textView.text.toString().toDouble() > 0.0) {
                            // Acts only when the entered text equals the last recorded domestic
                            // amount. A different positive value is refreshed by the domestic
                            // watcher after its delay.
                            if (getLastDomesticAmount().equals(
                                    textView.text.toString(),
                                    ignoreCase = false
                                )
                            ) {
                                setDomesticAmount(textView.text.toString())
                                getDomesticAmount().set(textView.text.toString())
                                setDomesticAmountPending(false)

                                // The in-progress flag is one-shot. When it is set, this pass only
                                // clears it and does not refetch.
                                if (isRateAvailable()) {
                                    if (isRequestInProgress()) {
                                        setRequestInProgress(false)
                                    } else {
                                        getRateOptions().clear()
                                        getPackageOptions().clear()
                                        getPricingOptions().clear()
                                        setRefreshRequired(true)
                                        setAmountEditing(true)
                                        resetSelection()
                                        if (getCouponApplied().get() == true) {
                                            getCouponVisible().set(false)
                                            getCouponApplied().set(false)
                                            getSelectedCoupon().set(null)
                                            proceedWithTimer(this@RemitDashboardController, false, "AMOUNT_CHANGE")
                                        } else {
                                            proceedWithTimer(this@RemitDashboardController, false, "MIN_TIME")
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Clearing the domestic field clears the send amount only when no limit
                        // error is shown and selection is not enabled.
                        if (!(getLimitExceeded().get() as Boolean) && !isSelectionEnabled(this@RemitDashboardController)) {
                            getSendAmount().set("")
                        }
                        getConvertedAmountText().set("-")
                        getTotalAmountText().set("-")
                        getAmountReady().set(false)
                        getAmountInvalid().set(true)
                    }
                    // Only the Go action is consumed; any other action returns false to the
                    // default handling.
                    return true
                }
                return false
            }
        })
        domesticAmountWatcher.set(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                setAmountEditing(true)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                getAmountInvalid().set(false)
                if (isDomesticEditable()) {
                    if (isDomesticEditable()) {
                        if (!TextUtils.isEmpty(charSequence.toString())) {
                            if (charSequence.toString() != ".") {
                                // Zero and unchanged values fall through without marking the field
                                // invalid. Only a positive value that differs from the last
                                // domestic amount is stored and schedules a refresh.
                                if (charSequence.toString().toDouble() > 0.0 && !getLastDomesticAmount().equals(
                                        charSequence.toString(),
                                        ignoreCase = false
                                    )
                                ) {
                                    setDomesticAmount(charSequence.toString())
                                    getDomesticAmount().set(charSequence.toString())
                                    if (!isProgrammaticChange()) {
                                        // As with the send field, the suppressed flag blocks one
                                        // refresh and is then cleared.
                                        if (!isDomesticAmountSuppressed()) {
                                            val handler = getHandler()
                                            handler!!.removeCallbacksAndMessages(null)
                                            handler.postDelayed({ refreshAfterDomesticAmountChange(this@RemitDashboardController) }, 3000)
                                        } else {
                                            setDomesticAmountSuppressed(false)
                                        }
                                    }
                                }
                            }
                        } else {
                            if (!(getLimitExceeded().get() as Boolean) && !isSelectionEnabled(this@RemitDashboardController)) {
                                getSendAmount().set("")
                            }
                            getConvertedAmountText().set("-")
                            getTotalAmountText().set("-")
                            getAmountReady().set(false)
                            getAmountInvalid().set(true)
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable) {}

            private fun refreshAfterDomesticAmountChange(controller: RemitDashboardController) {
                // Clears any refresh still queued on the shared handler, including one queued by
                // the send field, before this one runs.
                controller.getHandler()!!.removeCallbacksAndMessages(null)

                controller.setDomesticAmountPending(false)

                if (controller.isRateAvailable()) {
                    if (controller.isRequestInProgress()) {
                        controller.setRequestInProgress(false)
                    } else {
                        controller.getRateOptions().clear()
                        controller.getPackageOptions().clear()
                        controller.getPricingOptions().clear()
                        controller.setRefreshRequired(true)
                        proceedWithTimer(controller, false, "MIN_TIME")
                    }
                }
            }
        })

        // Each language gets its own start and end offsets into its translation of terms_message,
        // so the clickable range is tied to that string's exact wording. For example, English
        // links characters 30 to 48 (18 characters). If a translation changes length, its offsets
        // must change with it. setSpan throws when an offset falls outside the text; the catch
        // below then leaves termsMessage unset.
        try {
            val changeTCActivity = SpannableString(activity.getString(R.string.terms_message))
            language = SessionManager.getInstance(activity).getLanguage()
            // The clickable range of the terms text depends on the app language; 33 is SPAN_EXCLUSIVE_EXCLUSIVE
            if (language != null && language != null && language!!.equals(
                    AppLanguage.English.language
                )
            ) {
                // Replaces the shared data list's contents with one TERMS_CLICKED event, "<userId>
                // : true", logs it, then opens terms and conditions.
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    // Keeps the default link drawing from super but turns off the underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }
                clickableSpan.let { changeTCActivity.setSpan(it as Any, 30, 48, 33) }
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Arabic.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 19, 37, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Hindi.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 23, 40, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Bengali.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 25, 42, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Malayalam.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 45, 67, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Gujarati.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 25, 39, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Telugu.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 29, 56, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Marathi.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 23, 37, 33)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Sinhala.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 25, 41, 33)
            } else {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsLogger.getInstance().logEvent(
                            AnalyticsLogger.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        Navigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 30, 50, 33)
            }
            termsMessage.set(changeTCActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The list is cleared first, so each construction logs exactly one VISITED event in the
        // form "<userId>: true".
        visitEvents.clear()
        EventModel("VISITED", SessionManager.getInstance(activity).getUserId() + ": " + true)
            .let { visitEvents.add(it) }
        AnalyticsLogger.getInstance()
            .logEvent(AnalyticsLogger.VISIT_EVENT, visitEvents)

        // Beneficiary clicks are forwarded with the adapter view, row view, position and id.
        beneficiaryItemClickListener.set(AdapterView.OnItemClickListener { adapterView, view, position, id ->
            onBeneficiarySelected(
                this@RemitDashboardController,
                adapterView,
                view,
                position,
                id
            )
        })
    }
}
