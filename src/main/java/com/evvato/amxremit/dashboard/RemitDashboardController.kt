/*
 * Drives a send-money screen. It holds the ObservableField values its layout binds, turns typing
 * in the send and domestic amount fields into debounced exchange-rate requests, and turns the
 * chosen pricing model into the shown breakdown and rate rows. Picking a beneficiary or setting a
 * transition model loads the sources of income, and that load then loads the beneficiary's default
 * remit details. Most flows share beneId, beneficiarySelected, dynamicPricing, defaultRemit and
 * the two amount fields. Submission runs validateFields, then submitRemittance or
 * callPlaceOrderApi, whose replies open follow-up activities. The three init blocks run in
 * declaration order, and the third reads maxDomAmountLimit as the second leaves it.
 */
package com.evvato.amxremit.dashboard

import adapters.ItemListWrapper
import adapters.RateItemAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.databinding.ObservableField
import androidx.recyclerview.widget.RecyclerView
import api.CouponListRequest
import api.JsonApiRequest
import api.PricingBreakupRequest
import api.PricingRequest
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import app.analytics.AnalyticsScreen
import app.remit.pricing.CustomMessageDialog
import beneficiary.BeneListRequest
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiErrorKey
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.beneficiaryManagement.activity.AdditionalRemmitanceActivity
import com.evvato.amxremit.couponCode.CouponCodeListAdapter
import com.evvato.amxremit.couponCode.CouponCodeListModel
import com.evvato.amxremit.dashboard.flexfields.FlexActivity
import com.evvato.amxremit.interfaces.DynamicPricingItemSelectedListener
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener
import com.evvato.amxremit.interfaces.ItemSelectionListener
import com.evvato.amxremit.interfaces.OnErrorScreenCallback
import com.evvato.amxremit.interfaces.PreFlexAmountListener
import com.evvato.amxremit.interfaces.TimeCompletionListener
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.model.DefaultRemitModel
import com.evvato.amxremit.model.Dto
import com.evvato.amxremit.model.DynamicPricingModel
import com.evvato.amxremit.model.EventModel
import com.evvato.amxremit.model.ExRateBreakup
import com.evvato.amxremit.model.ExchangeRateRequest
import com.evvato.amxremit.model.ExchangeRateResponse
import com.evvato.amxremit.model.MetaModel
import com.evvato.amxremit.model.SourceIncomeModel
import com.evvato.amxremit.model.TransactionHistoryModel
import com.evvato.amxremit.model.TransitionModel
import com.evvato.amxremit.model.UserProfile
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel
import com.google.gson.Gson
import com.modernexchnage.omn.R
import data.AmountDataSource
import errorscreen.ErrorHandler
import helper.DialogHelper
import helpers.ListConverter
import helpers.ScreenHelper
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import locale.AppLanguage
import n2.DefaultRemitRequest
import n2.ExchangeRateRequestCall
import network.ApiRequest
import org.json.JSONArray
import org.json.JSONObject
import prefs.AppPreferences
import pricing.PricingSelection
import remit.RemitRequestTask
import request.PlaceOrderRequest
import services.VpnDialog
import tracking.EventTracker
import tracking.TrackingEvent
import utils.AnalyticsManager
import utils.AppUtils
import utils.ItemSelectionHelper
import utils.LoadingDialog
import widgets.ListPickerDialog

// Holds the observable state of the remittance dashboard and wires the listeners for the
// amount fields, the coupon list and the terms link.
class RemitDashboardController(
    baseActivity: BaseActivity,
    dashboardCallback: Activity,
    sendMoneyPage: SendMoneyPage
) : OnErrorScreenCallback, ItemSelectionListener,
    DynamicPricingItemSelectedListener, TimeCompletionListener,
    PreFlexAmountListener {

    private var selectedCountryCode: String? = null

    private var selectedPackage: BPIPackageModel? = null

    private var exchangeRateResponse: ExchangeRateResponse? = null

    private var beneficiaryCurrency: String? = null

    private var beneficiaryCountry: String? = null

    private var selectedBankCode: String? = null

    private var selectedPricingIndex: Int = 0

    private var domesticInputEnabled: Boolean = false

    private var isFirstLoad: Boolean = false

    private var isRateLocked: Boolean = false

    private var isTimerRunning: Boolean = false

    private var deliveryMode: String? = null

    private var isPackageSelected: Boolean = false

    private var pricingSelection: PricingSelection? = null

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

    private var maxDomAmountLimit: String

    private var isFirstAmountEntry: Boolean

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

    private var showCouponList: ObservableField<Boolean>

    private var showCouponApplied: ObservableField<Boolean>

    private var showCouponEntry: ObservableField<Boolean>

    private var showCouponEmpty: ObservableField<Boolean>

    private var appliedCouponCode: ObservableField<String?>

    private var showCouponLoader: ObservableField<Boolean>

    private val couponDiscountText: ObservableField<String>

    private val isCouponValid: ObservableField<Boolean>

    /**
     * The host activity. Every dialog, string lookup, analytics call and navigation in this class
     * goes through it, and getActivity hands it to the listeners built in the init blocks.
     */
    private var activity: BaseActivity = baseActivity

    /**
     * One Handler shared by the send and domestic amount watchers. Each watcher calls
     * removeCallbacksAndMessages(null) before posting, so typing in either field also cancels a
     * refresh the other field still has pending.
     */
    private var handler: Handler

    private var screenHelper: ScreenHelper

    private var featureEnabled: Boolean

    private var settingEnabled: Boolean

    private var optionEnabled: Boolean

    private var sendMoneyPage: SendMoneyPage

    private var beneDeductBucketCount: Int = 0

    private var customerName = ObservableField<String>()

    private var purposeText: String? = null

    private var count: Int = 0

    private var pricingJson: JSONObject? = null

    private var justEnded: Boolean = false

    private var dynamicEnabled: Boolean=false

    private var accountNumber: String? = null

    private var isPopupOpen: Boolean=false

    private var isFragmentOpen:Boolean=false

    private var hasSeen: Boolean=false

    private var isFiltered: Boolean=false

    private var isProcessing: Boolean=false

    private var isColFull: Boolean=false

    private var isEnabled: Boolean=false

    private var sourceAdapter:ListPickerDialog?=null

    private var purposeAdapter:ListPickerDialog?=null

    private var mandatory: Boolean=false

    private var destinationCountryCd: String? = null

    private var couponButtonVisible: ObservableField<Any?>? = null

    private var countryId: String? = null

    private var minLimit: ObservableField<Any?>? = null

    private var durationLabel: ObservableField<Any?>? = null

    private var amountLocked: ObservableField<Any?>? = null

    private var isLoadingData: ObservableField<Any?>? = null

    private var bonusVisibility: ObservableField<Any?>? = null

    private var rlCards: ObservableField<Any?>? = null

    private var amountWithBonusDetailText: ObservableField<Any?>? = null

    private var minCouponLimit: ObservableField<Any?>? = null

    private var maxCouponLimit: ObservableField<Any?>? = null

    private var showCouponLimit: ObservableField<Any?>? = null

    private var destinationField:ObservableField<Any?>? = null

    private var beneNumberText: ObservableField<Any?>? = null

    private var dynToFrom: ObservableField<Any?>? = null

    private var defaultRemitJSON: ObservableField<Any?>? = null

    private var fee: String?=null

    private var isPricingClicked: Boolean=false

    private val cachedSearchList: ArrayList<*>

    private var activeTab: Int=0

    private var resetCtaVisibility: Boolean = false

    private var isRefreshing: Boolean = false

    private var bonusStatus: String? = null

    private var couponInput: ObservableField<Any?>?=null

    private val updateForBonusAmount: ObservableField<Any?>

    private var amountFormatter: VpnDialog?=null

    private var isDealShown: Boolean = false

    private var isBonusShown: Boolean = false

    private var isCouponShown: Boolean = false

    private var dashboardNavigator: DashboardNavigator? = null

    private var remitCalculator: ErrorHandler? = null

    private var waitDialog: LoadingDialog? = null

    private var noChoice: Int=0

    private var industryId: String?=null

    private var selectedProviderPosition = 0

    private var dirty = false

    private var selectedPricing: DynamicPricingModel? = null

    /**
     * Beneficiary id as text. setTransitionModel, onBeneficiarySelected and a default-remit reply
     * set it, while resetForm and errorScreenCallback empty it. Rate requests run only while it is
     * non-null. submitRemittance parses it with toInt, so by then it must hold digits; the empty
     * string resetForm leaves makes that parse throw.
     */
    private var beneId: String? = null

    private var rateText: String? = null

    private var promoCode: String? = null

    private var forCurrencyCode: String? = null

    /**
     * Flex-field JSON sent with each rate request and used as the payload of onSubmitClick's JSON
     * request. onPreFlexAmountRecieved stores the received amount here.
     * onIntermediateFlexAmountRecieved nulls it and may rebuild it around flexFields, and
     * resetForm nulls it.
     */
    private var extraParams: JSONObject? = null

    /**
     * Amount JSON from onIntermediateFlexAmountRecieved. onSubmitClick submits through
     * confirmDialog only while this is non-null.
     */
    private var detailsJson: JSONObject? = null

    private var loaded = false

    private var betterRateSet = false

    /**
     * Copied from the profile's agreed flag by resetForm and forced true by applyRateChange. When
     * true, validateFields also requires a source of income and a purpose, and loadRemitDetails
     * logs the REMITTANCE page rather than NEW_REMITTANCE_FIRST.
     */
    private var isAgreed = false

    private var loading = false

    private var itemList: ArrayList<Any> = ArrayList()

    private var confirmed = false

    private var productDescription: String? = null

    private var hasWarning = false

    private var clicked = false

    private var showCoupon = false

    private var showPricing = false

    private var betterRateSuppressed = false

    /**
     * Purpose picker. Each showPurposeOfTransactionDialog call replaces it, and onPurposeClick
     * shows it filled with loadedPurposes. It stays null until loadPurposes first receives a
     * non-null array.
     */
    private var purposePicker: ListPickerDialog? = null

    private var selectedPurposePosition = 0

    private var searchQuery = ObservableField<String>()

    private var bankChargeField = ObservableField<Any>()

    private var deliveryField = ObservableField<Any>()

    private var summaryField = ObservableField<Any>()

    private var bonusVisible = ObservableField<Any>()

    private var cardVisible = ObservableField<Any>()

    private var enabledField = ObservableField<Boolean>()

    private var amountVisibility = ObservableField<Any>()

    private var bonusAmountText = ObservableField<Any>()

    /**
     * Expanded or collapsed state of the rate list. It is seeded false, so the !! reads in
     * onExpandClick hold. While true, the row builders wrap only the first two rows.
     */
    private val expandedState = ObservableField(false)

    private var bucketVisibility = ObservableField<Any>()

    private var dealField = ObservableField<Any>()

    private var costField = ObservableField<Any>()

    private var beneCountryField = ObservableField<Any>()

    private var bankNameText = ObservableField<Any>()

    private var currencyChanged = false

    private var historyList: List<Any> = ArrayList()

    private var buttonLabel = ObservableField<Boolean>()

    private var couponInfoText = ObservableField<Any>()

    private var bankLabelText = ObservableField<Any>()

    private var skipRefresh = false

    /**
     * Side the last rate request priced: true sends the domestic amount, false the foreign one.
     * requestExchangeRate stores its isLocalAmount here. Coupon apply or remove, the option
     * toggles and the bucket reset pass it back in, so they price the same side again.
     */
    private var betterRateLocked = false

    private var pricingAdapter = ObservableField<ItemListWrapper>()

    private val purposeList = ArrayList<Any>()

    /**
     * RateItemAdapter rows built by updatePricing and onDynamicPriceSelected. They are then
     * wrapped into pricingRows, or by onExpandClick into pricingAdapter. Every rate request and
     * resetForm clear the list.
     */
    private var currencyList = ArrayList<Any>()

    private var pricingMode = 0

    private var lastPosition = 0

    private var columnCount = 0

    private var prefetched = false

    /**
     * Coupons fetched for the beneficiary. The coupon adapter's first list comes from here,
     * fetchCoupons refills it, resetForm clears it, and onSubmitClick passes it to the confirm
     * dialog.
     */
    private var couponList = ArrayList<Any>()

    private var couponCodeText: String? = null

    private var couponApplied = ObservableField<Boolean>()

    private var couponListVisible = ObservableField<Boolean>()

    private var couponDiscountField = ObservableField<Any>()

    private var couponSavingField = ObservableField<Any>()

    private var couponMessage: ObservableField<String>? = null

    private var couponErrorVisible = ObservableField<Boolean>()

    private val goodsDescription = ObservableField("")

    private val goodsDescriptionRequired = ObservableField<Boolean>()

    private var fragmentCallback: SendMoneyPage? = null

    private var isSending = false

    private var filteredList: ArrayList<Any>? = null

    /**
     * Sources of income from the last successful fetch. setRates replaces it and
     * getSourceIncomeItems reads it. It is null until the first fetch finishes, so the !! reads in
     * onRefreshClick and refreshSourceIncome need a finished fetch.
     */
    private var pendingList: ArrayList<Any>? = null

    private var bucketCount = 0

    private var netAmountText: String? = null

    /**
     * showImpsDialog shows its dialog only while this is null. The first init already assigns one,
     * so that dialog first appears after onConfirmClick, onDismissClick or
     * onRetainOriginalRateSelected sets this back to null.
     */
    private var alertDialog: LoadingDialog? = null

    /**
     * Default remittance details from the last loadRemitDetails reply, read there through
     * remitModel. The breakdown code reads its currency models with !!, so those paths need a
     * reply to have arrived since resetForm last nulled it.
     */
    private var defaultRemit: DefaultRemitModel? = null

    private var bpiPackage: BPIPackageModel? = null

    private var currencyCode: String? = null

    private var destinationCountry: String? = null

    /**
     * Beneficiary relationship sequence id. The default-remit reply sets it through setLastError,
     * and getLastError returns it. Both rate request builders parse it with toLong, so a selected
     * beneficiary needs a numeric value here.
     */
    private var beneficiaryText: String? = null

    private var pendingMessage: String? = null

    /**
     * Transaction id from a transition model, sent with DefaultRemitRequest. resetForm and
     * errorScreenCallback empty it.
     */
    private var beneficiaryId: String? = null

    private var detailsVisible: String? = null

    private var sourceAmountText: String? = null

    private var transactionReference: String? = null

    private var beneRelationSeqId: String? = null

    private var processing = false

    private var couponRemoved = false

    private var bankSelected = false

    private var betterRateApplied = false

    private var timerCompleted = false

    private var betterRateFlag = false

    private var isAmountValid = false

    private var amountWithBonusText = false

    private var couponListField = ObservableField<Any>()

    private var domesticAmountField = ObservableField<String>()

    private var foreignAmountField = ObservableField<String>()

    private var transactionFeeField = ObservableField<String>()

    private var beneficiaryTextField: String? = null

    private var charges = ObservableField<String>()

    private var forAmountWithCurrency = ObservableField<String>()

    private var bonusNote = ObservableField<String>()

    private var forCurrencyName = ObservableField<String>()

    private var productDesClickable = ObservableField<Any>()

    /**
     * Whether the slide-in card animation has played for the current form. The first init seeds it
     * false, the pricing methods set it true right after playing the animation, and resetForm
     * clears it, so the next price shown plays the animation again.
     */
    private var bankChecked = ObservableField<Boolean>()

    private var cachedAmountField = ObservableField<Any>()

    private var bonusRowVisibility = ObservableField<Boolean>()

    private var ratePanelVisible = ObservableField<Boolean>()

    private var autoDisplay = ObservableField<Any>()

    private var branchField = ObservableField<Any>()

    private var amountErrorField = ObservableField<Boolean>()

    private var buttonEnabled = ObservableField<Boolean>()

    private var couponVisible = ObservableField<Boolean>()

    private var amountHintField = ObservableField<Any>()

    private var loyaltyVisible = ObservableField<Any>()

    private val promoVisible = ObservableField<Any>()

    private val statusText = ObservableField<Any>()

    private var bonusAmountDisplay = ObservableField<Any>()

    private var forBonusAmountDisplay = ObservableField<String>()

    private var cardAnimation = ObservableField<Animation>()

    private var feeEnabled = false

    private var quoteText = ObservableField<Any>()

    private var promoMessage = ObservableField<Any>()

    /**
     * Coupon read only when callPlaceOrderApi opens FlexActivity. selectedCoupon and
     * couponCodeModel are separate holders that other requests read.
     */
    private var rateDetailVisible = ObservableField<CouponCodeListModel>()

    private var summaryVisible = ObservableField<Any>()

    private var detailsText = ObservableField<Any>()

    private var serviceChargeText = ObservableField<Any>()

    private var domRateLabel = ObservableField<Any>()

    private var feeDetailText = ObservableField<Any>()

    private var dialogShown = false

    private val dynamicPriceVisible = ObservableField<Any>()

    private var amountEditable = ObservableField<Any>()

    private var couponAdapterHolder = ObservableField<Any>()

    private var rateService: VpnDialog? = null

    /**
     * Sent as text with DefaultRemitRequest. setTransitionModel sets it back to 0.
     */
    private var pageSize = 0

    private var errorMessage: String? = null

    private var responseArray: JSONArray? = null

    private var exchangeRate = ObservableField<Boolean>()

    private var domCurrencyText: String? = null

    private var domAmountText: String? = null

    private var referenceText: String? = null

    private var selectedDisplayMode = 0

    private var savedText: String? = null

    private var errorFlagged = false

    private var openDialog: Dialog? = null

    private var resultList: ArrayList<Any>? = null

    /**
     * Whether loyalty points are used, set by the domesticChecked listener resetForm installs.
     * Rate requests send it. The pricing methods then show the fee minus the loyalty amount
     * available, in place of the fee text the model carries.
     */
    private var loyaltyPointsAvailable = false

    private var cachedAmountText: String? = null

    private var pendingFlag = false

    private var transactionHistory: TransactionHistoryModel? = null

    private var amountChanged = false

    private var pricingChosen = false

    private var isAmountLocked = false

    private var updateFlag = false

    /**
     * Source-of-income picker. Each showSourceOfFundDialog call replaces it, onSourceClick shows
     * it, and its selection writes sourceIncomeText and sourceOfIncome.
     */
    private var sourcePicker: ListPickerDialog? = null

    private var infoDialog: LoadingDialog? = null

    private var stateFlag = false

    private var sourceOfIncome: SourceIncomeModel? = null

    private var statusMessage: String? = null

    private var dashboardView: DashboardView? = null

    private var sourceIncomeText = ObservableField<String>()

    private var purposeField = ObservableField<String>()

    private var headerField = ObservableField<Any?>()

    private var infoField = ObservableField<Any?>()

    private var labelField = ObservableField<Any?>()

    private var beneficiaryNameText = ObservableField<String>()

    private var loyaltyPointsText = ObservableField<Any>()

    private var emailField = ObservableField<String>()

    private var cityField = ObservableField<String>()

    private var noteField = ObservableField<Any?>()

    private var remarkField = ObservableField<Any?>()

    private var commission = ObservableField<String>()

    private var rateField = ObservableField<Any?>()

    private var giftChecked = ObservableField<Boolean>()

    private var errorField = ObservableField<Boolean>()

    private var loadingField = ObservableField<Boolean>()

    private var cashChecked = ObservableField<Boolean>()

    private var dialogVisible = ObservableField<Boolean>()

    private var domesticChecked = ObservableField<CompoundButton.OnCheckedChangeListener>()

    private var secondaryChecked = ObservableField<Any?>()

    private var bestRateApplied = false

    private var sourceList: List<Any>? = null

    private var promoField = ObservableField<Any?>()

    private var couponCodeField = ObservableField<Boolean>()

    private var footerField = ObservableField<Any?>()

    private var initialized = false

    private val titleField = ObservableField<Any?>()

    private var statusField = ObservableField<Any?>()

    private var messageField = ObservableField<Any?>()

    private var progressField = ObservableField<Any?>()

    private lateinit var errorHandler: ErrorHandler

    private var optionList: ArrayList<Any>? = null

    /**
     * Currently chosen pricing model. onDynamicPriceSelected sets it, and resetSelection nulls it
     * after each new send amount. Most pricing, ordering and submission code reads it with !!, so
     * those paths need a price chosen since the last reset.
     */
    private var dynamicPricing: DynamicPricingModel? = null

    private var serviceCode: String? = null

    /**
     * When true, updatePricing flags the row at selectedPricingRow; when false, the row at
     * fromLimit. The loyalty and priority toggles set it before repricing, and resetForm clears
     * it.
     */
    private var accepted = false

    private var domesticXRate: String? = null

    private var deliveryDuration: String? = null

    private var foreignAmountText: String? = null

    private var customerChoiceMode = 0

    private var retryCount = 0

    private var rowDestinationCountry: String? = null

    private var displayMode = 0

    private var couponCode: String? = null

    private var amountInput: String? = null

    private var bankCode: String? = null

    private var branchCode: String? = null

    private var confirmedFlag = false

    private var noteText: String? = null

    private var rateLocked = false

    private var retryPending = false

    private var timerExpired = false

    private var timerRunning = false

    /**
     * Set to -1, then to 0 later in the second init and again by resetSelection, and overwritten
     * from a pending order's srlId by loadRemitDetails. When no source model is chosen, its text
     * is sent as the source-of-income id, for example "0".
     */
    private var selectedIndex: Int? = null

    private var foreignAmountSet = false

    private var discountText: ObservableField<Any?>

    private var otherChargesText: ObservableField<Any?>

    private var netAmountField: ObservableField<Any?>

    private var animationRes: ObservableField<Any?>

    private var pricingVisible: ObservableField<Any?>

    private var commissionField: ObservableField<Any?>

    private var remarksField: ObservableField<Any?>

    private var sourceOfFundField: ObservableField<Any?>

    private var beneficiaryNameField: ObservableField<Any?>

    private var beneficiaryBankField: ObservableField<Any?>

    private var discount: ObservableField<Any?>

    private var totalFeesVisible: ObservableField<Any?>

    private var promoCodeField: ObservableField<Any?>

    /**
     * Row position, counted from 1, that updatePricing flags when accepted is false. It starts at
     * 0, which matches no row.
     */
    private var fromLimit = 0

    private var toLimit = 0

    private var loyaltyMessageField: ObservableField<Any?>

    private var rateMessageField: ObservableField<Any?>

    private var timerText: ObservableField<Any?>

    private var offerText: ObservableField<Any?>

    private var pricingLoaded = false

    private var pricingRows: ObservableField<Any?>

    /**
     * Pricing models the rate rows are built from, in display order. Every rate request and
     * resetForm clear it.
     */
    private val destinationList: ArrayList<DynamicPricingModel>

    /**
     * Position of the chosen rate row, counted from 1. onDynamicPriceSelected sets it, and
     * resetForm sets -1, which matches no row.
     */
    private var selectedPricingRow = 0

    private val selectedOfferField: ObservableField<Any?>

    private val selectedBankField: ObservableField<Any?>

    private var offerShown = false

    private var itemCount = 0

    private var selectionText: String? = null

    private var dynamicPricingJsonArray: JSONArray? = null

    /**
     * Dialog used for rate-changed notices. onTimeOver and onDynamicPriceSelected open one only
     * while this is null, and each dismiss path nulls it again, so at most one such notice is open
     * at a time.
     */
    private var progressDialog: LoadingDialog? = null

    private var timerPricing: DynamicPricingModel? = null

    private var canSearch: Boolean = false

    private var sourceCountry: String? = null

    private var transactionType: String? = null

    private var flexAmountSelected: Boolean = false

    private var isDuplicate: Boolean = false

    private var inProgress: Boolean = false

    private var isLoading: Boolean = false

    private var deliveryModeData: ArrayList<*>? = null

    private var rateFetched: Boolean = false

    private var serviceSelected: Boolean = false

    private var purposeSelected: Boolean = false

    private var selectedTransaction: TransactionHistoryModel? = null

    private var pinRequired: Boolean = false

    private var otpRequired: Boolean = false

    private var hasGoods: Boolean = false

    private var timerStarted: Boolean = false

    private var errorDialog: LoadingDialog? = null

    private var retrying: Boolean = false

    private var selectedPurpose: PurposeOfTransactionModel? = null

    private var navigator: DashboardNavigator? = null

    private var amountField: ObservableField<Any?>? = null

    private var sourceAmountField: ObservableField<Any?>? = null

    private var destinationAmountField: ObservableField<Any?>? = null

    private var blWords: String = ""

    private var exchangeRateField: ObservableField<Any?>? = null

    private var feeField: ObservableField<Any?>? = null

    private var totalAmountField: ObservableField<Any?>? = null

    private var minLimitField: ObservableField<Any?>? = null

    private var maxLimitField: ObservableField<Any?>? = null

    private var deliveryTimeField: ObservableField<Any?>? = null

    private var serviceNameField: ObservableField<Any?>? = null

    private var sourceIncomeField: ObservableField<Any?>? = null

    private var couponField: ObservableField<Any?>? = null

    private var cardVisibleField: ObservableField<Any?>? = null

    private var discountField: ObservableField<Any?>? = null

    private var bonusField: ObservableField<Any?>? = null

    private var countryField: ObservableField<Any?>? = null

    private var currencyField: ObservableField<Any?>? = null

    private var beneficiaryField: ObservableField<Any?>? = null

    private var flexMode: Boolean = false

    private var errorMessageField: ObservableField<Any?>? = null

    private var feeArray: ArrayList<*>? = null

    private var rateMargin: String? = null

    private var vpnDialog: VpnDialog? = null

    private var countryChanged: Boolean = false

    private var popupShown: Boolean = false

    private var hostActivity: Activity? = null

    private var amxTxnRefNumber: String? = null

    val isSubmitted: Boolean
        get() = canSearch

    private var loadingDialog: LoadingDialog? = null

    private var accountLockDialog: Dialog? = null

    /**
     * Purpose sent with the remittance. loadPurposes defaults it to the first parsed purpose, or
     * to the one whose id equals pendingMessage. submitRemittance replaces it with the purpose the
     * customer picked, when there is one.
     */
    private var purposeOfTransactionModel: PurposeOfTransactionModel? = null

    /**
     * Alias of sourceOfIncome under the name submitRemittance reads.
     */
    private var sourceIncomeModel: SourceIncomeModel?
        get() = sourceOfIncome
        set(value) {
            sourceOfIncome = value
        }

    /**
     * Additional data parsed from the last successful remit reply. The first-time path of
     * submitRemittance opens the next screen only while this is non-null, and otherwise shows a
     * please-wait message.
     */
    private var additionalAmeicDataList: ArrayList<Parcelable>? = null

    /**
     * False until setReadyState(true) runs, and no method sets it back. While it is false,
     * submitRemittance takes the first-time path. Once it is true, submitRemittance sends a
     * RemitRequestTask.
     */
    private var requiresRemitRequest = false

    /**
     * Bonus checkbox state from onBonusChanged. submitRemittance copies it onto the pricing model
     * as the fc bonus flag, but only when bonusApplicable holds true.
     */
    private var bonusSelected = false

    /**
     * Passed to the next screen under the beneficaryMasterSeqId bundle key.
     */
    var beneficiaryMasterSeqId: String? = null

    /**
     * Purpose code, set from purposeInfo.code in submitRemittance and sent as srlId.
     */
    var srlId: String? = null

    /**
     * Source-of-income id sent when no source model is chosen. A null value reaches the intent as
     * the text "null".
     */
    var sourceOfIncomeId: Int? = null

    /**
     * Public alias of dynamicPricing. submitRemittance sets its bonus flag and sends it as
     * exchangeRateResponse.
     */
    var dynamicPricingModel: DynamicPricingModel?
        get() = dynamicPricing
        set(value) {
            dynamicPricing = value
        }

    var domesticCurrencyName: String? = null

    var foreignCurrencyName: String? = null

    var isDom = false

    var placeOrderId = 0

    var isBeneDeductSelected = false

    var isBeneDeductBucketAvailable = false

    var flexFields: JSONObject? = null

    var dynamicPricingModelJsonArray: JSONArray? = null

    var beneDetails: ObservableField<String>

    var localAmount: ObservableField<String>

    var foreignAmount: ObservableField<String>

    var forCurrencyQuote: ObservableField<String>

    var youPay: ObservableField<String>

    var youPayCurrency: ObservableField<String>

    var receive: ObservableField<String>

    var receiveCurrency: ObservableField<String>

    var sourceSelected: ObservableField<String>

    var transactionFee: ObservableField<String>

    var bonusApplicable: ObservableField<Boolean>

    var loyaltyChecked: ObservableField<Boolean>

    var newBeneLimitTitle: ObservableField<String>

    val newBeneLimitMessage: ObservableField<String>

    private val remitRequestInput: ObservableField<String>

    private var jsonArray: JSONArray? = null

    /**
     * Set by onDynamicPriceSelected when the chosen model offers a better rate. Cleared when the
     * customer takes or declines it.
     */
    var betterRateAvailable = false

    /**
     * True when the chosen model carried an error message whose IMPS dialog was held back because
     * a better rate was on offer. onRetainOriginalRateSelected then shows that dialog and clears
     * the flag.
     */
    private var pricingErrorPending: Boolean = false

    private var hasChanged = false

    private var recipientChanged: Boolean = false

    private var flexEnabled = false

    private var amountText: String? = null

    var amountLabel = ObservableField<String>()
        private set

    private var bonusEnabled = ObservableField<Boolean>()

    var amount = ObservableField<String>()
        private set

    var sourceCurrency = ObservableField<String>()
        private set

    var calculatedAmount = ObservableField<String>()
        private set

    private var paymentType = ObservableField<String>()

    private var bankDetailsText = ObservableField<Boolean>()

    var serviceProvider = ObservableField<String>()
        private set

    var domesticAmount = ObservableField<String>()
        private set

    var calculatedRate = ObservableField<String?>()
        private set

    private var listIndex: Int = 0

    var name = ObservableField<String>()
        private set

    private var rateLabel = ObservableField<String>()

    private var extraItems = ArrayList<Any?>()

    private var customerChoice: String? = null

    private var pricingIndex: Int = 0

    private var nextButtonText = ObservableField<String>()

    private var bucketState = ObservableField<Boolean>()

    private var calculatedRateVisibility = ObservableField<Boolean>()

    var isFeeEnabled = false
        private set

    var isSourceAmountChanged = false
        private set

    /**
     * Dialog the flex amount callbacks dismiss and onSubmitClick submits through. The first init
     * creates it, and both flex callbacks skip their success work while it is null.
     */
    private var confirmDialog: LoadingDialog? = null

    private var pendingItemList: ArrayList<*>? = null

    private var billerCode: String? = null

    /**
     * Purposes parsed by the last loadPurposes call and offered by onPurposeClick.
     * callPlaceOrderApi empties it before each order.
     */
    private var loadedPurposes: ArrayList<PurposeOfTransactionModel>? = null

    private var allPurposes: ArrayList<PurposeOfTransactionModel>? = null

    /**
     * Set true by the IMPS dialog's confirm listener, and false by its dismiss listener, by
     * resetForm and by a new price choice. isPricingAvailable lets a model that carries an error
     * message through only while it is true.
     */
    private var isCouponApplied:Boolean=false

    private var feeWaived: Boolean = false

    private var priorityChecked: Boolean = false

    private var beneficiarySelected:Boolean=false;

    private lateinit var beneDetailsField: ObservableField<String>

    private lateinit var forAmountField: ObservableField<String>

    private lateinit var tradeCheckEnabled: ObservableField<Boolean>

    /**
     * Upper bound validateFields checks the domestic amount against. The first init seeds it with
     * an empty string and the third init replaces it with maxDomAmountLimit, so validateFields
     * needs all three init blocks to have run.
     */
    private lateinit var sendLimit: String

    /**
     * Holds the country id of the beneficiary picked in the list. The first init seeds it empty.
     */
    private lateinit var amountHint: String

    private lateinit var accountField: ObservableField<String>

    private lateinit var bankRebateApplied: ObservableField<Any>

    private lateinit var detailVisible: ObservableField<Boolean>

    private var currencyId: String? = null

    private val couponActive: ObservableField<Boolean> = ObservableField()

    private var dto: Dto? = null

    private var beneAccountId: String? = null

    private var somethingChanged = false

    private var countDownTimer: ListPickerDialog? = null

    private lateinit var disp_bank_rebate: ObservableField<String>

    private lateinit var lblBankComm: ObservableField<String>

    private lateinit var lblTaxAmount: ObservableField<String>

    private lateinit var lblBonusDetail: ObservableField<String>

    private lateinit var lblAmountWithBonus: ObservableField<String>

    private val couponItems = ArrayList<Any>()

    private val couponCodeInput = ObservableField<String>()

    private lateinit var calculator: ErrorHandler

    private var additionalAmountsList: ArrayList<Any>? = null

    private var selectRouteList: ArrayList<Any>? = null

    private var routeOptions: ArrayList<Any>? = null

    private lateinit var errorInstance: ErrorHandler

    /**
     * When true, the next rate request opens a loading dialog and clears the flag. The loyalty and
     * priority toggles set it, and loadRemitDetails clears it.
     */
    private var firstLoad: Boolean = false

    private lateinit var balance: ObservableField<String>

    private lateinit var accountText: ObservableField<String>

    private lateinit var domXRateDisplay: ObservableField<String>

    private lateinit var addressField: ObservableField<String>

    private lateinit var debitChecked: ObservableField<Boolean>

    private lateinit var bonusApplied: ObservableField<Boolean>

    private lateinit var bonusEnabledVisibility: ObservableField<Boolean>

    private lateinit var bonusDetailText: ObservableField<String>

    private val selectedItems = ArrayList<Any>()

    private lateinit var bucketLabel: ObservableField<Boolean>

    /**
     * Coupon applied through the coupon list. Rate requests send its code and submitRemittance
     * passes it on. The send Go action clears it when a new amount drops an applied coupon.
     */
    private lateinit var selectedCoupon: ObservableField<CouponCodeListModel>

    private var selectedSourceIncome: SourceIncomeModel? = null

    private var purposeOfTransaction: PurposeOfTransactionModel? = null

    var serviceJson: JSONObject? = null

    private var selectedPosition = 0

    /**
     * Coupon restored from preferences by loadSavedCoupon. callPlaceOrderApi sends its code.
     */
    private var couponCodeModel = ObservableField<CouponCodeListModel>()

    /**
     * Loyalty checkbox value. The first init seeds it false because callPlaceOrderApi, and
     * submitRemittance through loyaltyChecked, read it with !!.
     */
    private var isLoyaltySelected = ObservableField<Boolean>()

    private var roundoffVisible = ObservableField(false)

    private var bonusWarning = ObservableField(false)

    private val cachedList = ArrayList<Any>()

    private val selectionList = ArrayList<Any>()

    /**
     * The beneficiary's remittance defaults as loadRemitDetails names them
     */
    private var remitModel: DefaultRemitModel?
        get() = defaultRemit
        set(value) {
            defaultRemit = value
        }
    private var sourceIncomeLabel: ObservableField<String>
        @JvmName("sourceIncomeLabelField")
        get() = sourceIncomeText
        set(value) {
            sourceIncomeText = value
        }
    /**
     * Alias of beneDetailsField that loadRemitDetails writes the beneficiary summary into.
     * validateFields requires it to be non-empty.
     */
    private var beneficiaryDetailsText: ObservableField<String>
        get() = beneDetailsField
        set(value) {
            beneDetailsField = value
        }
    private var language: String? = null
    private var bpiPayoutAgent = false
    private var payoutCountryName: String? = null
    private var storedSelection: String? = null
    private var dashboardActivity: Activity? = null
    private lateinit var amountDataSource: AmountDataSource
    private var timeSlots = ArrayList<Any>()
    private var availableDates = ArrayList<Any>()
    private var selectedDates = ArrayList<Any>()
    private val transferFee = ObservableField<Boolean>()
    private val remitDetailsVisible = ObservableField<Boolean>()
    private val attachVisible = ObservableField<String>()
    private val flexAmountVisibility = ObservableField<String>()
    private val expandVisible = ObservableField<Boolean>()
    private val bonusSectionVisibility = ObservableField<Boolean>()
    private val maxLimit = ObservableField<String>()
    private val forCurrency = ObservableField<String>()
    private val domesticCurrency = ObservableField<String>()
    private val headerTitle = ObservableField<String>()
    private val userPreferences = ArrayList<Any>()
    private val dataList = ArrayList<Any>()
    private val rateList = ArrayList<Any>()
    private val sourceIncomeList = ArrayList<Any>()
    /**
     * Passed to FlexActivity when a remit reply asks for flex fields.
     */
    private var totalRateBucket = 0
    /**
     * Read as text on a refreshing details load. A positive value refills forCurrency and may
     * start a recalculation.
     */
    private var pendingAmount: Any? = null
    private var shouldRecalculate = false
    /**
     * Chooses where successful submissions go: navigateToRemitFlow or FlexActivity while true,
     * AdditionalRemmitanceActivity while false.
     */
    private var paymentLocked = false
    private var isDomestic = false
    private var beneIdValue: String? = null
    private var flexDefaultValue: Any? = null
    private var indicatorPossibleValues: Any? = null
    /**
     * Last send amount the watcher accepted. A keystroke that gives the same text schedules no
     * refresh. The over-limit path stores an empty string, so the next valid amount counts as new.
     */
    private var lastSendAmount = ""
    private var lastDomesticAmount = ""
    private var amountReset = false
    /**
     * Set through setProgrammaticChange while text is written from code. Both watchers then record
     * the value but schedule no refresh.
     */
    private var programmaticChange = false
    /**
     * One-shot flag: while it is true, the send watcher skips one refresh and clears it. The
     * domestic flag below works the same way for the domestic watcher.
     */
    private var sendAmountSuppressed = false
    private var domesticAmountSuppressed = false
    /**
     * One-shot flag that the domestic Go action and the domestic debounce consume in place of
     * repricing. calculateProgress(true) clears it after a successful remittance.
     */
    private var requestInProgress = false
    /**
     * Source-of-income id taken from a pending place order. When it is non-zero, a failed source
     * fetch still reloads the remit details.
     */
    private var pendingCount = 0

    init {
        // What the methods read before anything else sets it: the error screen, the dialogs
        // and the fields left unset where they are declared.
        calculator = ErrorHandler(activity)
        // errorScreenCallback receives this screen's retry code. Code 0 clears the beneficiary and
        // starts loading again.
        calculator.errorScreen.setOnErrorScreenCallback(this)
        // calculator, errorHandler, errorInstance and remitCalculator all point at one
        // ErrorHandler, so showState, dismiss and onFinished act on the same screen whichever name
        // is used.
        errorHandler = calculator
        errorInstance = calculator
        remitCalculator = calculator
        confirmDialog = LoadingDialog(activity)
        alertDialog = LoadingDialog(activity)
        allPurposes = ArrayList()
        bankChecked.set(false)
        isLoyaltySelected.set(false)
        cachedSearchList = ArrayList<Any>()
        updateForBonusAmount = ObservableField<Any?>()
        discountText = ObservableField()
        otherChargesText = ObservableField()
        netAmountField = ObservableField()
        animationRes = ObservableField()
        pricingVisible = ObservableField()
        commissionField = ObservableField()
        remarksField = ObservableField()
        sourceOfFundField = ObservableField()
        beneficiaryNameField = ObservableField()
        beneficiaryBankField = ObservableField()
        discount = ObservableField()
        totalFeesVisible = ObservableField()
        promoCodeField = ObservableField()
        loyaltyMessageField = ObservableField()
        rateMessageField = ObservableField()
        timerText = ObservableField()
        offerText = ObservableField()
        pricingRows = ObservableField()
        destinationList = ArrayList()
        selectedOfferField = ObservableField()
        selectedBankField = ObservableField()
        forCurrencyQuote = ObservableField()
        youPay = ObservableField()
        youPayCurrency = ObservableField()
        receive = ObservableField()
        receiveCurrency = ObservableField()
        // submitRemittance reads bonusApplicable with !! when it builds the bundle, so this starts
        // at false and not null.
        bonusApplicable = ObservableField(false)
        newBeneLimitTitle = ObservableField()
        newBeneLimitMessage = ObservableField()
        remitRequestInput = ObservableField()
        beneDetailsField = ObservableField()
        forAmountField = ObservableField()
        tradeCheckEnabled = ObservableField()
        sendLimit = ""
        amountHint = ""
        accountField = ObservableField()
        bankRebateApplied = ObservableField()
        detailVisible = ObservableField()
        disp_bank_rebate = ObservableField()
        lblBankComm = ObservableField()
        lblTaxAmount = ObservableField()
        lblBonusDetail = ObservableField()
        lblAmountWithBonus = ObservableField()
        balance = ObservableField()
        accountText = ObservableField()
        domXRateDisplay = ObservableField()
        addressField = ObservableField()
        debitChecked = ObservableField(false)
        bonusApplied = ObservableField(false)
        bonusEnabledVisibility = ObservableField(false)
        bonusDetailText = ObservableField()
        bucketLabel = ObservableField(false)
        selectedCoupon = ObservableField()
        // Submission reads the page's fields under names of its own
        beneDetails = beneDetailsField
        localAmount = domesticAmountField
        foreignAmount = foreignAmountField
        sourceSelected = sourceIncomeText
        transactionFee = transactionFeeField
        loyaltyChecked = isLoyaltySelected
    }


    /**
     * Seeds the remaining observables, builds the coupon adapter, creates the amount listeners and
     * styles the terms text. The amount and terms listeners reach fields through the getter
     * aliases near the end of the class, such as getAmountInvalid for showError.
     */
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
        // Both amount fields start visible. The OMAN check further down hides the domestic one.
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
        // -1 marks that no rate, package or offer is chosen yet.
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
        // Picking a coupon in the list calls applyCoupon. It reprices with the coupon, keeps the
        // purpose, and prices the same side the last request used.
        couponAdapter.set(CouponCodeListAdapter(activity) { couponCode: CouponCodeListModel -> applyCoupon(couponCode) })
        // couponList is still empty here, so the adapter starts with no items. The unchecked cast
        // holds because the list's element type is erased at runtime.
        couponAdapter.get()?.submitList(couponList as List<CouponCodeListModel>)
        // The no-argument Handler binds to the Looper of the thread that builds this controller,
        // so the debounced refreshes run on that thread.
        handler = Handler()

        screenHelper = ScreenHelper(activity)
        // These three flags are read once here; later changes in SessionManager do not reach this
        // controller.
        featureEnabled = SessionManager.getInstance(activity).isFeatureEnabled()
        settingEnabled = SessionManager.getInstance(activity).isSettingEnabled()
        optionEnabled = SessionManager.getInstance(activity).isOptionEnabled()

        this.sendMoneyPage = sendMoneyPage
        amountDataSource = AmountDataSource(activity)
        dashboardActivity = dashboardCallback
        showBanner.set(false)
        if (SessionManager.getInstance(activity) != null) {
            // isBpiPayoutAgent is read with !!, so the session must hold a value. Non-BPI agents
            // get the timer shown with duration 120, and BPI agents get it hidden with 0.
            // bpiPayoutAgent is the same flag in both branches and later sets showBpiDetails.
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

        // The VAT fee label applies only when app_country is OMAN, ignoring case, and VAT is on. A
        // session percentage of "5" gives the label followed by " 5% )". With no percentage, the
        // literal 5 is used. All other cases use the plain fee label.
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
        showBpiDetails.set(bpiPayoutAgent)
        convertedAmountDisplay.set("-")
        totalAmountDisplay.set("-")
        showTotal.set(false)
        giftPackageLabel.set(activity.resources.getString(R.string.lable_gift_package_details))
        progressDialog = LoadingDialog(activity)
        nextButtonLabel.set(activity.resources.getString(R.string.btn_next))
        // Runs sendMoneyPage.refresh() before the amount listeners, the coupon restore and the
        // terms text further down are set.
        setupViews()
        timeSlots = ArrayList()
        availableDates = ArrayList()
        selectedDates = ArrayList()
        selectedIndex = 0
        storedSelection = SessionManager.getInstance(activity).getStoredSelection()
        // Registers this controller as the amount interface of AmountDataSource's callback holder.
        amountDataSource.callbackHolder.setAmountInterface(this)
        val userProfile: UserProfile? = SessionManager.getInstance(activity).getUserProfile()
        if (userProfile != null) {
            if (userProfile.getConfig() != null) {
                // A configured profile limit replaces the "20000" default before the error text
                // below and the third init read it.
                if (userProfile.getConfig().getMaxDomAmountLimit() != null) {
                    maxDomAmountLimit = userProfile.getConfig().getMaxDomAmountLimit()
                }
            }
        }
        if (activity.getString(R.string.app_country).equals(
                "OMAN",
                true
            )
        ) {
            // With the OMAN app_country, the domestic amount field is hidden.
            showDomesticField.set(false)
        }
        // With the default limit, this joins the error text, " 20000 " and the currency text.
        domesticLimitError.set(
            activity.getString(R.string.error_dom_cur) + " " + maxDomAmountLimit + " " + activity.getString(R.string.dom_cur)
        )
        // The three option switches go through companion functions. The first reprices via
        // onPriorityChanged, the second switches the shown amount with or without bonus via
        // onBonusChanged, and the third only records a fee waiver.
        primaryOptionListener.set(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked -> onPrimaryOptionChecked(this@RemitDashboardController, compoundButton, isChecked) })
        secondaryOptionListener.set(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked -> onSecondaryOptionChecked(this@RemitDashboardController, compoundButton, isChecked) })
        tertiaryOptionListener.set(CompoundButton.OnCheckedChangeListener { compoundButton, isChecked -> onTertiaryOptionChecked(this@RemitDashboardController, compoundButton, isChecked) })
        sourceOfFundLabel.set(activity.getString(R.string.label_source_of_fund))
        // A non-empty stored code becomes couponCodeModel, which callPlaceOrderApi sends. Rate
        // requests read selectedCoupon instead.
        if (AppPreferences.getInstance().getStoredCode().length > 0) {
            loadSavedCoupon()
        }
        // Go on the send field checks and reprices at once, with no debounce. Empty or
        // non-positive text marks the amount invalid. Text above the limit clears the breakdown
        // and raises the limit error. Otherwise the option lists are cleared, the chosen model is
        // dropped, and a domestic-side rate is requested.
        sendAmountEditorListener.set(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                // Only the IME "Go" action is handled
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false
                }
                AppUtils.hideKeyboard(this@RemitDashboardController.getActivity())
                if (TextUtils.isEmpty(textView!!.text.toString()) || textView.text.toString().toDouble() <= 0.0) {
                    getAmountInvalid().set(true)
                    getDomesticAmount().set("")
                    getConvertedAmountText().set("-")
                    getTotalAmountText().set("-")
                    getAmountReady().set(false)
                } else {
                    // With a limit of "20000", 20000 passes and 20000.01 takes this branch.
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
                        // currentFocus is read with !!, so some view must hold focus when the
                        // limit is exceeded. Only focus on the domestic field clears the domestic
                        // text.
                        val focusedViewId = getActivity().currentFocus!!.id
                        if (focusedViewId == R.id.edtDomestic) {
                            getDomesticAmount().set("")
                        }
                        getConvertedAmountText().set("-")
                        getTotalAmountText().set("-")
                        getAmountReady().set(false)
                    } else {
                        getLimitExceeded().set(false)
                        setSendAmount(textView.text.toString())
                        getSendAmount().set(textView.text.toString())
                        getRateOptions().clear()
                        getPackageOptions().clear()
                        getPricingOptions().clear()
                        setRefreshRequired(true)
                        setAmountEditing(true)
                        resetSelection()
                        // An applied coupon is dropped and AMOUNT_CHANGE is sent, which keeps the
                        // chosen purpose. Without a coupon, MIN_TIME is sent, and
                        // requestExchangeRate also clears the purpose.
                        if (getCouponApplied().get() == true) {
                            getCouponVisible().set(false)
                            getCouponApplied().set(false)
                            getSelectedCoupon().set(null)
                            proceedWithTimer(this@RemitDashboardController, isSendAmountEntry(), "AMOUNT_CHANGE")
                        } else {
                            proceedWithTimer(this@RemitDashboardController, true, "MIN_TIME")
                        }
                    }
                }
                // Returning true consumes the Go action. Other IME actions return false at the
                // top.
                return true
            }
        })
        sendAmountWatcher.set(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                setAmountEditing(true)
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // The invalid flag resets on each keystroke, and only the checks below raise it
                // again.
                getAmountInvalid().set(false)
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
                            // Only a value different from lastSendAmount schedules a refresh.
                            // Re-entering the same value shows the details section when the
                            // domestic text is non-empty, and hides it otherwise.
                            if (!getLastSendAmount().equals(
                                    charSequence.toString(),
                                    ignoreCase = false
                                )
                            ) {
                                if (!TextUtils.isEmpty(charSequence.toString())) {
                                    setSendAmount(charSequence.toString())
                                    getSendAmount().set(charSequence.toString())
                                    if (!isProgrammaticChange()) {
                                        if (!isSendAmountSuppressed()) {
                                            val handler = getHandler()
                                            // Debounce: each accepted change cancels whatever is
                                            // pending on the shared handler and posts a new
                                            // refresh 3000 ms later. Typing 1, 10 and 100 within
                                            // three seconds leads to a single refresh, 3000 ms
                                            // after the last keystroke.
                                            handler!!.removeCallbacksAndMessages(null)
                                            handler.postDelayed({ refreshAfterSendAmountChange(this@RemitDashboardController) }, 3000)
                                        } else {
                                            // A suppressed change still records the amount but
                                            // skips one refresh, and then the flag clears.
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
                            // Above the limit, the breakdown is cleared, lastSendAmount is emptied
                            // so the next valid amount counts as new, and the limit error shows.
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
                        // Empty text: amountReset, if it is set, is consumed once and keeps the
                        // domestic text from being cleared.
                        getAmountInvalid().set(true)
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

            // Runs on the handler 3000 ms after the last accepted keystroke. It requests a
            // domestic-side rate with MIN_TIME, which also clears the chosen purpose.
            private fun refreshAfterSendAmountChange(controller: RemitDashboardController) {
                controller.getRateOptions().clear()
                controller.getPackageOptions().clear()
                controller.getPricingOptions().clear()
                controller.setRefreshRequired(true)
                proceedWithTimer(controller, true, "MIN_TIME")
                controller.setAmountEditing(false)
            }
        })
        // Go on the domestic field. A positive amount proceeds only when it equals
        // lastDomesticAmount, the value the domestic watcher records while typing. It then
        // reprices the foreign side, unless a request is flagged as in progress, in which case
        // that flag is consumed.
        domesticAmountEditorListener.set(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                keyEvent: KeyEvent?
            ): Boolean {
                // Only the IME "Go" action is handled
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideKeyboard(
                        getActivity()
                    )
                    if (!TextUtils.isEmpty(textView!!.text.toString())) {
                        if (textView.text.toString().toDouble() > 0.0) {
                            if (getLastDomesticAmount().equals(
                                    textView.text.toString(),
                                    ignoreCase = false
                                )
                            ) {
                                setDomesticAmount(textView.text.toString())
                                getDomesticAmount().set(textView.text.toString())
                                setDomesticAmountPending(false)

                                // isRateAvailable returns beneficiarySelected, so nothing is
                                // requested before a beneficiary is chosen.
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
                                            // false makes requestExchangeRate put
                                            // foreignAmountField's value in the request.
                                            proceedWithTimer(this@RemitDashboardController, false, "AMOUNT_CHANGE")
                                        } else {
                                            proceedWithTimer(this@RemitDashboardController, false, "MIN_TIME")
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Empty text clears the send text unless the limit error shows or a
                        // beneficiary is selected. showLimitError is seeded false, so the !!
                        // holds.
                        if (!getLimitExceeded().get()!! && !isSelectionEnabled(this@RemitDashboardController)) {
                            getSendAmount().set("")
                        }
                        getConvertedAmountText().set("-")
                        getTotalAmountText().set("-")
                        getAmountReady().set(false)
                        getAmountInvalid().set(true)
                    }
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
                                // Zero, or text equal to lastDomesticAmount, changes nothing. A
                                // new positive value is recorded and a refresh is debounced on the
                                // shared handler.
                                if (charSequence.toString().toDouble() > 0.0 && !getLastDomesticAmount().equals(
                                        charSequence.toString(),
                                        ignoreCase = false
                                    )
                                ) {
                                    setDomesticAmount(charSequence.toString())
                                    getDomesticAmount().set(charSequence.toString())
                                    if (!isProgrammaticChange()) {
                                        if (!isDomesticAmountSuppressed()) {
                                            val handler = getHandler()
                                            handler!!.removeCallbacksAndMessages(null)
                                            // Same 3000 ms debounce as the send watcher, on the
                                            // same handler, so it also cancels a pending send
                                            // refresh.
                                            handler.postDelayed({ refreshAfterDomesticAmountChange(this@RemitDashboardController) }, 3000)
                                        } else {
                                            setDomesticAmountSuppressed(false)
                                        }
                                    }
                                }
                            }
                        } else {
                            // Clearing the domestic field clears the send text too, unless the
                            // limit error shows or a beneficiary is selected. It also blanks the
                            // converted and total texts and marks the amount invalid.
                            if (!getLimitExceeded().get()!! && !isSelectionEnabled(this@RemitDashboardController)) {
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

            // Debounced refresh for the domestic field. It cancels anything still queued and
            // consumes a requestInProgress flag if one is set. Otherwise it clears the option
            // lists and prices the foreign side with MIN_TIME, which also clears the purpose.
            private fun refreshAfterDomesticAmountChange(controller: RemitDashboardController) {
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

        try {
            // A null language, or one that matches none of the branches below, takes the final
            // else and its range.
            val changeTCActivity = SpannableString(activity.getString(R.string.terms_message))
            language = SessionManager.getInstance(activity).getLanguage()
            // The clickable range of the terms text depends on the app language
            if (language != null && language != null && language!!.equals(
                    AppLanguage.English.language
                )
            ) {
                // Each click clears the shared event list, logs one TERMS_CLICKED event with the
                // user id, and opens the terms screen.
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Draws the link without an underline.
                        ds.isUnderlineText = false
                    }
                }
                // setSpan throws when a range runs past the end of the text. The catch at the end
                // of this try then swallows it, and termsMessage stays unset.
                clickableSpan.let { changeTCActivity.setSpan(it, 30, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Arabic.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 19, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Hindi.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 23, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Bengali.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 25, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Malayalam.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 45, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Gujarati.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 25, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Telugu.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 29, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Marathi.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 23, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (language != null && language != null && language!!.equals(
                    AppLanguage.Sinhala.language
                )
            ) {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 25, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                changeTCActivity.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        getDataList(this@RemitDashboardController).clear()
                        EventModel("TERMS_CLICKED", SessionManager.getInstance(getActivity()).getUserId() + " : " + true)
                            .let { getDataList(this@RemitDashboardController).add(it) }
                        AnalyticsManager.getInstance().logEvent(
                            AnalyticsManager.TERMS_EVENT,
                            getDataList(this@RemitDashboardController)
                        )
                        AppNavigator.openTermsAndConditions(getActivity(), null)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                    }
                }, 30, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            termsMessage.set(changeTCActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // getDataList returns this same visitEvents list, so the VISITED and TERMS_CLICKED events
        // share it, and each clear removes the other's entry.
        visitEvents.clear()
        EventModel("VISITED", SessionManager.getInstance(activity).getUserId() + ": " + true)
            .let { visitEvents.add(it) }
        AnalyticsManager.getInstance()
            .logEvent(AnalyticsManager.VISIT_EVENT, visitEvents)

        // Picking a beneficiary in the list runs onBeneficiarySelected, which records the choice
        // and starts the source-of-income and remit-details loads.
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

    init {
        // The most a customer may send, as validateFields reads it
        sendLimit = maxDomAmountLimit
    }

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
     * Records the coupon and reprices with COUPON_APPLY. The chosen purpose is kept, the service
     * receives MIN_TIME, and the priced side is the one the last request used.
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
        AppNavigator.openHelp(activity, null)
    }

    fun getGoodsDescription(): ObservableField<String> {
        return goodsDescription
    }

    fun getDealField(): ObservableField<Any> {
        return dealField
    }

    /**
     * Applies a beneficiary update that carries a new amount. The registered callback shows the go
     * hint once on success and then unregisters itself. A non-zero id with a domestic amount loads
     * that beneficiary's remit details and reports a rate change. Any other input resets the form
     * and refreshes the page.
     */
    fun applyRateChange(
        betterRate: Int,
        domCurrency: String,
        showDone: Boolean,
        showMsg: Boolean,
        currencyCode: String?
    ) {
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
        if (showMsg) {
            val message =
                String.format(activity.resources.getString(R.string.err_bene_update_msg), currencyCode)

            AppUtils.showAlertDialog(
                activity, activity.resources.getString(R.string.label_alert), message, activity.resources.getString(R.string.btn_ok), null, AlertOkListener())
        }
        // Example: betterRate 0, or an empty domCurrency, takes the reset branch, which still
        // stores "0" as beneId after resetForm has emptied it.
        if (betterRate != 0 && !TextUtils.isEmpty(domCurrency)) {
            isAgreed = true
            hasWarning = true
            beneId = betterRate.toString()
            domesticAmountField.set(domCurrency)
            // ObservableField notifies only when its value changes. Setting the opposite value
            // first makes observers fire even when buttonLabel already holds the target, and the
            // final value is true exactly when showDone is set.
            if (showDone) {
                buttonLabel.set(false)
                buttonLabel.set(true)
            } else {
                buttonLabel.set(true)
                buttonLabel.set(false)
            }
            // The same double set, ending true, so enabledField observers always fire.
            enabledField.set(false)
            enabledField.set(true)
            loadRemitDetails(betterRate.toString(), false)
            val message =
                activity.getString(R.string.error_exchange_rate_changed)
            AppUtils.showMessage(activity, message)
        } else {
            // resetForm runs before the flags below because it overwrites isAgreed from the
            // profile and empties beneId.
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
     * Foreign-side counterpart of applyRateChange. With a non-zero id and a foreign amount, it
     * loads the remit details as a refresh. Any other input leaves everything unchanged.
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
            // isRefresh true makes the details reply reuse pendingAmount and may schedule the
            // recalculation.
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

    fun getLoadingField(): ObservableField<Boolean> {
        return loadingField
    }

    fun getCouponApplied(): ObservableField<Boolean> {
        return couponApplied
    }

    /**
     * With a beneficiary selected, submits through the confirm dialog, but only once detailsJson
     * is set. Otherwise sends a JSON request named by beneId, with extraParams as payload, or an
     * empty object when extraParams is null.
     */
    fun onSubmitClick(view: View) {
        clicked = true
        if (beneficiarySelected) {
            if (detailsJson != null) {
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
            if (extraParams != null) {
                submitJsonRequest(beneId, extraParams!!, extraParams, true)
            } else {
                submitJsonRequest(beneId, JSONObject(), extraParams, true)
            }
        }
    }

    /**
     * Sends a page-visited tracking event carrying pageName and, when the profile has one,
     * customerId as an Int. A non-numeric id throws into the catch, and then no event is sent.
     */
    fun logScreenEvent(screenEvent: String) {
        try {
            val attributes = HashMap<String, Any>()
            val extras = HashMap<String, Any>()
            attributes["pageName"] = screenEvent
            if (SessionManager.getInstance(activity).getUserProfile() != null) {
                val profile: UserProfile = SessionManager.getInstance(activity).getUserProfile()!!
                if (profile.customerId != null) {
                    attributes["customerId"] = profile.customerId.toInt()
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
     * Acts only without an applied coupon. An open list closes. Otherwise the coupons are fetched,
     * and fetchCoupons opens the list when any arrive. A list state still holding null counts as
     * closed.
     */
    fun onToggleClick(view: View) {
        couponErrorVisible.set(false)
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
     * Toggles the list state. Expanded with at least two rows, it wraps only the first two into
     * pricingAdapter and, unless pricingMode is 1 or 2, refreshes the page and the adapter. With
     * fewer rows, or when collapsed, it wraps the whole list. updatePricing writes pricingRows
     * instead of pricingAdapter.
     */
    fun onExpandClick(view: View?) {
        expandedState.set(!expandedState.get()!!)
        if (expandedState.get()!!) {
            val list = ArrayList<Any>()
            if (currencyList.size >= 2) {
                list.add(currencyList[0])
                list.add(currencyList[1])
                pricingAdapter.set(ItemListWrapper(list))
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

    /**
     * A required, non-empty goods description fetches the pricing breakup instead of proceeding.
     * An empty one shows a note and stops. When no description is required, the transaction
     * proceeds directly.
     */
    fun onGoodsSubmit(view: View) {
        // The goods description is only checked for the omn base URL
        if ("https://app-omn.example".contains("omn") && goodsDescriptionRequired.get() == true) {
            // goodsDescription starts as an empty string, so the !! holds.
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

    /**
     * Opens the payout-country info of the chosen provider. Once serviceProviderDto is non-null,
     * its price DTO and partner data are read with !! and must be present. The dialog sits in a
     * Ref.ObjectRef so the dismiss lambda can reach it.
     */
    fun onServiceInfoClick(view: View) {
        if (dynamicPricing != null) {
            if (dynamicPricing!!.serviceProviderDto != null) {
                if (dynamicPricing!!.serviceProviderDto!!.serviceProviderPriceDTO!!.serviceProviderPartnerDataInfo!!.payOutCountryInfo != null) {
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
        return couponActive.get() == true
    }

    /**
     * Shows productDescription in a coupon-info dialog, dismissed through the same Ref holder
     * pattern. Nothing happens while the description is null.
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

    fun getCommissionField(): ObservableField<Any?> {
        return commissionField
    }

    fun getCouponListVisible(): ObservableField<Boolean> {
        return couponListVisible
    }

    /**
     * Drops the coupon and reprices with COUPON_REMOVE, which keeps the purpose and sends MIN_TIME
     * to the service.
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

    fun getDetailVisible(): ObservableField<Boolean> {
        return detailVisible
    }

    fun setHistoryList(historyList: List<Any>) {
        this.historyList = historyList
    }

    fun getBankChargeField(): ObservableField<Any> {
        return bankChargeField
    }

    fun getTransactionFeeField(): ObservableField<String> {
        return transactionFeeField
    }

    fun getExpandedState(): ObservableField<Boolean> {
        return expandedState
    }

    /**
     * Both branches put pendingList, the source-of-income items that setRates stores, into the
     * purpose picker when it is non-empty. With an empty query, itemList must also be non-empty
     * first.
     */
    fun onRefreshClick(view: View) {
        if (!TextUtils.isEmpty(searchQuery.get())) {
            // With a search query, pendingList and purposePicker must both be non-null, or the !!
            // throws.
            if (pendingList!!.size > 0) {
                purposePicker!!.setItems(pendingList!!)
            }
        } else {
            if (itemList != null) {
                if (itemList!!.size > 0) {
                    if (pendingList!!.size > 0) {
                        purposePicker!!.setItems(pendingList!!)
                    }
                }
            }
        }
    }

    /**
     * Prepares the form for a beneficiary or a destination. resetForm runs first because it nulls
     * currencyCode and destinationCountry and empties the ids set below. A transition supplies ids
     * and a domestic amount and marks the beneficiary selected. Otherwise both the currency and
     * the country must be given. The source-of-income load then chains into the remit details.
     */
    fun setTransitionModel(
        transition: TransitionModel?,
        currencyCode: String?,
        destinationCountry: String?
    ) {
        resetForm()
        pageSize = 0
        if (transition != null) {
            if (!TextUtils.isEmpty(transition.beneId)) {
                beneId = transition.beneId
            }
            if (!TextUtils.isEmpty(transition.getmTransactionId())) {
                beneficiaryId = transition.getmTransactionId()
            }
            if (!TextUtils.isEmpty(transition.getmDomCurrency())) {
                betterRateFlag = true
                sourceAmountText = transition.getmDomCurrency()
                domesticAmountField.set(transition.getmDomCurrency())
            }

            // Any transition marks the beneficiary selected, even one with empty ids, and rate
            // requests then go ahead.
            beneficiarySelected = true
        }
        else if(currencyCode!= null && destinationCountry!= null) {
            this.currencyCode = currencyCode
            this.destinationCountry = destinationCountry
        }
        loadSourceOfIncome()
        resetState()
    }

    /**
     * Returns beneficiaryText, which loadRemitDetails fills with the relationship sequence id.
     */
    fun getLastError(): String? {
        return beneficiaryText
    }

    fun getCouponListField(): ObservableField<Any> {
        return couponListField
    }

    fun getBetterRateSet(): Boolean {
        return betterRateSet
    }

    fun setBetterRateApplied(betterRateApplied: Boolean) {
        this.betterRateApplied = betterRateApplied
    }

    /**
     * forAmountWithCurrency holds the formatted foreign amount followed by the currency quote name, set when a
     * matching quote is shown.
     */
    fun getForAmountWithCurrency(): ObservableField<String> {
        return forAmountWithCurrency
    }

    fun getAutoDisplay(): ObservableField<Any> {
        return autoDisplay
    }

    fun setFeeEnabled(feeEnabled: Boolean) {
        this.feeEnabled = feeEnabled
    }

    /**
     * Shows a chosen pricing model. With isDestinationFocused false it writes the domestic amount,
     * otherwise the foreign amount, formatted with the currency's decimal count when that is above
     * 0. The breakdown fills only if the other field equals the breakup's amount. Its discount and
     * charge part reads dynamicPricing, so callers set that to this model first, as
     * onDynamicPriceSelected does.
     */
    fun applyPricingModel(isDestinationFocused: Boolean, mDynamicPricingModel: DynamicPricingModel) {
        inProgress = true
        calculator.reset()
        ratePanelVisible.set(false)
        bonusRowVisibility.set(false)
        // The slide-in animation plays only on the first price shown after bankChecked was
        // cleared.
        if (!bankChecked.get()!!) {
            val slideUp = AnimationUtils.loadAnimation(
                activity, R.anim.slide_in_up
            )
            cardAnimation.set(slideUp)
            bankChecked.set(true)
        }
        // CAN_NOT_AVAIL turns the loyalty commission row off. Any other state, or none, turns it
        // on.
        if (mDynamicPricingModel.loyalityPointState != null && mDynamicPricingModel.loyalityPointState.equals("CAN_NOT_AVAIL")) {
            commissionField.set(false)
        } else {
            this.commissionField.set(true)
        }
        if (!isDestinationFocused) {
            this.isAmountValid = true
            this.sourceAmountText = mDynamicPricingModel.exRateBreakup.domAmount.toString()
            if (this.defaultRemit != null) {
                if (this.defaultRemit!!.domCurrencyModel != null) {
                    // With decimalNumber 3 and domAmount 10.5, formatDecimal receives 3 and 10.5.
                    // With decimalNumber 0, the Double's own text, for example "10.5", is used.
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
        // Example: focused on the destination, domestic "50.0" and domAmount 50.0 compare equal.
        // An empty domestic field counts as unequal.
        if (isDestinationFocused) {
            equalAmounts = if (TextUtils.isEmpty(domesticAmountField.get())) {
                false
            } else {
                domesticAmountField.get()!!.toDouble() == mDynamicPricingModel.exRateBreakup.domAmount
            }
        } else {
            equalAmounts = if (TextUtils.isEmpty(foreignAmountField.get())) {
                false
            } else {
                foreignAmountField.get()!!.toDouble() == mDynamicPricingModel.exRateBreakup.forAmount
            }
        }
        if (equalAmounts) {
            ratePanelVisible.set(true)
            bonusRowVisibility.set(true)
            animationRes.set(R.anim.layout_animation_fall_down)
            betterRateFlag = false
            netAmountText = AppUtils.formatAmount(mDynamicPricingModel.exRateBreakup.netAmount.toString().toDouble())
            val netAmountStr = AppUtils.formatAmount(mDynamicPricingModel.exRateBreakup.netAmount.toString().toDouble())
            // The equal branch reads defaultRemit and its currency models with !!, so a remit
            // details reply must have arrived.
            balance.set(netAmountStr + " " + this.defaultRemit!!.domCurrencyModel.quoteName)
            charges.set(this.defaultRemit!!.domCurrencyModel.quoteName.toString())
            val forAmountStr = AppUtils.formatAmount(
                mDynamicPricingModel.exRateBreakup.forAmount
            )
            forAmountWithCurrency
                .set(forAmountStr + " " + this.defaultRemit!!.forCurrencyModel.quoteName)
            val bonusNoteText = "(You can choose if you want bonus to be applied to the amount beneficiary is going to receive in " + this.defaultRemit!!.forCurrencyModel.quoteName + ")"
            bonusNote.set(bonusNoteText)
            forCurrencyName.set(this.defaultRemit!!.forCurrencyModel.quoteName.toString())
            addressField.set(mDynamicPricingModel.exRateBreakup.forXRate.toString())
            domXRateDisplay.set(
                AppUtils.formatDecimal(
                    2, mDynamicPricingModel.exRateBreakup.domXRate.toString().toDouble()
                )
            )
            this.bonusApplied.set(true)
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
            // With loyalty in use, the fee shown is txnFee minus the loyalty amount available. For
            // example, 2.5 and 1.0 give 1.5, with "+" in front.
            if (this.loyaltyPointsAvailable) {
                val loyaltyFee = mDynamicPricingModel.txnFee - mDynamicPricingModel.loyalityAmountAvailableForTxn
                transactionFeeField.set("+" + AppUtils.formatDecimal(3, loyaltyFee)
                )
            } else {
                this.transactionFeeField.set("+" + mDynamicPricingModel.txnFeeStr)
            }
            // Discount order: a non-zero discount is shown. Otherwise a promotion error message is
            // shown and the row hidden. Otherwise any discount text or coupon discount shows the
            // row. Otherwise the row is hidden.
            if (this.dynamicPricing!!.promotionDiscount != 0.00) {
                discountText.set("-" + this.dynamicPricing!!.promotionDiscountStr)
                amountErrorField.set(true)
            } else if (this.dynamicPricing!!.promotionErrorMessage != null) {
                amountErrorField.set(false)
                AppUtils.showMessage(activity, this.dynamicPricing!!.promotionErrorMessage)
            } else if (this.dynamicPricing!!.promotionDiscountStr != null || this.dynamicPricing!!.couponDiscount != null) {
                discountText.set("-" + this.dynamicPricing!!.promotionDiscountStr)
                amountErrorField.set(true)
            } else {
                amountErrorField.set(false)
            }
            // Non-zero other charges set buttonEnabled and the charge text. Neither is reset here
            // when the charges are zero.
            if (this.dynamicPricing!!.otherCharges != 0.00) {
                this.buttonEnabled.set(true)
                otherChargesText.set("+" + this.dynamicPricing!!.otherChargesStr)
            }
            if (dynamicPricing!!.totalNetTrnxFeesStr != null) {
                couponVisible.set(true)
                couponInfoText.set(dynamicPricing!!.totalNetTrnxFeesStr)
            }
            // The rebate row needs both a positive rebate and its text.
            if (this.dynamicPricing!!.bankRebateComm > 0.00) {
                if (this.dynamicPricing!!.bankRebateCommStr != null) {
                    bankRebateApplied.set(true)
                    bankNameText.set("-" + this.dynamicPricing!!.bankRebateCommStr)
                }
            }
            loyaltyPointsText.set(AppUtils.formatAmount(mDynamicPricingModel.totalLoyalityPoints))
        }

    }

    fun getForBonusAmountDisplay(): ObservableField<String> {
        return forBonusAmountDisplay
    }

    fun getForCurrencyName(): ObservableField<String> {
        return forCurrencyName
    }

    fun getPurposeField(): ObservableField<String> {
        return purposeField
    }

    fun setBeneId(beneId: String?) {
        this.beneId = beneId
    }

    /**
     * Offers the routing error of a pricing model with yes and no. Both listeners clear
     * alertDialog. The confirm listener sets isCouponApplied true and the dismiss listener sets it
     * false, and isPricingAvailable reads that flag.
     */
    fun showImpsDialog(selectedDynamicPricingModel: DynamicPricingModel) {
        println("IMPS dialog")
        if (alertDialog == null) {
            alertDialog = LoadingDialog(activity)
            alertDialog!!.showDialog(
                activity.resources.getString(R.string.label_alert),
                selectedDynamicPricingModel.errorMessage,
                activity.resources.getString(R.string.btn_yes),
                activity.resources.getString(R.string.btn_no),
                View.OnClickListener { view -> onDismissClick(this, view) },
                View.OnClickListener { view -> onConfirmClick(this, view) })
        }
    }

    fun getBucketLabel(): ObservableField<Boolean> {
        return bucketLabel
    }

    fun getAnimationRes(): ObservableField<Any?> {
        return animationRes
    }

    /**
     * Returns couponVisible. applyPricingModel sets it when total net fees text exists, and
     * updatePricing sets it for non-zero other charges.
     */
    fun getTotalNetFeesVisible(): ObservableField<Boolean> {
        return couponVisible
    }

    fun setTransactionReference(transactionReference: String?) {
        this.transactionReference = transactionReference
    }

    fun getBonusNoteText(): ObservableField<String> {
        return bonusNote
    }

    fun getBpiPackage(): BPIPackageModel? {
        return bpiPackage
    }

    fun getButtonLabel(): ObservableField<Boolean> {
        return buttonLabel
    }

    fun setBeneRelationSeqId(beneRelationSeqId: String?) {
        this.beneRelationSeqId = beneRelationSeqId
    }

    /**
     * Retry from the error screen. Only code 0 clears the beneficiary ids and the domestic amount,
     * reloads the sources of income and resets state; other codes are ignored.
     */
    override fun errorScreenCallback(errorCode: Int) {
        if (errorCode == 0) {
            beneId = ""
            beneficiaryText = ""
            beneficiaryId = ""
            domesticAmountField.set("")
            loadSourceOfIncome()
            resetState()
        }
    }

    fun getAmountEditable(): ObservableField<Any> {
        return amountEditable
    }

    fun isCouponApplied(): Boolean {
        return couponApplied.get() == true
    }

    fun setLastError(lastError: String?) {
        this.beneficiaryText = lastError
    }

    fun refreshSourceIncome(view: View) {
        // Runs only with a non-empty sourceIncomeText and a non-empty itemList. pendingList and
        // sourcePicker must then be non-null.
        if (!TextUtils.isEmpty(sourceIncomeText.get()) && itemList.size > 0) {
            // pendingList is refilled from itemList, which loadRemitDetails clears at every load,
            // and then handed to the source picker.
            if (pendingList!!.size > 0) pendingList!!.clear()
            for (model in itemList)
                pendingList!!.add(model)
            sourcePicker!!.updateList(pendingList!!)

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

    /**
     * Fetches sources of income. On a "200" reply with a list, the first source becomes the label
     * and the chosen source, the source picker is rebuilt, and then the beneficiary's remit
     * details load. Other replies show the server message or a generic one. On errors it shows a
     * connection state, a server state or a message, and still loads remit details when
     * amountInput is non-empty or pendingCount is non-zero.
     */
    private fun loadSourceOfIncome() {
        try {
            val apiRequest = ApiRequest()
            errorHandler.showState(ErrorHandler.STATE_LOADING)
            apiRequest.fetchSourceOfIncome(object : ApiCallbacks.ApiCallback {
                override fun onResponse(data: Any?, response: ApiResponse?) {
                    val sources = data as JSONArray?
                    if (sources != null && response != null && response.statusCode == "200") {
                        // setRates runs before the picker is rebuilt, so its setItems goes to the
                        // old picker. The new picker gets its items when onSourceClick opens it.
                        this@RemitDashboardController.setRates(
                            ListConverter.toList(
                                Gson().fromJson(
                                    sources.toString(),
                                    Array<SourceIncomeModel>::class.java,
                                ),
                            ),
                        )
                        if (this@RemitDashboardController.getSourceIncomeItems().size > 0) {
                            // The local name wins, and the formatted description is used when it
                            // is missing.
                            if ((this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel).get_local_name() != null) {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set((this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel).get_local_name())
                            } else {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set(AppUtils.Companion.formatText((this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel).description))
                            }
                            this@RemitDashboardController.sourceOfIncome = this@RemitDashboardController.getSourceIncomeItems().get(
                                0,
                            ) as SourceIncomeModel
                        }
                        this@RemitDashboardController.showSourceOfFundDialog()
                        // Remit details are reloaded for the beneficiary only after the source list
                        // is in place, and the calculator is cleared after that.
                        loadRemitDetails(beneId ?: "", false)
                        this@RemitDashboardController.getCalculator().clear()
                    } else if (response != null) {
                        if (TextUtils.isEmpty(response.message)) {
                            AppUtils.Companion.showMessage(
                                this@RemitDashboardController.getActivity(),
                                this@RemitDashboardController.getActivity().getString(
                                    R.string.error_general,
                                ),
                            )
                        } else {
                            AppUtils.Companion.showMessage(this@RemitDashboardController.getActivity(), response.message)
                        }
                    }
                }

                override fun onError(error: Any?) {
                    // The cast expects an ApiError here; any other type throws ClassCastException.
                    val apiError = error as ApiError
                    if (apiError.type == ErrorType.NO_CONNECTION_ERROR) {
                        this@RemitDashboardController.getCalculator().showState(ErrorHandler.STATE_NO_CONNECTION)
                    } else if (!TextUtils.isEmpty(apiError.message)) {
                        AppUtils.Companion.showMessage(this@RemitDashboardController.getActivity(), apiError.message)
                    } else {
                        this@RemitDashboardController.getCalculator().showState(ErrorHandler.STATE_SERVER_ERROR)
                    }
                    if (!TextUtils.isEmpty(this@RemitDashboardController.getAmountInput()) ||
                        this@RemitDashboardController.getPendingCount() != 0
                    ) {
                        loadRemitDetails(beneId ?: "", false)
                    }
                }
            })
        } catch (e: Exception) {
            // A failure while issuing the request only dismisses openDialog. No message or
            // state change is shown.
            openDialog?.dismiss()
        }
    }

    /**
     * Same success handling as loadSourceOfIncome, but it does not show the loading state first, does not
     * reload remit details and does not clear the calculator. Errors and non-200 responses are
     * ignored.
     */
    private fun refreshSourceOfIncome() {
        try {
            ApiRequest().fetchSourceOfIncome(object : ApiCallbacks.ApiCallback {
                override fun onResponse(data: Any?, response: ApiResponse?) {
                    val sources = data as JSONArray?
                    if (sources != null && response != null && response.statusCode == "200") {
                        this@RemitDashboardController.setRates(
                            ListConverter.toList(
                                Gson().fromJson(
                                    sources.toString(),
                                    Array<SourceIncomeModel>::class.java,
                                ),
                            ),
                        )
                        if (this@RemitDashboardController.getSourceIncomeItems().size > 0) {
                            if ((this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel).get_local_name() != null) {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set((this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel).get_local_name())
                            } else {
                                this@RemitDashboardController.getSourceIncomeLabel()
                                    .set(AppUtils.Companion.formatText((this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel).description))
                            }
                            this@RemitDashboardController.sourceOfIncome =
                                this@RemitDashboardController.getSourceIncomeItems().get(0) as SourceIncomeModel
                        }
                        this@RemitDashboardController.showSourceOfFundDialog()
                    }
                }

                override fun onError(error: Any?) {}
            })
        } catch (e: Exception) {
        }
    }

    // Returns the last model in the list that carries a service provider.
    private fun findLastProviderModel(arrayList: ArrayList<DynamicPricingModel>): DynamicPricingModel {
        var i = 0
        val size = arrayList.size - 1
        var pricingModel: DynamicPricingModel? = null
        if (size >= 0) {
            while (true) {
                val serviceProviderDto = arrayList[i].serviceProviderDto
                if (serviceProviderDto != null) {
                    pricingModel = arrayList[i]
                }
                if (i == size) break
                i++
            }
        }
        // Later matches overwrite earlier ones. For models A without a provider and B and C with
        // one, it returns C. An empty list, or one without any provider, makes the !! throw.
        return pricingModel!!
    }

    /**
     * Builds a new purpose picker without showing it; onPurposeClick shows it. Search is turned
     * off on the source picker, if one exists. The selection writes purposeOfTransaction and
     * purposeField, then checks the trade flag again.
     */
    private fun showPurposeOfTransactionDialog() {
        val purposePicker = ListPickerDialog(
            activity,
            activity.resources.getString(R.string.label_purpose_of_transaction),
            activity.resources.getString(R.string.btn_close),
        )
        this.purposePicker = purposePicker
        purposePicker.setCancelable(true)
        val sourcePicker = this.sourcePicker
        if (sourcePicker != null) {
            sourcePicker.setSearchEnabled(false)
        }
        this.purposePicker!!.setOnItemSelectedListener { eventDto, position, label ->
            this@RemitDashboardController.purposeOfTransaction = eventDto as PurposeOfTransactionModel
            // The local name comes first, with the formatted description as the alternative.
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
            AppUtils.Companion.hideKeyboard(this@RemitDashboardController.activity)
        }
    }

    /**
     * Each call replaces sourcePicker with a new picker, so any listener on the previous
     * instance is no longer referenced here.
     */
    private fun showSourceOfFundDialog() {
        val sourcePicker = ListPickerDialog(
            activity,
            activity.resources.getString(R.string.label_source_of_fund),
            activity.resources.getString(R.string.btn_close),
        )
        this.sourcePicker = sourcePicker
        sourcePicker.setCancelable(true)
        // Search stays off in the source picker.
        this.sourcePicker!!.setSearchEnabled(false)
        // The chosen source writes its label into sourceIncomeText, using the local name first and
        // the formatted description as the fallback.
        this.sourcePicker!!.setOnItemSelectedListener { eventDto, position, label ->
            this@RemitDashboardController.sourceOfIncome = eventDto as SourceIncomeModel
            if (this@RemitDashboardController.sourceOfIncome!!.get_local_name() != null) {
                this@RemitDashboardController.sourceIncomeText.set(this@RemitDashboardController.sourceOfIncome!!.get_local_name())
            } else {
                this@RemitDashboardController.sourceIncomeText.set(
                    AppUtils.Companion.formatText(
                        this@RemitDashboardController.sourceOfIncome!!.description,
                    ),
                )
            }
            AppUtils.Companion.hideKeyboard(this@RemitDashboardController.activity)
        }
    }

    /**
     * Clears the form back to its empty state before a new beneficiary or after a failed flex
     * step. The profile's agreed value is read with !!, so it must be present whenever a profile
     * exists.
     */
    private fun resetForm() {
        val sessionManager = SessionManager.Companion
        if (sessionManager.getProfile(activity) != null) {
            // Both branches assign the same value, so isAgreed takes the profile's flag as it is.
            isAgreed = if (sessionManager.getProfile(activity)!!.agreed!!) {
                sessionManager.getProfile(activity)!!.agreed!!
            } else {
                sessionManager.getProfile(activity)!!.agreed!!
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
        couponList!!.clear()
        giftChecked.set(false)
        sourceIncomeText.set("")
        purposeField.set("")
        foreignAmountField.set("")
        transactionFeeField.set("")
        beneId = ""
        beneficiaryText = ""
        beneficiaryId = ""
        beneficiaryNameText.set("")
        loyaltyPointsText.set("")
        emailField.set("")
        addressField.set("")
        cityField.set("")
        domXRateDisplay.set("")
        balance.set("")
        forAmountWithCurrency.set("")
        foreignAmountField.set("")
        domesticAmountField.set("")
        commission.set("")
        purposeField.set("")
        beneDetailsField.set("")
        defaultRemit = null
        dto = null
        exchangeRate.set(null)
        domCurrencyText = null
        domAmountText = null
        transactionHistory = null
        // -1 matches no row, since row positions start at 1.
        selectedPricingRow = -1
        accepted = false
        bestRateApplied = false
        pricingChosen = false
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
        selectedDisplayMode = 0
        loadingField.set(false)
        buttonLabel.set(false)
        purposeOfTransaction = null
        isCouponApplied = false
        // Installs a new loyalty toggle listener. It stores the choice and mirrors it into
        // buttonLabel for a selected beneficiary. When both amounts are filled, it reprices the
        // last side with a loading dialog, with the chosen row flagged.
        domesticChecked.set(
            CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
                this@RemitDashboardController.loyaltyPointsAvailable = isChecked
                if (this@RemitDashboardController.beneficiarySelected) {
                    this@RemitDashboardController.buttonLabel.set(isChecked)
                }
                if (!TextUtils.isEmpty(
                        this@RemitDashboardController.domesticAmountField.get(),
                    )
                ) {
                    if (!TextUtils.isEmpty(
                            this@RemitDashboardController.foreignAmountField.get(),
                        )
                    ) {
                        this@RemitDashboardController.firstLoad = true
                        this@RemitDashboardController.accepted = true
                        this@RemitDashboardController.requestExchangeRate(betterRateLocked, "MIN_TIME")
                    }
                }
            },
        )
        // Ends at false while still notifying observers, because the opposite value is set first.
        enabledField.set(true)
        enabledField.set(false)
        bankChecked.set(false)
    }

    /**
     * Closes the rate-changed notice and reprices the domestic side with MIN_TIME. progressDialog
     * is read with !! and then nulled, so a later notice can open.
     */
    private fun onTimerDialogClick(view: View) {
        progressDialog!!.dismiss()
        progressDialog = null
        requestExchangeRate(true, "MIN_TIME")
    }

    private fun onMinTimeRetryClick(view: View) {
        progressDialog!!.dismiss()
        progressDialog = null
        requestExchangeRate(true, "MIN_TIME")
    }

    /**
     * Dismiss helpers for dialogs held in a Ref.ObjectRef. The overloads near the end of the class
     * take the dialog itself.
     */
    private fun onDialogHelperDismiss(dialogHolder: Ref.ObjectRef<*>, view: View) {
        (dialogHolder.element as LoadingDialog).dismiss()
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
     * Redraws the breakdown and the rate rows for dynamicPricing. changedByForeign picks which
     * amount field is written from the breakup. The breakdown fills only when the other field
     * equals the breakup amount. The rows are rebuilt from destinationList even when
     * dynamicPricing is null.
     */
    fun updatePricing(changedByForeign: Boolean, force: Boolean) {
        if (dynamicPricing != null) {
            inProgress = true
            calculator.clear()
            pricingVisible.set(false)
            bonusRowVisibility.set(false)
            // The !! throws if bankChecked holds null, so it must be seeded
            // before the first call. The slide-in animation plays only once, because the flag is
            // set to true right after.
            if (!bankChecked.get()!!) {
                val animation: Animation = AnimationUtils.loadAnimation(
                    activity,
                    com.modernexchnage.omn.R.anim.slide_in_up
                )
                cardVisible.set(animation)
                bankChecked.set(true)
            }
            if (dynamicPricing!!.getLoyalityPointState() != null) {
                if (dynamicPricing!!.getLoyalityPointState() == "CAN_NOT_AVAIL") commissionField.set(
                    false
                ) else commissionField.set(true)
            } else {
                commissionField.set(true)
            }
            // A domestic-side change writes domesticAmountField, and a foreign-side change writes
            // foreignAmountField, each formatted by the currency's decimal count when it is above
            // 0.
            if (!changedByForeign) {
                hasGoods = true
                domAmountText = dynamicPricing!!.getExRateBreakup().getDomAmount().toString()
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
            // Example: changedByForeign true, domestic "50.0" and domAmount 50.0 give 1. An empty
            // field, or any difference, gives 0.
            needReset =
                if (changedByForeign) if (TextUtils.isEmpty(domesticAmountField.get())) 0 else if (domesticAmountField.get()!!
                        .toDouble() != dynamicPricing!!.getExRateBreakup().getDomAmount()
                ) 0 else 1 else if (TextUtils.isEmpty(foreignAmountField.get())) 0 else if (foreignAmountField.get()!!
                    .toDouble() != dynamicPricing!!.getExRateBreakup().getForAmount()
            ) 0 else 1
            if (needReset != 0) {
                pricingVisible.set(true)
                bonusRowVisibility.set(true)
                animationRes.set(com.modernexchnage.omn.R.anim.layout_animation_fall_down)
                amountChanged = false
                cachedAmountText = AppUtils.Companion.formatAmount(
                    dynamicPricing!!.getExRateBreakup().getNetAmount().toString()
                        .toDouble()
                )
                netAmountField.set(
                    AppUtils.Companion.formatAmount(
                        dynamicPricing!!.getExRateBreakup()
                            .getNetAmount().toString().toDouble()
                    ) + " " + defaultRemit!!.domCurrencyModel.getQuoteName()
                )
                charges.set(defaultRemit!!.domCurrencyModel.getQuoteName().toString())
                forAmountWithCurrency.set(
                    AppUtils.Companion.formatAmount(
                        dynamicPricing!!.getExRateBreakup().getForAmount()
                    ) + " " + defaultRemit!!.forCurrencyModel.getQuoteName()
                )
                // Here forCurrencyName gets the bonus note and beneCountryField gets the quote
                // name, while applyPricingModel writes these texts to bonusNote and
                // forCurrencyName.
                forCurrencyName.set(
                    "(You can choose if you want bonus to be applied to the amount beneficiary is going to receive in " + defaultRemit!!.forCurrencyModel
                        .getQuoteName() + ")"
                )
                beneCountryField.set(defaultRemit!!.forCurrencyModel.getQuoteName().toString())
                addressField.set(dynamicPricing!!.getExRateBreakup().getForXRate().toString())
                domXRateDisplay.set(
                    AppUtils.Companion.formatDecimal(
                        2,
                        dynamicPricing!!.getExRateBreakup().getDomXRate().toString().toDouble()
                    )
                )
                bonusApplied.set(true)
                if (dynamicPricing != null && dynamicPricing!!.getBonusAmountDetails() != null) {
                    // bonusAmountDisplay receives the isBonusApplicable value here;
                    // applyPricingModel stores the bonus label there instead.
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
                    val totalTxnFEE =
                        dynamicPricing!!.getTxnFee() - dynamicPricing!!.getLoyalityAmountAvailableForTxn()
                    transactionFeeField.set("+" + AppUtils.Companion.formatDecimal(3, totalTxnFEE))
                } else {
                    transactionFeeField.set("+" + dynamicPricing!!.getTxnFeeStr())
                }

                //discount
                if (dynamicPricing!!.getPromotionDiscount() != 0.0) {
                    discountText.set("-" + dynamicPricing!!.getPromotionDiscountStr())
                    discount.set(true)
                } else if (dynamicPricing!!.getPromotionErrorMessage() != null) {
                    discount.set(false)
                    AppUtils.Companion.showMessage(
                        activity,
                        dynamicPricing!!.getPromotionErrorMessage()
                    )
                } else if (dynamicPricing!!.getPromotionDiscountStr() == null && dynamicPricing!!.getCouponDiscount() == null) discount.set(
                    false
                ) else {
                    // Without a discount text, the numeric discount is shown.
                    if (dynamicPricing!!.getPromotionDiscountStr() == null) discountText.set("-" + dynamicPricing!!.getPromotionDiscount()) else discountText.set(
                        "-" + dynamicPricing!!.getPromotionDiscountStr()
                    )
                    discount.set(true)
                }

                //charges
                if (dynamicPricing!!.getOtherCharges() != 0.0) {
                    couponVisible.set(true)
                    otherChargesText.set("+" + dynamicPricing!!.getOtherChargesStr())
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
                loyaltyPointsText.set(AppUtils.Companion.formatAmount(totalLoyaltyPointsEarned))
            }
        }
        // Set even when dynamicPricing is null, unlike the breakdown above.
        bonusRowVisibility.set(true)
        if (destinationList != null) {
            currencyList.clear()
            animationRes.set(com.modernexchnage.omn.R.anim.layout_animation_fall_down)
            // Row positions start at 1 and advance once per model.
            var pos = 1
            for (data in destinationList) {
                // Positions are 1-based. At most one item gets the loading flag. When accepted, it
                // goes to the item at selectedPricingRow. Otherwise it goes to the item at fromLimit. A
                // value of 0 never matches, so no item is flagged.
                if (accepted) {
                    val isLoading = pos == selectedPricingRow
                    currencyList.add(
                        RateItemAdapter(
                            activity,
                            true,
                            pos,
                            isLoading,
                            this,
                            data,
                            rowDestinationCountry,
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
                                activity,
                                true,
                                pos,
                                true,
                                this,
                                data,
                                rowDestinationCountry,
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
                        currencyList.add(RateItemAdapter(
                            activity,
                            true,
                            pos,
                            false,
                            this,
                            data,
                            rowDestinationCountry,
                            couponCode,
                            changedByForeign,
                            this,
                            domesticXRate,
                            deliveryDuration,
                            customerChoiceMode,
                            displayMode,
                            retryCount,
                            feeEnabled
                        ))
                    }
                }
                pos++
            }
            // An empty destination list leaves pricingRows holding the previous wrapper rather
            // than clearing it.
            if (currencyList.size > 0) {
                // when expanded, only the first two items are shown
                if (expandedState.get() == true) {
                    val earlyList = ArrayList<Any>()
                    if (currencyList.size < 2) {
                        pricingRows.set(ItemListWrapper(currencyList))
                    } else {
                        earlyList.add(currencyList.get(0))
                        earlyList.add(currencyList.get(1))
                        pricingRows.set(ItemListWrapper(earlyList))
                    }
                } else {
                    pricingRows.set(ItemListWrapper(currencyList))
                }
            }
        }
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

    fun isOfferShown(): Boolean {
        return offerShown
    }

    fun setAmountInput(amountInput: String?) {
        this.amountInput = amountInput
    }

    // Shows the rate-changed dialog once when the timer runs out on the same offer
    override fun onTimeOver() {
        // Both dynamicPricing and timerPricing must be set before the timer fires. The
        // progressDialog null check stops a second alert from stacking on an open one.
        if (timerPricing!!.getServiceProviderDto() != null
            && dynamicPricing!!.getServiceProviderDto() != null
            && timerPricing!!.getServiceProviderDto().getOfferStartingDate() == dynamicPricing!!.getServiceProviderDto().getOfferStartingDate() && progressDialog == null) {
            progressDialog = LoadingDialog(activity)
            progressDialog!!.showAlert(activity.getString(R.string.label_info), activity.getString(
                R.string.exchange_rate_changed_error_msg),
                activity.getString(R.string.btn_ok),
                View.OnClickListener { _: View? ->
                    progressDialog!!.dismiss()
                    // Closing the notice nulls progressDialog and reprices the domestic side with
                    // MAX_TIME, which also clears the purpose.
                    progressDialog = null
                    proceedWithTimer(true, "MAX_TIME")
                })
        }
    }

    fun getAmountField(): ObservableField<Any?>? {
        return amountField
    }

    fun getCurrencyField(): ObservableField<Any?>? {
        return currencyField
    }

    /**
     * Writes hasGoods. The loading flag that isLoading reads is left untouched.
     */
    fun setLoading(loading: Boolean) {
        hasGoods = loading
    }

    fun getDestinationCountry(): String? {
        return destinationCountry
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    fun isFlexMode(): Boolean {
        return flexMode
    }

    fun setDestinationCountry(country: String?) {
        destinationCountry = country
    }

    /**
     * Final check before submitting. validateFields must pass. A usable price with the same
     * delivery duration submits at once when deliveryModeData is set. A changed duration asks the
     * customer first. A price with an unconfirmed error opens the IMPS dialog. dynamicPricing is
     * read with !!, so a price must be chosen.
     */
    fun proceedWithTransaction() {
        // A VPN blocks the flow, except on the Oman flavours
        if (AppUtils.isVpnActive(activity) && !"oman".equals("oman", false)
            && !"oman".equals("oman_qemos", false)) {
            vpnDialog?.show(activity.supportFragmentManager, "VPNBottomSheetDialog")
        } else if (validateFields()) {
            if (isPricingAvailable()) {
                if (deliveryDuration.equals(dynamicPricing!!.getTrnxRoutingPaths().getEstimatedDeliveryDetails().getDeliveryDuration(), false)) {
                    if (deliveryModeData != null) {
                        submitRemittance(true)
                    }
                } else {
                    // The prompt names the model's delivery duration. Cancelling reprices with
                    // MIN_TIME. Proceeding runs setReadyState, which switches submitRemittance to
                    // the request path.
                    val message = String.format(
                        activity.getString(R.string.remittance_proceed_msg),
                        dynamicPricing!!.getTrnxRoutingPaths().getEstimatedDeliveryDetails().getDeliveryDuration()
                    )
                    AppUtils.showFlashbarDialog(activity, activity.getString(R.string.label_alert), message,
                        activity.getString(R.string.btn_proceed),
                        activity.getString(R.string.btn_cancel),
                        object : FlashbarButtonClickListener {
                            override fun onNegativeBtnClicked() {
                                proceedWithTimer(true, "MIN_TIME")
                            }

                            override fun onPositiveBtnClicked() {
                                setReadyState(true)
                            }
                        })
                }
            } else {
                showImpsDialog(dynamicPricing!!)
            }
        }
    }

    fun getSourceCountry(): String? {
        return sourceCountry
    }

    fun getSourceAmountField(): ObservableField<Any?>? {
        return sourceAmountField
    }

    /**
     * Uses its own Handler, so the shared handler's removeCallbacksAndMessages never cancels it.
     * 5000 ms later it reprices the domestic side with MAX_TIME.
     */
    fun scheduleDelayedCheck() {
        Handler().postDelayed({ proceedWithTimer(true, "MAX_TIME") }, 5000L)
    }

    fun setSourceCountry(country: String?) {
        sourceCountry = country
    }

    fun getBeneficiaryField(): ObservableField<Any?>? {
        return beneficiaryField
    }

    fun getDestinationAmountField(): ObservableField<Any?>? {
        return destinationAmountField
    }

    fun setDynamicPricingJsonArray(array: JSONArray?) {
        dynamicPricingJsonArray = array
    }

    /**
     * Returns forAmountWithCurrency.
     */
    fun getBankField(): ObservableField<String>? {
        return forAmountWithCurrency
    }

    fun getMinLimitField(): ObservableField<Any?>? {
        return minLimitField
    }

    fun setBlWords(blWords: String) {
        this.blWords = blWords
    }

    fun getDynamicPricingJsonArray(): JSONArray? {
        return dynamicPricingJsonArray
    }

    fun getMaxLimit(): ObservableField<Any?>? {
        return maxLimitField
    }

    fun setValid(valid: Boolean) {
        isAmountValid = valid
    }

    fun getErrorMessageField(): ObservableField<Any?>? {
        return errorMessageField
    }

    fun setTransactionType(type: String?) {
        transactionType = type
    }

    fun getErrorHandler(): ErrorHandler? {
        return errorHandler
    }

    fun getCountryField(): ObservableField<Any?>? {
        return countryField
    }

    fun setCurrencyCode(code: String?) {
        currencyCode = code
    }

    fun getDeliveryTimeField(): ObservableField<Any?>? {
        return deliveryTimeField
    }

    fun getServiceNameField(): ObservableField<Any?>? {
        return serviceNameField
    }

    fun setFlexAmountSelected(selected: Boolean) {
        flexAmountSelected = selected
    }

    fun getBlWords(): String {
        return blWords
    }

    fun setDuplicate(duplicate: Boolean) {
        isDuplicate = duplicate
    }

    fun getTotalAmountField(): ObservableField<Any?>? {
        return totalAmountField
    }

    /**
     * Returns inProgress, which the pricing methods set to true.
     */
    fun showProgress(): Boolean {
        return inProgress
    }

    /**
     * Writes isLoading.
     */
    fun setRefreshing(refreshing: Boolean) {
        isLoading = refreshing
    }

    /**
     * Submits the chosen price. Until setReadyState has run, it logs the first-remit event and
     * opens the next screen from data a previous remit reply left. After that, it sends a
     * RemitRequestTask and routes on the reply: success navigates, flex-field requests parse meta,
     * a rate change reprices, and blacklisted customers get a dialog.
     */
    private fun submitRemittance(navigateOnSuccess: Boolean) {
        loadingDialog = LoadingDialog(activity)
        if (navigateOnSuccess) {
            loadingDialog!!.setMessage(activity.getString(R.string.label_loading))
        }
        // The purpose the customer picked replaces the default that loadPurposes set.
        purposeOfTransaction?.let { purposeOfTransactionModel = it }
        // Purpose ids: purposeInfo.id goes out as the additional bank rule field id, and
        // purposeInfo.code becomes srlId. purposeInfo itself must be non-null once a purpose model
        // exists.
        var additionalBankRuleFieldId: String? = null
        if (purposeOfTransactionModel != null) {
            if (purposeOfTransactionModel!!.purposeInfo != null) {
                additionalBankRuleFieldId = purposeOfTransactionModel!!.purposeInfo.id.toString()
            }
        }
        if (purposeOfTransactionModel != null) {
            if (purposeOfTransactionModel!!.purposeInfo.code.toString() != null) {
                srlId = purposeOfTransactionModel!!.purposeInfo.code.toString()
            }
        }
        if (!requiresRemitRequest) {
            val eventParams = HashMap<String, Any?>()
            val extraParams = HashMap<String, Any?>()
            if (SessionManager.getInstance(activity).userProfile != null) {
                val profile: UserProfile = SessionManager.getInstance(activity).userProfile!!
                if (profile.customerId != null) {
                    eventParams["customerId"] = profile.customerId.toInt()
                }
            }
            // beneId must parse as an Int. The empty string that resetForm leaves makes toInt
            // throw.
            eventParams["beneId"] = beneId!!.toInt()
            AnalyticsLogger.logEvent(activity, eventParams, extraParams, AnalyticsEvent.EVENT_REMIT_NEW_FIRST.name)
            if (additionalAmeicDataList != null) {
                val intent = Intent(activity, AdditionalRemmitanceActivity::class.java)
                // The fc bonus flag is bonusSelected only when bonusApplicable holds true, and
                // false otherwise. dynamicPricingModel is read with !!, so it must be set.
                if (bonusApplicable.get() != null) {
                    if (bonusApplicable.get()!!) {
                        dynamicPricingModel!!.setFcBonusApplied(bonusSelected)
                    } else {
                        dynamicPricingModel!!.setFcBonusApplied(false)
                    }
                } else {
                    dynamicPricingModel!!.setFcBonusApplied(false)
                }
                val bundle = Bundle()
                bundle.putString("beneDetails", beneDetails.get())
                bundle.putString("beneAccountId", beneAccountId)
                bundle.putString("beneRelationseqId", beneRelationSeqId)
                bundle.putString("beneficaryMasterSeqId", beneficiaryMasterSeqId)
                bundle.putString("localAmount", localAmount.get())
                bundle.putString("foreignAmount", foreignAmount.get())
                bundle.putString("forCurrencyQuote", forCurrencyQuote.get())
                bundle.putString("youPay", youPay.get())
                bundle.putString("youPayCurrency", youPayCurrency.get())
                bundle.putString("recieve", receive.get())
                bundle.putString("recieveCurrency", receiveCurrency.get())
                bundle.putString("sourceSelected", sourceSelected.get())
                bundle.putString("purposeOfTransaction", purposeField.get())
                bundle.putString("transactionFee", transactionFee.get())
                bundle.putBoolean("isBonusApplicable", bonusApplicable.get()!!)
                try {
                    bundle.putParcelableArrayList("mListAdditionAmeicData", additionalAmeicDataList!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                bundle.putBoolean("isTransactionDone", true)
                intent.putExtra("screenDetailBundle", bundle)
                intent.putExtra("meta", "null")
                intent.putExtra("additionalBankRuleFiledId", additionalBankRuleFieldId)
                intent.putExtra("isLoyaltyChecked", loyaltyChecked.get()!!)
                intent.putExtra("beneId", beneId)
                if (selectedCoupon.get() != null) {
                    if (selectedCoupon.get()?.couponCode != null) {
                        intent.putExtra("couponCode", selectedCoupon.get()?.couponCode)
                    }
                }
                intent.putExtra("foreignCurrency", foreignAmount.get())
                intent.putExtra("domesticCurrency", localAmount.get())
                // Falls back to sourceOfIncomeId, and a null there becomes the text "null".
                val sourceOfIncome = if (sourceIncomeModel == null) {
                    sourceOfIncomeId.toString()
                } else {
                    sourceIncomeModel!!.sourceofIncomeId.toString()
                }
                intent.putExtra("sourceofIncomeId", sourceOfIncome)
                intent.putExtra("srlId", srlId)
                intent.putExtra("exchangeRateResponse", dynamicPricingModel)
                intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                intent.putExtra("foreignCurrencyName", foreignCurrencyName)
                intent.putExtra("servicePackage", bpiPackage)
                intent.putExtra("isDom", isDom)
                intent.putExtra("placeOrderId", placeOrderId)
                intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                // toString on a null JSONObject or JSONArray reference gives "null", which the
                // next screen receives when none were set.
                intent.putExtra("flexFields", flexFields.toString())
                intent.putExtra("dynamicPricingModelJsonArray", dynamicPricingModelJsonArray.toString())
                try {
                    loadingDialog!!.hide()
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Shown when no previous remit reply has left additional data.
                AppUtils.showMessage(activity, "Please wait data is loading")
            }
        } else {
            val eventParams = HashMap<String, Any?>()
            val extraParams = HashMap<String, Any?>()
            if (SessionManager.getInstance(activity).userProfile != null) {
                val profile: UserProfile = SessionManager.getInstance(activity).userProfile!!
                if (profile.customerId != null) {
                    eventParams["customerId"] = profile.customerId.toInt()
                }
            }
            eventParams["beneId"] = beneId!!.toInt()
            eventParams["sof"] = sourceSelected.get()
            eventParams["pot"] = purposeField.get()
            // The request-path event adds the chosen source and purpose labels as sof and pot.
            AnalyticsLogger.logEvent(activity, eventParams, extraParams, AnalyticsEvent.EVENT_REMIT.name)
            if (bonusApplicable.get() != null) {
                if (bonusApplicable.get()!!) {
                    dynamicPricingModel!!.setFcBonusApplied(bonusSelected)
                } else {
                    dynamicPricingModel!!.setFcBonusApplied(false)
                }
            } else {
                dynamicPricingModel!!.setFcBonusApplied(false)
            }
            val sourceOfIncome = if (sourceIncomeModel == null) {
                sourceOfIncomeId.toString()
            } else {
                sourceIncomeModel!!.sourceofIncomeId.toString()
            }
            val couponCode = if (selectedCoupon.get() != null) {
                if (selectedCoupon.get()?.couponCode != null) {
                    selectedCoupon.get()?.couponCode.toString()
                } else {
                    ""
                }
            } else {
                ""
            }
            RemitRequestTask(
                additionalBankRuleFieldId, loyaltyChecked.get()!!, beneId, foreignAmount.get(), localAmount.get(),
                sourceOfIncome, srlId, dynamicPricingModel, placeOrderId, isDom, bpiPackage, flexFields, activity,
                dynamicPricingModelJsonArray, couponCode, remitRequestInput.get()
            ).execute(loadingDialog, activity, object : ApiCallbacks.ResponseCallback<JSONObject?, ApiError?> {

                override fun onError(error: ApiError?) {
                    loadingDialog!!.hide()
                    AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                }

                override fun onResponse(json: JSONObject?, response: ApiResponse?) {
                    if (response != null) {
                        // Blacklist replies, matched on message or key, skip all other handling
                        // and only show the dialog at the end.
                        if (!response.getmMessage().equals("BLACK_LISTED_CUSTOMER")
                            && !response.getmMessageKey().equals("BLACK_LISTED_CUSTOMER")
                            && !response.getmMessage().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                            && !response.getmMessageKey().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                        ) {
                            if (response.status.equals("SUCCESS")) {
                                loadingDialog!!.hide()
                                // calculateProgress(true) clears requestInProgress. The reply's
                                // additional data is kept for the next screen and for a later
                                // first-time submit.
                                calculateProgress(true)
                                additionalAmeicDataList = additionalDataOf(json)
                                if (navigateOnSuccess) {
                                    if (isPaymentLocked()) {
                                        val bundle = Bundle()
                                        bundle.putString("fromActivity", "REMITTANCE")
                                        AppNavigator.navigateToRemitFlow(activity, bundle)
                                    } else {
                                        val intent = Intent(activity, AdditionalRemmitanceActivity::class.java)
                                        val bundle = Bundle()
                                        bundle.putString("beneDetails", beneDetails.get())
                                        bundle.putString("beneAccountId", beneAccountId)
                                        bundle.putString("beneRelationseqId", beneRelationSeqId)
                                        bundle.putString("beneficaryMasterSeqId", beneficiaryMasterSeqId)
                                        bundle.putString("localAmount", localAmount.get())
                                        bundle.putString("foreignAmount", foreignAmount.get())
                                        bundle.putString("forCurrencyQuote", forCurrencyQuote.get())
                                        bundle.putString("youPay", youPay.get())
                                        bundle.putString("youPayCurrency", youPayCurrency.get())
                                        bundle.putString("recieve", receive.get())
                                        bundle.putString("recieveCurrency", receiveCurrency.get())
                                        bundle.putString("sourceSelected", sourceSelected.get())
                                        bundle.putString("purposeOfTransaction", purposeField.get())
                                        bundle.putString("transactionFee", transactionFee.get())
                                        bundle.putParcelableArrayList("mListAdditionAmeicData", additionalAmeicDataList!!)
                                        bundle.putBoolean("isTransactionDone", true)
                                        bundle.putBoolean("isBonusApplicable", bonusApplicable.get()!!)
                                        intent.putExtra("screenDetailBundle", bundle)
                                        intent.putExtra("meta", "null")
                                        intent.putExtra("additionalBankRuleFiledId", additionalBankRuleFieldId)
                                        intent.putExtra("isLoyaltyChecked", loyaltyChecked.get()!!)
                                        intent.putExtra("beneId", beneId)
                                        if (selectedCoupon.get() != null) {
                                            if (selectedCoupon.get()?.couponCode != null) {
                                                intent.putExtra("couponCode", selectedCoupon.get()?.couponCode)
                                            }
                                        }
                                        intent.putExtra("foreignCurrency", foreignAmount.get())
                                        intent.putExtra("domesticCurrency", localAmount.get())
                                        val selectedSourceOfIncome = if (sourceIncomeModel == null) {
                                            sourceOfIncomeId.toString()
                                        } else {
                                            sourceIncomeModel!!.sourceofIncomeId.toString()
                                        }
                                        intent.putExtra("sourceofIncomeId", selectedSourceOfIncome)
                                        intent.putExtra("srlId", srlId)
                                        intent.putExtra("exchangeRateResponse", dynamicPricingModel)
                                        intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                                        intent.putExtra("foreignCurrencyName", foreignCurrencyName)
                                        intent.putExtra("servicePackage", bpiPackage)
                                        intent.putExtra("isDom", isDom)
                                        intent.putExtra("placeOrderId", placeOrderId)
                                        intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                                        intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                                        intent.putExtra("flexFields", flexFields.toString())
                                        intent.putExtra("dynamicPricingModelJsonArray", dynamicPricingModelJsonArray.toString())
                                        try {
                                            activity.startActivity(intent)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else {
                                // Not a rate change: a flex-field request that carries meta parses
                                // the fields and may open the flex screen. Any other failure only
                                // hides the loading dialog here.
                                val message = response.getmMessage()
                                val exchangeRateChanged = ErrorType.EXCHANGE_RATE_CHANGED
                                if (!message.equals(exchangeRateChanged.name) && !response.getmMessageKey().equals(exchangeRateChanged.name)) {
                                    val messageKey = response.getmMessageKey()
                                    val flexFieldRequired = ErrorType.ADDTIONAL_FLEX_FIELD_REQUIRED
                                    if (!messageKey.equals(flexFieldRequired.name) && !response.getmMessage().equals(flexFieldRequired.name)) {
                                        loadingDialog!!.hide()
                                    } else if (response.meta != null) {
                                        loadingDialog!!.hide()
                                        val gson = Gson()
                                        val metaArray = response.meta
                                        val metaList = ArrayList<MetaModel>()
                                        if (metaArray != null && metaArray.length() > 0) {
                                            var fieldName: String? = null
                                            for (i in 0 until metaArray.length()) {
                                                val metaModel = gson.fromJson(metaArray.getJSONObject(i).toString(), MetaModel::class.java)
                                                AppUtils.printLog("TAG", metaModel.field.name + "/" + metaModel.field.type)
                                                // Each meta entry needs field.additionalValidations
                                                // and field.label, because getJSONObject and
                                                // getString throw JSONException on a missing key and
                                                // never return null.
                                                if (metaArray.getJSONObject(i) != null
                                                    && metaArray.getJSONObject(i).getJSONObject("field") != null
                                                    && metaArray.getJSONObject(i).getJSONObject("field").getJSONObject("additionalValidations") != null
                                                ) {
                                                    val validations = metaArray.getJSONObject(i).getJSONObject("field")
                                                        .getJSONObject("additionalValidations")
                                                    if (metaArray.getJSONObject(i).getJSONObject("field").getString("label") != null) {
                                                        // fieldName ends as the name of the last entry.
                                                        // Entries [X, INDIC1] end on INDIC1 and open
                                                        // nothing, while [INDIC1, X] end on X and navigate.
                                                        fieldName = metaArray.getJSONObject(i).getJSONObject("field").getString("name")
                                                    }
                                                    if (!metaArray.getJSONObject(i).getJSONObject("field").isNull("defaultValue")) {
                                                        // The defaultValue and, for INDIC1, the possible
                                                        // values are kept in fields for later use.
                                                        flexDefaultValue = metaArray.getJSONObject(i).getJSONObject("field")
                                                            .getString("defaultValue")
                                                    }
                                                    if (metaArray.getJSONObject(i) != null
                                                        && metaArray.getJSONObject(i).getJSONObject("field") != null
                                                        && !metaArray.getJSONObject(i).getJSONObject("field").isNull("possibleValues")
                                                        && fieldName.equals("INDIC1")
                                                    ) {
                                                        val possibleValues = metaArray.getJSONObject(i).getJSONObject("field")
                                                            .getJSONArray("possibleValues")
                                                        indicatorPossibleValues = possibleValues
                                                    }
                                                    if (validations != null) {
                                                        // Copy the additional validations into the parsed field
                                                        val iterator: Iterator<String> = validations.keys()
                                                        val validationMap = HashMap<String, String>()
                                                        while (iterator.hasNext()) {
                                                            val key = iterator.next()
                                                            validationMap[key] = validations.getString(key)
                                                        }
                                                        metaModel.field.setAdditionalValidations(validationMap)
                                                    }
                                                }
                                                metaList.add(metaModel)
                                            }
                                            if (!fieldName.equals("INDIC1") && navigateOnSuccess) {
                                                loadingDialog!!.hide()
                                                AppUtils.printLog("TAG", metaList.size.toString())
                                                val intent = if (isPaymentLocked()) {
                                                    Intent(activity, FlexActivity::class.java)
                                                } else {
                                                    Intent(activity, AdditionalRemmitanceActivity::class.java)
                                                }
                                                val bundle = Bundle()
                                                bundle.putString("beneDetails", beneDetails.get())
                                                bundle.putString("beneAccountId", beneAccountId)
                                                bundle.putString("beneRelationseqId", beneRelationSeqId)
                                                bundle.putString("beneficaryMasterSeqId", beneficiaryMasterSeqId)
                                                bundle.putString("localAmount", localAmount.get())
                                                bundle.putString("foreignAmount", foreignAmount.get())
                                                bundle.putString("forCurrencyQuote", forCurrencyQuote.get())
                                                bundle.putString("youPay", youPay.get())
                                                bundle.putString("youPayCurrency", youPayCurrency.get())
                                                bundle.putString("recieve", receive.get())
                                                bundle.putString("recieveCurrency", receiveCurrency.get())
                                                bundle.putString("sourceSelected", sourceSelected.get())
                                                bundle.putString("purposeOfTransaction", purposeField.get())
                                                bundle.putString("transactionFee", transactionFee.get())
                                                bundle.putBoolean("isBonusApplicable", bonusApplicable.get()!!)
                                                bundle.putParcelableArrayList("mListAdditionAmeicData", additionalAmeicDataList!!)
                                                intent.putExtra("screenDetailBundle", bundle)
                                                intent.putExtra("meta", "null")
                                                intent.putExtra("totalRateBucket", totalRateBucket)
                                                intent.putExtra("additionalBankRuleFiledId", additionalBankRuleFieldId)
                                                intent.putExtra("isLoyaltyChecked", loyaltyChecked.get()!!)
                                                intent.putExtra("beneId", beneId)
                                                if (selectedCoupon.get() != null) {
                                                    if (selectedCoupon.get()?.couponCode != null) {
                                                        intent.putExtra("couponCode", selectedCoupon.get()?.couponCode)
                                                    }
                                                }
                                                intent.putExtra("foreignCurrency", foreignAmount.get())
                                                intent.putExtra("domesticCurrency", localAmount.get())
                                                val selectedSourceOfIncome = if (sourceIncomeModel == null) {
                                                    sourceOfIncomeId.toString()
                                                } else {
                                                    sourceIncomeModel!!.sourceofIncomeId.toString()
                                                }
                                                intent.putExtra("sourceofIncomeId", selectedSourceOfIncome)
                                                intent.putExtra("srlId", srlId)
                                                intent.putExtra("exchangeRateResponse", dynamicPricingModel)
                                                intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                                                intent.putExtra("foreignCurrencyName", foreignCurrencyName)
                                                intent.putExtra("servicePackage", bpiPackage)
                                                intent.putExtra("isDom", isDom)
                                                intent.putExtra("placeOrderId", placeOrderId)
                                                intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                                                intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                                                intent.putExtra("flexFields", flexFields.toString())
                                                intent.putExtra("dynamicPricingModelJsonArray", dynamicPricingModelJsonArray.toString())
                                                try {
                                                    activity.startActivity(intent)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Rate changed: the message shows and the domestic side is
                                    // repriced with MIN_TIME.
                                    loadingDialog!!.hide()
                                    AppUtils.showMessage(activity, response.getmMessage())
                                    proceedWithTimer(true, "MIN_TIME")
                                }
                                // This second check runs for every failed reply. A rate change
                                // shows its message again here. Otherwise a locked account shows
                                // the lock dialog, a new-beneficiary limit shows the limit dialog
                                // with the local amount, and the server message, or a generic one,
                                // follows.
                                val messageKey = response.getmMessageKey()
                                val rateChanged = ErrorType.EXCHANGE_RATE_CHANGED
                                if (!messageKey.equals(rateChanged.name) && !response.getmMessage().equals(rateChanged.name)) {
                                    // startsWith matches keys that begin with the lock key;
                                    // callPlaceOrderApi uses contains for the same check.
                                    if (response.getmMessageKey().startsWith(ApiErrorKey.USER_LOGIN_ATTEMPT_EXCEEDED.name)) {
                                        userPreferences.clear()
                                        AppUtils.showAlertDialog(
                                            activity,
                                            activity.getString(R.string.account_lock_dialog_message),
                                            activity.getString(R.string.btn_ok)
                                        ) { _ ->
                                            accountLockDialog!!.dismiss()
                                            AppNavigator.navigateToHome(activity)
                                        }
                                    } else {
                                        if (response.getmMessageKey().startsWith(ApiErrorKey.TRANSACTION_MAX_ALLOWED_LIMIT_EXCEED_NEW_BENE.name)) {
                                            val amount = localAmount.get()
                                            if (amount != null) {
                                                DialogHelper.showNewBeneLimitExceeded(activity, newBeneLimitTitle, newBeneLimitMessage, amount)
                                            }
                                        }
                                        if (!TextUtils.isEmpty(response.getmMessage()) && !response.getmMessage().equals("null")) {
                                            // Replies with the ADDTIONAL_FLEX_FIELD_REQUIRED
                                            // status show no message here.
                                            if (!response.status.equals("ADDTIONAL_FLEX_FIELD_REQUIRED")) {
                                                AppUtils.showMessage(activity, response.getmMessage())
                                            }
                                        } else {
                                            AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                                        }
                                    }
                                } else {
                                    AppUtils.showMessage(activity, response.getmMessage())
                                }
                            }
                        } else {
                            // Blacklisted customers only get an information dialog
                            loadingDialog!!.hide()
                            var blacklistDialog: LoadingDialog? = LoadingDialog(activity)
                            val message = activity.getString(R.string.label_blacklisted)
                            blacklistDialog!!.showMessageDialog(
                                activity.getString(R.string.success),
                                message,
                                activity.getString(R.string.btn_ok)
                            ) { _ -> blacklistDialog!!.hide() }
                        }
                    }
                }
            })
        }
    }

    /**
     * Takes the better rate. The foreign amount becomes the rate's amount slab, and the foreign
     * side is repriced with MAX_RATE, which clears the purpose. callPlaceOrderApi later sends
     * customerChoice "B" when the rate or the duration has changed. The model must be non-null.
     */
    override fun onAddBetterRateSelected(mDynamicPricingModel: DynamicPricingModel?) {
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
     * b true discards the form; otherwise the beneficiary stays selected. The confirm dialog
     * closes either way.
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

    /**
     * Handles a tapped rate row. The rows list is cleared and the choice recorded first. With
     * showErrorDialog, only the rate-changed notice opens. Otherwise a model equal to the current
     * one is ignored. A new one is shown, an order is placed without redirect, and the rows are
     * rebuilt with the tapped one flagged.
     */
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
        currencyList.clear()

        pricingIndex = selectedPosition


        extraItems.clear()
        this.customerChoice = customerChoice
        bestRateApplied = isBestRate

        purposeField.set("")
        pricingChosen = true
        isCouponApplied = false
        if (mDynamicPricingModel.serviceProviderDto != null) {
            // A model with a provider relabels the next button to pay now and shows a toast.
            nextButtonText.set(activity.resources.getString(R.string.btn_pay_now))
            AppUtils.showToast(
                activity,
                activity.resources.getString(R.string.home_send_msg)
            )
        }
        // A better rate on offer holds back the IMPS dialog below; pricingErrorPending lets
        // onRetainOriginalRateSelected show it later.
        if (mDynamicPricingModel.isBetterRateAvailable) {
            betterRateAvailable = true
            betterRateSuppressed = true
        }
        pricingErrorPending = false
        if (mDynamicPricingModel.errorMessage != null) {
            if (!betterRateSuppressed) {
                showImpsDialog(mDynamicPricingModel)
            }
            pricingErrorPending = true
        }
        if (showErrorDialog) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(activity)
                progressDialog!!.showTitledMessage(
                    activity.getString(R.string.label_info),
                    activity.getString(R.string.exchange_rate_changed_error_msg),
                    activity.getString(R.string.btn_ok),
                    View.OnClickListener { v -> onTimerDialogClick(this, v) })
            }
        } else {
            // currencyList was already cleared above, so an equal model returns with the rows list
            // empty.
            if (dynamicPricing == mDynamicPricingModel) {
                return
            }
            this.dynamicPricing = mDynamicPricingModel
            applyPricingModel(isEnabled, mDynamicPricingModel)
            purposeOfTransaction = null
            // isFlex false nulls the bank rule id and rules out both navigations in
            // callPlaceOrderApi, so this call only records the order.
            placeOrder(true, false)
            var i = 1
            for (item in destinationList) {
                var isSelected = false
                // Positions start at 1: selectedPosition 2 flags the second row and stores 2 as
                // selectedPricingRow.
                if (selectedPosition == i) {
                    selectedPricingRow = i
                    isSelected = true
                }

                currencyList.add(
                    RateItemAdapter(
                        activity,
                        true,
                        i,
                        isSelected,
                        this,
                        item,
                        rowDestinationCountry,
                        couponCode,
                        isEnabled,
                        this,
                        domesticXRate,
                        deliveryDuration,
                        customerChoiceMode,
                        selectedDisplayMode,
                        retryCount,
                        feeEnabled
                    )
                )
                i++
            }
            if (currencyList.size > 0) {
                // When collapsed, only the first two rates are shown
                if (expandedState.get() == true) {
                    val layout = ArrayList<Any>()
                    if (currencyList.size >= 2) {
                        layout.add(currencyList[0])
                        layout.add(currencyList[1])
                        pricingRows.set(ItemListWrapper(layout))
                    } else {
                        pricingRows.set(ItemListWrapper(currencyList))
                    }
                } else {
                    pricingRows.set(ItemListWrapper(currencyList))
                }
            }
            val bonusEnabled = true
            this.bonusEnabled.set(bonusEnabled)
            // bucketState starts holding null, so the bucket reset and the BUCKET_CHANGE request,
            // which keeps the purpose, run only after something sets it true.
            if (bucketState.get() == bonusEnabled) {
                bucketVisibility.set(false)
                bucketState.set(false)

                bucketLabel.set(null)

                requestExchangeRate(betterRateLocked, "BUCKET_CHANGE")
            }

        }

    }

    /**
     * Shows one of two messages depending on beneExists. These calls pick the dismiss-helper
     * overloads that take a LoadingDialog.
     */
    override fun onDynamicPricingInfoClicked(beneExists: Boolean) {
        if (beneExists) {
            val dialogHelper = LoadingDialog(activity)
            dialogHelper.showMessageWithOk(activity.resources.getString(R.string.bene_msg)) { view ->
                onDialogHelperDismiss(
                    dialogHelper,
                    view
                )
            }
        } else {
            val dialogHelper = LoadingDialog(activity)
            dialogHelper.showMessageWithOk(activity.resources.getString(R.string.no_bene_msg)) { view ->
                onRateDialogDismiss(
                    dialogHelper,
                    view
                )
            }
        }
    }

    /**
     * Flex amount result. An error resets the form. Otherwise the amount is locked and kept as
     * detailsJson for onSubmitClick, and the breakup inside extraParam replaces the one in
     * dynamicPricing, which must be set. A missing key along
     * flexFields.AGENTS._value.exRateBreakup throws into the catch below.
     */
    override fun onIntermediateFlexAmountRecieved(
        amount: JSONObject?,
        extraParam: JSONObject?,
        hasError: Boolean
    ) {
        if (hasError) {
            resetForm()
            confirmDialog?.dismiss()
        } else {
            isAmountLocked = true
            try {
                this.extraParams = null
                detailsJson = amount
                if (confirmDialog != null) {
                    confirmDialog?.dismiss()
                    // Flex field 5515 present: keep the flex fields and request the rate again
                    if (amount!!.has("flexFields") && amount.getJSONObject("flexFields")
                            .has("5515")
                    ) {
                        flexEnabled = true
                        val gson = Gson()
                        val breakupJson =
                            extraParam!!.getJSONObject("flexFields").getJSONObject("AGENTS")
                                .getJSONObject("_value").getJSONObject("exRateBreakup")
                        val breakup = gson.fromJson(
                            breakupJson.toString(),
                            ExRateBreakup::class.java
                        )
                        dynamicPricing!!.setExRateBreakup(breakup)

                        // extraParams now carries only flexFields, and the request below sends it
                        // with the domestic amount.
                        extraParams = JSONObject()
                        extraParams!!.put("flexFields", amount.getJSONObject("flexFields"))


                        requestExchangeRate(true, "MIN_TIME")
                    } else {
                        flexEnabled = false
                        val gson = Gson()
                        val breakupJson =
                            extraParam!!.getJSONObject("flexFields").getJSONObject("AGENTS")
                                .getJSONObject("_value").getJSONObject("exRateBreakup")
                        val breakup = gson.fromJson(
                            breakupJson.toString(),
                            ExRateBreakup::class.java
                        )
                        dynamicPricing!!.setExRateBreakup(breakup)

                        // Without that key, the breakdown texts are redrawn straight from the new
                        // breakup, with no new request. defaultRemit must be set.
                        balance.set(
                            AppUtils.formatAmount(
                                dynamicPricing!!.getExRateBreakup()
                                    .getNetAmount()
                                    .toString()
                                    .toDouble()
                            ) + " " + defaultRemit!!.domCurrencyModel.quoteName
                        )
                        charges.set(defaultRemit!!.domCurrencyModel.quoteName.toString())
                        forAmountWithCurrency.set(
                            AppUtils.formatAmount(
                                dynamicPricing!!.getExRateBreakup().getForAmount()
                            ) + " " + defaultRemit!!.forCurrencyModel.quoteName
                        )
                        bonusNote.set("(You can choose if you want bonus to be applied to the amount beneficiary is going to receive in " + defaultRemit!!.forCurrencyModel.quoteName + ")")

                        forCurrencyName.set(defaultRemit!!.forCurrencyModel.quoteName.toString())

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
                               bonusAmountDisplay.set(false)
                           }

                        }else{
                            bonusAmountDisplay.set(false)

                        }
                        // A map error with both a message and a subtitle shows an info alert. If
                        // either is missing, nothing is shown.
                        val model = dynamicPricing!!.mapErrorMessage
                        if (model != null) {
                            if (model.message() != null) {
                                if (model.subtitle() != null) {
                                    AppUtils.showAlertDialog(
                                        activity,
                                        activity.getString(R.string.label_info),
                                        model.message(),
                                        model.subtitle(),
                                        activity.getString(R.string.btn_ok),
                                        null,
                                        AlertOkListener()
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
     * Picker selection for either list. The item's type decides whether it fills the source or the
     * purpose, local name first. The purpose choice also checks the trade flag again.
     */
    override fun onItemSelected(item: Any?, itemName: String?) {
        if (item is SourceIncomeModel) {
            openDialog?.dismiss()
            val sourceIncome = item
            if (sourceIncome._local_name != null) {
                sourceIncomeText.set(sourceIncome._local_name)
            } else {
                sourceIncomeText.set(AppUtils.toDisplayText(sourceIncome.description))
            }
            sourceOfIncome = sourceIncome
        } else if (item is PurposeOfTransactionModel) {
            openDialog?.dismiss()
            val purposeOfTransaction = item
            if (purposeOfTransaction.localName() != null) {
                purposeField.set(purposeOfTransaction.localName())
            } else {
                purposeField.set(AppUtils.toDisplayText(purposeOfTransaction.detail().description()))
            }
            updateTradeButton()
            this.purposeOfTransaction = purposeOfTransaction
        }
    }

    /**
     * Pre-flex amount result. An error resets the form and, when shouldDismiss, closes the confirm
     * dialog and shows the message unless it is the text "null". Otherwise amount becomes
     * extraParams and the foreign side is repriced, except when maxLimit is "0".
     */
    override fun onPreFlexAmountRecieved(
        maxLimit: String?,
        flexValues: String?,
        amount: JSONObject,
        hasError: Boolean,
        shouldDismiss: Boolean,
        message: String
    ) {
        if (hasError) {
            resetForm()
            if (confirmDialog != null && shouldDismiss) {
                confirmDialog?.dismiss()
                if (message != "null")
                    CustomMessageDialog(message).show(
                        (activity).supportFragmentManager,
                        "custom_dialog"
                    )
            }
        } else {
            flexEnabled = false
            extraParams = amount
            cachedAmountText = flexValues
            if (confirmDialog != null) {
                if (shouldDismiss) {
                    confirmDialog?.dismiss()
                    if (message != "null")
                        CustomMessageDialog(message).show(
                            (activity).supportFragmentManager,
                            "coupon_applied_dialog"
                        )
                }

                // Example: maxLimit "500" fills the foreign amount with 500 and shows the bank
                // details before repricing. null reprices without changing the amount. toInt
                // throws on text such as "12.5".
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
     * Declining the better rate clears its flags. An error that was held back is shown now, with
     * alertDialog nulled so showImpsDialog's null check passes.
     */
    override fun onRetainOriginalRateSelected(mDynamicPricingModel: DynamicPricingModel?) {
        betterRateAvailable = false
        betterRateSuppressed = false
        if (pricingErrorPending) {
            pricingErrorPending = false
            alertDialog = null
            showImpsDialog(mDynamicPricingModel!!)
        }
    }

    /**
     * Marks a trade purpose in couponActive when trade checking is on. The literal URL test passes
     * as written, so tradeCheckEnabled decides, and while it still holds null it counts as off.
     * purposeField is read with !!.
     */
    private fun updateTradeButton() {
        if ("https://app-omn.remit.example".contains("omn")) {
            if (tradeCheckEnabled.get() == true) {
                val purpose = purposeField.get()!!
                // Only three spellings match: "Trade payment" and "TRADE" do, "tRade" does not.
                val isTrade = purpose.contains("trade") || purpose.contains("Trade") || purpose.contains("TRADE")
                this.couponActive.set(isTrade)
            }
        }
    }

    /**
     * Example: a model that carries an error message is usable only once the IMPS dialog was
     * confirmed. A model without one, or no model at all, counts as usable.
     */
    private fun isPricingAvailable(): Boolean {
        return if (dynamicPricing?.errorMessage != null) {
            !isCouponApplied
        } else {
            dynamicPricing?.errorMessage == null
        }
    }

    /**
     * Highest domXRate as text. list[0] is read first, so an empty list throws. Rates 3.1, 3.4 and
     * 3.2 give "3.4".
     */
    private fun maxDomXRate(list: java.util.ArrayList<DynamicPricingModel>):String {
        var maxDomXRate = list[0].exRateBreakup.domXRate

        for (i in 0 until list.size) {
            if (list[i].exRateBreakup.domXRate >= maxDomXRate) {
                maxDomXRate = list[i].exRateBreakup.domXRate
            }
        }

        return maxDomXRate.toString()
    }

    /**
     * Delivery duration of the model with the smallest completionTT. The strict < keeps the first
     * of equal times, so 5, 2, 2 picks the second. An empty list throws, and the chosen duration
     * must be non-null.
     */
    private fun getFastestDeliveryDuration(list: java.util.ArrayList<DynamicPricingModel>): String {
        var minItem = list[0]
        var minCompletionTT = list[0].trnxRoutingPaths.estimatedDeliveryDetails.completionTT
        for (i in 0 until list.size) {
            if (list[i].trnxRoutingPaths.estimatedDeliveryDetails.completionTT < minCompletionTT) {
                minCompletionTT = list[i].trnxRoutingPaths.estimatedDeliveryDetails.completionTT
                minItem = list[i]
            }
        }

        return minItem.trnxRoutingPaths.estimatedDeliveryDetails.deliveryDuration!!
    }

    /**
     * Checks in order and stops at the first failure, showing its alert: beneficiary details, then
     * source and purpose when isAgreed, the domestic amount present and within sendLimit, the
     * foreign amount, the fee text, and finally bankRebateApplied. The domestic text must parse as
     * a number.
     */
    private fun validateFields():Boolean {
        if (TextUtils.isEmpty(beneDetailsField.get())) {
            AppUtils.showAlert(activity,activity.getString(R.string.error_bene_details));

            return false;
        }
        if (isAgreed) {

            if (TextUtils.isEmpty(sourceIncomeText.get())) {
                AppUtils.showAlert(activity,activity.getString(R.string.error_source));

                return false;
            }
            if (TextUtils.isEmpty(purposeField.get())) {
                AppUtils.showAlert(activity,activity.getString(R.string.error_purpose));
                return false;
            }
        }


        if (TextUtils.isEmpty(domesticAmountField.get())) {
            AppUtils.showAlert(activity,activity.getString(R.string.error_domestic));
            return false;
        }
        // With sendLimit "20000", "20000" passes and "20000.5" fails.
        if (domesticAmountField.get()!!.toDouble() >  sendLimit.toDouble()){
            AppUtils.showAlert(activity,activity.getString(R.string.error_dom_cur));
            return false;
        }
        if (TextUtils.isEmpty(foreignAmountField.get())) {
            AppUtils.showAlert(activity,activity.getString(R.string.error_domestic));
            return false;
        }


        if (TextUtils.isEmpty(transactionFeeField.get())) {
           AppUtils.showAlert(activity,activity.getString(R.string.error_transaction_fee));
            return false;
        }
        // A null bankRebateApplied value counts as empty and fails.
        if (TextUtils.isEmpty(bankRebateApplied.get()?.toString())) {
            AppUtils.showAlert(activity,activity.getString(R.string.error_loyalty));
            return false;
        }



        return true;
    }

    /**
     * Loads purposes from a rate reply. Any previous loading dialog and list are dropped. A
     * non-null array creates the purpose picker, defaults the purpose to the first entry, parses
     * each entry Gson accepts, and picks the one whose id text equals pendingMessage. A null array
     * only closes the dialog.
     */
    fun loadPurposes(args: JSONArray?) {
        loadingDialog?.dismissDialog()
        loadingDialog = LoadingDialog(activity)
        purposeOfTransactionModel = null
        if(loadedPurposes!=null && (loadedPurposes)!!.size > 0){
            (loadedPurposes)!!.clear()
            loadedPurposes = null
        }
        if (args!=null) {
            var gson = Gson()
            loadingDialog!!.showLoading(activity.getString(R.string.label_loading))
            showPurposeOfTransactionDialog()
            loadedPurposes = ArrayList<PurposeOfTransactionModel>()
            if (allPurposes!!.size > 0) allPurposes!!.clear()
            try {
                purposeOfTransactionModel =
                    gson.fromJson(args.getJSONObject(0).toString(),PurposeOfTransactionModel::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            for (i in 0 until args.length()) {
                try {
                    val model =
                        gson.fromJson(args.getJSONObject(i).toString(), PurposeOfTransactionModel::class.java)
                    loadedPurposes!!.add(model)
                    allPurposes!!.add(model)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            loadedPurposes!!.forEach { model ->
                if(pendingMessage!=null && pendingMessage.equals(model.id.toString())){
                    purposeOfTransactionModel = model
                    if(model.displayName!=null){
                        purposeField.set(purposeOfTransactionModel!!.displayName)
                    }else{
                        purposeField.set(AppUtils.toDisplayText(purposeOfTransactionModel!!.purposeInfo.description))
                    }
                    updateTradeButton()
                }
            }


            if(loadedPurposes!=null && (loadedPurposes)!!.size > 0) {
                AppUtils.notifyDataLoaded(activity)
            }
            loadingDialog!!.dismissDialog()
        } else {
            loadingDialog!!.dismissDialog()
        }
    }

    private fun resetState() {
        additionalAmountsList?.let {
            if (it.size > 0) {
                it.clear()
            }
        }
        LoadingDialog(activity)
        BeneListRequest(false)
    }

    /**
     * Requests the pricing breakup for the goods step. sourceOfIncome and dynamicPricing are read
     * with !!, and a null throws into the catch, which only prints it.
     */
    private fun fetchPricingBreakup() {
        try {
            val dialog = LoadingDialog(activity)
            dialog.showLoading(activity.getString(R.string.label_loading))
            PricingBreakupRequest(
                purposeField.get(),
                beneRelationSeqId,
                beneAccountId,
                sourceOfIncome!!.sourceofIncomeId.toString(),
                dynamicPricing!!.exRateBreakup.netAmount.toString(),
                couponCodeInput.get(),
                transactionReference
            ).execute(dialog, activity, PricingBreakupCallback(dialog, this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a JSON request named by requestName, which callers fill with a beneficiary id. A
     * loading dialog is kept in a Ref holder for the callback. Exceptions while issuing the
     * request are dropped.
     */
    private fun submitJsonRequest(requestName: String?, payload: JSONObject, extras: JSONObject?, showError: Boolean) {
        try {
            val holder = Ref.ObjectRef<LoadingDialog>()
            val dialog = LoadingDialog(activity)
            holder.element = dialog
            dialog.showLoading(activity.resources.getString(R.string.label_loading))
            JsonApiRequest(requestName, payload).execute(ExchangeRateCallback(holder, showError, this, requestName, extras))
        } catch (e: Exception) {
        }
    }

    /**
     * Pricing request that sends both amounts at once, with the chosen model's routing ids. It is
     * issued only for a selected beneficiary, and dynamicPricing and beneficiaryText must be set.
     * calculator.onFinished runs on every path.
     */
    private fun requestExchangeRate() {
        val request = ExchangeRateRequest()
        couponItems.clear()
        Gson()
        if (beneId != null) {
            try {
                if (dto != null) {
                    request.setAdditionalBankRuleFiledId(dto!!.additionalBankRuleFiledId.toString())
                }
                if (beneId != null) {
                    request.setBeneId(beneId!!)
                }
                if (!TextUtils.isEmpty(domesticAmountField.get())) {
                    request.localAmount = domesticAmountField.get()
                }
                if (!TextUtils.isEmpty(foreignAmountField.get())) {
                    request.foreignAmount = foreignAmountField.get()
                }
                request.isAvailLoyalityPoints = loyaltyPointsAvailable
                if (beneficiarySelected) {
                    val tempLocalAmount: Double
                    if (firstLoad) {
                        loadingDialog = LoadingDialog(activity)
                        loadingDialog!!.showLoading(activity.getString(R.string.label_loading))
                        firstLoad = false
                    }
                    val tempForeignAmount = if (request.foreignAmount != null) request.foreignAmount.toDouble() else 0.0
                    tempLocalAmount = if (request.localAmount != null) request.localAmount.toDouble() else 0.0
                    // Without a chosen source, selectedIndex's text is sent, for example "0".
                    val source = if (sourceOfIncome == null) selectedIndex.toString() else sourceOfIncome!!.sourceofIncomeId.toString()

                    val dialogHolder = Ref.ObjectRef<LoadingDialog>()
                    dialogHolder.element = LoadingDialog(activity).apply { showLoading(activity.resources.getString(R.string.label_loading)) }

                    PricingRequest(
                        request.isAvailLoyalityPoints,
                        beneficiaryText!!.toLong(),
                        tempForeignAmount,
                        true,
                        tempLocalAmount,
                        source,
                        dynamicPricing!!.trnxRoutingPaths.routingBankId,
                        dynamicPricing!!.trnxRoutingPaths.serviceMasterId,
                        dynamicPricing!!.trnxRoutingPaths.remittanceModeId,
                        dynamicPricing!!.trnxRoutingPaths.deliveryModeId
                    ).execute(PricingRequestCallback(dialogHolder, this))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                calculator.onFinished()
                openDialog?.dismiss()
            }
        } else {
            openDialog?.dismiss()
            calculator.onFinished()
        }
        calculator.onFinished()
    }

    /**
     * Main rate request. It clears the bonus state and the rate rows, clears the purpose except
     * for coupon, bucket and amount changes, and records the side in betterRateLocked. A request
     * goes out only when the chosen side's amount is filled and a beneficiary is selected. Those
     * four types reach the service as MIN_TIME, while the callback receives the original type.
     */
    private fun requestExchangeRate(
        isLocalAmount: Boolean,
        callbackType: String
    ) {
        var serviceCallbackType = callbackType


        // Reset UI state

        debitChecked.set(false)
        bonusEnabledVisibility.set(false)
        bonusRowVisibility.set(false)
        bonusEnabled.set(false)
        currencyList.clear()
        selectedItems.clear()
        destinationList.clear()
        pricingChosen = false

        if (callbackType != "COUPON_APPLY" &&
            callbackType != "BUCKET_CHANGE" &&
            callbackType != "AMOUNT_CHANGE" &&
            callbackType != "COUPON_REMOVE"
        ) {
            purposeOfTransaction = null
            purposeField.set("")
        }

        // Stored before the checks, so even a request that does not go out changes the side that
        // later coupon or toggle requests price.
        betterRateLocked = isLocalAmount

        val request = ExchangeRateRequest()
        val gson = Gson()

        if (beneId != null) {
            try {
                // Set additional bank rule field id
                dto?.let { request.setAdditionalBankRuleFiledId(it.getAdditionalBankRuleFiledId().toString()) }

                // Set beneficiary ID
                beneId?.let { request.setBeneId(it) }

                // Set local or foreign amount
                if (isLocalAmount) {
                    if (!TextUtils.isEmpty(domesticAmountField.get())) {
                        request.setLocalAmount(domesticAmountField.get())
                    }
                } else {
                    if (!TextUtils.isEmpty(foreignAmountField.get())) {
                        request.setForeignAmount(foreignAmountField.get())
                    }
                }

                // Loyalty points
                request.setAvailLoyalityPoints(loyaltyPointsAvailable)

                // Proceed only with an amount for the chosen side and a selected beneficiary
                if ((!TextUtils.isEmpty(request.getLocalAmount())
                            && isLocalAmount
                            || (!TextUtils.isEmpty(request.getForeignAmount())
                                    && !isLocalAmount))
                    && beneficiarySelected
                ) {
                    // Show loading dialog on first load
                    if (firstLoad) {
                        // The first-load dialog stays in the loadingDialog field. The local
                        // loadingDialog below shadows that field and is the one passed to the
                        // callback.
                        loadingDialog = LoadingDialog(activity).apply {
                            showLoading(activity.getString(R.string.label_loading))
                        }
                        firstLoad = false
                    }
                    bucketLabel.set(true)

                    // Parse amounts
                    var localAmountValue = 0.0
                    var foreignAmountValue = 0.0

                    request.getForeignAmount()?.let {
                        foreignAmountValue = it.toDouble()
                    }
                    request.getLocalAmount()?.let {
                        localAmountValue = it.toDouble()
                    }

                    // Get coupon code
                    var couponCode = ""
                    if (selectedCoupon.get() != null) {
                        if (selectedCoupon.get()?.getCouponCode() != null) {
                            couponCode = selectedCoupon.get()?.getCouponCode().toString()
                        }
                    }

                    val loadingDialog = LoadingDialog(activity).apply {
                        showLoading(activity.resources.getString(R.string.label_loading))
                    }

                    when (callbackType) {
                        "BUCKET_CHANGE" -> serviceCallbackType = "MIN_TIME"
                        "COUPON_REMOVE" -> serviceCallbackType = "MIN_TIME"
                        "COUPON_APPLY" -> serviceCallbackType = "MIN_TIME"
                        "AMOUNT_CHANGE" -> serviceCallbackType = "MIN_TIME"
                    }

                    // beneficiaryText must parse as a Long. The coupon code is empty when none is
                    // applied.
                    val exchangeRateRequestCall = ExchangeRateRequestCall(
                        request.isAvailLoyalityPoints(),
                        beneficiaryText!!.toLong(),
                        foreignAmountValue,
                        true,
                        localAmountValue,
                        serviceCallbackType,
                        extraParams,
                        couponCode
                    )

                    // Reset fields
                    addressField.set("")
                    domXRateDisplay.set("")
                    balance.set("")
                    forAmountWithCurrency.set("")
                    bonusApplied.set(false)

                    // Clear the warning flag
                    if (hasWarning) {
                        hasWarning = false
                    }

                    exchangeRateRequestCall.execute(
                        ExchangeRateCallback(
                            loadingDialog, this,
                            localAmountValue, gson, callbackType, isLocalAmount
                        )
                    )
                }

            } catch (e: Exception) {
                e.printStackTrace()
                errorInstance.dismiss()
                openDialog?.dismiss()
            }
        } else {
            openDialog?.dismiss()
            errorInstance.dismiss()
        }

        // Runs on every path, after any request was issued.
        errorInstance.dismiss()
    }

    /**
     * Places an order for the chosen price. The loading dialog shows only when redirecting. isFlex
     * false drops the bank rule id, and payment or flex navigation needs both isRedirect and
     * isFlex. Replies are handled like submitRemittance's, except that contains is used for the
     * lock key.
     */
    private fun callPlaceOrderApi(isRedirect: Boolean, isFlex: Boolean) {
        loadingDialog = LoadingDialog(activity)
        if (isRedirect) {
            loadingDialog!!.showDialog(activity.getString(R.string.label_loading))
        }

        var additionalBankRuleFiledId: String? = null
        var bankRuleFiledId: String? = null
        if (purposeOfTransaction != null) {
            if (purposeOfTransaction!!.bankRule != null) {
                additionalBankRuleFiledId = purposeOfTransaction!!.bankRule.additionalBankRuleFiledId.toString()
            }
        }
        if (purposeOfTransaction != null && purposeOfTransaction!!.bankRule != null) {
            if (purposeOfTransaction!!.bankRule.bankRuleFiledId.toString() != null) {
                bankRuleFiledId = purposeOfTransaction!!.bankRule.bankRuleFiledId.toString()
            }
        }

        // Customer choice is "N" when the stored domestic rate and delivery duration both match
        // the model, or when customerChoiceMode is 1. Otherwise it is customerChoice, such as "B"
        // after a better rate was taken.
        if (dynamicPricing != null) {
            if (domesticXRate != null && domesticXRate.equals(
                    dynamicPricing!!.getExRateBreakup().getDomXRate().toString()
                )
                && deliveryDuration != null && deliveryDuration == dynamicPricing!!.getTrnxRoutingPaths()
                    .getEstimatedDeliveryDetails().getDeliveryDuration()
            ) {
                dynamicPricing!!.setCustomerChoice("N")
            } else if (customerChoiceMode == 1) {
                dynamicPricing!!.setCustomerChoice("N")
            } else dynamicPricing!!.setCustomerChoice(customerChoice)
        }

        // loadedPurposes is emptied before each request, so nothing from a previous order is kept in
        // it.
        if (loadedPurposes != null) if (loadedPurposes!!.size > 0) loadedPurposes!!.clear()
        // Uses selectedSourceIncome, or selectedIndex's text when none is set.
        val sourceofIncomeId =
            if (selectedSourceIncome == null) selectedIndex.toString() else selectedSourceIncome!!.sourceofIncomeId
                .toString()
        // Reads couponCodeModel, the coupon restored from preferences, not selectedCoupon.
        val selectedCouponCode = if (couponCodeModel.get() != null) {
            if (couponCodeModel.get()?.couponCode != null) couponCodeModel.get()?.couponCode.toString() else ""
        } else ""
        if (!isFlex) bankRuleFiledId = null
        val isLoyaltyChecked = isLoyaltySelected.get()!!
        var placeOrderRequest =
            PlaceOrderRequest(
                additionalBankRuleFiledId, isLoyaltyChecked, beneId,
                foreignAmountField.get(), domesticAmountField.get(),
                sourceofIncomeId, bankRuleFiledId, dynamicPricing, selectedPosition, betterRateLocked,
                bpiPackage, serviceJson, selectedCouponCode, couponCodeInput.get()
            )


        placeOrderRequest.execute(loadingDialog, activity, object : ApiCallbacks.ApiCallback {
            override fun onResponse(data: Any?, response: ApiResponse?) {
                response?.let {
                    if (!it.getmMessage().equals("BLACK_LISTED_CUSTOMER") && !it.getmMessageKey()
                            .equals("BLACK_LISTED_CUSTOMER")
                        && !it.getmMessage().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                        && !it.getmMessageKey().equals("BLACK_LISTED_EXISTING_CIVIL_ID")
                    ) {
                        if (it.getStatus().equals("SUCCESS")) {

                            loadingDialog!!.dismissDialog()
                            // A successful reply with data marks the form dirty. Payment opens
                            // only for a flex redirect.
                            if (!TextUtils.isEmpty(it.getData())) {
                                setDirty(true)

                                if (isRedirect && isFlex) AppNavigator.navigateToPayment(
                                    activity,
                                    it.getData(),
                                    null
                                )

                            }
                        } else {
                            if (!it.getmMessage().equals(ErrorType.EXCHANGE_RATE_CHANGED.name) && !it.getmMessageKey()
                                    .equals(ErrorType.EXCHANGE_RATE_CHANGED.name)
                            ) {
                                if (!it.getmMessageKey().equals(ErrorType.ADDTIONAL_FLEX_FIELD_REQUIRED.name) && !it
                                        .getmMessage().equals(ErrorType.ADDTIONAL_FLEX_FIELD_REQUIRED.name)
                                ) {
                                    loadingDialog!!.dismissDialog()
                                } else if (it.getMeta() != null) {
                                    loadingDialog!!.dismissDialog()
                                    val gson = Gson()
                                    val array = it.getMeta()
                                    val metaModelArrayList = ArrayList<MetaModel>()
                                    if (array != null && array.length() > 0) {
                                        var label: String? = null
                                        for (i in 0 until array.length()) {

                                            val metaModel = gson.fromJson(
                                                array.getJSONObject(i).toString(),
                                                MetaModel::class.java
                                            )
                                            AppUtils.printLog(
                                                "TAG",
                                                metaModel.field.name + "/" + metaModel.field.type
                                            )
                                            if (array.getJSONObject(i) != null && array.getJSONObject(
                                                    i
                                                ).getJSONObject("field") != null
                                                && array.getJSONObject(i).getJSONObject("field")
                                                    .getJSONObject("additionalValidations") != null
                                            ) {
                                                val jsonObject: JSONObject? =
                                                    array.getJSONObject(i).getJSONObject("field")
                                                        .getJSONObject("additionalValidations")
                                                if (array.getJSONObject(i).getJSONObject("field")
                                                        .getString("label") != null
                                                ) {
                                                    label =
                                                        array.getJSONObject(i).getJSONObject("field")
                                                            .getString("name")
                                                }
                                                if (array.getJSONObject(i) != null && array.getJSONObject(
                                                        i
                                                    ).getJSONObject("field") != null && !array.getJSONObject(
                                                        i
                                                    ).getJSONObject("field").isNull("possibleValues")
                                                ) {
                                                    // For INDIC1, the rate label is cleared and the
                                                    // possible values are kept through
                                                    // applyResponseArray; the default value goes to
                                                    // setSelectedCode.
                                                    if (label.equals("INDIC1")) {

                                                        val possibleValuesArray = array.getJSONObject(i)
                                                            .getJSONObject("field")
                                                            .getJSONArray("possibleValues")
                                                        domRateLabel.set("")
                                                        if (!array.getJSONObject(i).getJSONObject("field").isNull("defaultValue")) {
                                                            setSelectedCode(
                                                                array.getJSONObject(i)
                                                                    .getJSONObject("field")
                                                                    .getString("defaultValue")
                                                            )
                                                        }
                                                        applyResponseArray(possibleValuesArray)
                                                    }
                                                }
                                                if (jsonObject != null) {
                                                    val keysObj: Iterator<Any?> = jsonObject.keys()
                                                    val mapAttributes = HashMap<String, String>()
                                                    while (keysObj.hasNext()) {
                                                        val keyStringObj = keysObj.next() as String
                                                        val valueObj = jsonObject.getString(keyStringObj)
                                                        mapAttributes[keyStringObj] = valueObj
                                                    }
                                                    metaModel.field.additionalValidations =
                                                        mapAttributes
                                                }
                                            }
                                            metaModelArrayList.add(metaModel)
                                        }
                                        // Navigation uses the last parsed label, as in
                                        // submitRemittance, and also needs a bank rule id.
                                        if (!label.equals("INDIC1") && bankRuleFiledId != null && isRedirect && isFlex) {
                                            loadingDialog!!.dismissDialog()

                                            val intent = Intent(activity, FlexActivity::class.java)
                                            intent.putExtra("meta", "null")
                                            intent.putExtra(
                                                "additionalBankRuleFiledId",
                                                additionalBankRuleFiledId
                                            )
                                            intent.putExtra(
                                                "isLoyaltyChecked",
                                                loyaltyChecked.get()!!
                                            )
                                            // This intent takes beneIdValue, domesticCurrency,
                                            // destinationCountry and serviceJson, which are
                                            // different fields from the ones submitRemittance
                                            // sends.
                                            intent.putExtra("beneId", beneIdValue)
                                            intent.putExtra("foreignCurrency", foreignAmountField.get())
                                            intent.putExtra("domesticCurrency", domesticCurrency.get())
                                            if (rateDetailVisible.get() != null) if (rateDetailVisible.get()?.couponCode != null) {
                                                intent.putExtra(
                                                    "couponCode",
                                                    rateDetailVisible.get()?.couponCode
                                                )
                                            }
                                            val sourceofIncomeId = if (selectedSourceIncome == null) selectedIndex.toString() else selectedSourceIncome!!.sourceofIncomeId.toString()
                                            intent.putExtra("sourceofIncomeId", sourceofIncomeId)
                                            intent.putExtra("srlId", bankRuleFiledId)
                                            intent.putExtra("exchangeRateResponse", dynamicPricing)
                                            intent.putExtra("domesticCurrencyName", domesticCurrencyName)
                                            intent.putExtra("foreignCurrencyName", destinationCountry)
                                            intent.putExtra("servicePackage", bpiPackage)
                                            intent.putExtra("isDom", isDomestic)
                                            intent.putExtra("placeOrderId", placeOrderId)
                                            intent.putExtra("isBeneDeductSelected", isBeneDeductSelected)
                                            intent.putExtra("flexFields", serviceJson.toString())
                                            intent.putExtra("isBeneDeductBucketAvailable", isBeneDeductBucketAvailable)
                                            try {
                                                activity.startActivity(intent)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            } else {
                                loadingDialog!!.dismissDialog()
                                AppUtils.showMessage(activity, it.getmMessage())
                                proceedWithTimer(true, "MIN_TIME")
                            }
                            // Second check on every failure. Rate changes show the message again.
                            // A key containing the lock key shows the helpline dialog and goes to
                            // login. A new-beneficiary limit shows the limit dialog with
                            // domesticCurrency's text.
                            if (it.getmMessageKey()
                                    .equals(ErrorType.EXCHANGE_RATE_CHANGED.name) || it.getmMessage()
                                    .equals(ErrorType.EXCHANGE_RATE_CHANGED.name)
                            ) {
                                AppUtils.showMessage(activity, it.getmMessage())
                            } else if (it.getmMessageKey()
                                    .contains(ApiErrorKey.USER_LOGIN_ATTEMPT_EXCEEDED.name)
                            ) {
                                dataList.clear()
                                AppUtils.showActionDialog(
                                    activity,
                                    activity.getString(
                                        R.string.account_lock_dialog_message,
                                        SessionManager.getInstance(activity).getHelplineNumber(),
                                        SessionManager.getInstance(activity).getHelplineEmail()
                                    ), activity.getString(R.string.btn_ok)
                                ) { view: View? ->
                                    alertDialog!!.dismiss()
                                    AppNavigator.navigateToLogin(activity)
                                }
                            } else if (it.getmMessageKey()
                                    .contains(ApiErrorKey.TRANSACTION_MAX_ALLOWED_LIMIT_EXCEED_NEW_BENE.name)
                            ) {
                                val currencyCode = domesticCurrency.get()
                                if (currencyCode != null) DialogHelper.showTransactionLimitDialog(
                                    activity,
                                    statusText,
                                    headerTitle,
                                    currencyCode
                                )
                            }
                            // Flex-field and JAX failures show nothing here. Validation failures,
                            // and any other non-empty message, show it. An empty or "null" message
                            // shows the generic error.
                            if (!TextUtils.isEmpty(it.getmMessage()) && !it.getmMessage().equals("null")) {
                                if (response.getStatus()
                                        .equals("ADDTIONAL_FLEX_FIELD_REQUIRED") || it.getStatus()
                                        .equals("REMITTANCE_TRANSACTION_DATA_VALIDATION_FAIL") || it.getStatus()
                                        .equals("JAX_FIELD_VALIDATION_FAILURE")
                                ) {
                                    if (it.getStatus()
                                            .equals("REMITTANCE_TRANSACTION_DATA_VALIDATION_FAIL")
                                    ) AppUtils.showMessage(activity, it.getmMessage())
                                } else AppUtils.showMessage(activity, it.getmMessage())
                            } else {
                                AppUtils.showMessage(
                                    activity,
                                    activity.getString(R.string.error_general)
                                )
                            }
                        }
                    } else {
                        loadingDialog!!.dismissDialog()
                        var blacklistDialog: LoadingDialog? = LoadingDialog(activity)
                        val errorMsg =
                            activity.getString(R.string.label_blacklisted)
                        blacklistDialog!!.showAlertDialog(
                            activity.getString(
                                R.string.success
                            ), errorMsg, activity.getString(R.string.btn_ok),
                            { blacklistDialog!!.dismissDialog() }
                        )
                    }
                }
            }

            override fun onError(error: Any?) {
                loadingDialog!!.dismissDialog()
                AppUtils.showMessage(
                    activity,
                    activity.getString(R.string.error_general)
                )
            }
        })
    }

    /**
     * Loads the default remittance details for the beneficiary and updates the screen from the response.
     */
    private fun loadRemitDetails(
        beneId: String,
        isRefresh: Boolean
    ) {
        // Logs the page as REMITTANCE for agreed customers and as NEW_REMITTANCE_FIRST otherwise.
        if (isAgreed) {
            trackPageVisit(AnalyticsScreen.REMITTANCE.name)
        } else {
            trackPageVisit(AnalyticsScreen.NEW_REMITTANCE_FIRST.name)
        }

        // Clears bonus, coupon and cached lists before the reply arrives. firstLoad false means no
        // first-load dialog appears.
        bonusEnabled.set(false)
        debitChecked.set(false)
        couponApplied.set(false)
        loyaltyPointsText.set(false)
        itemList.clear()
        cachedList.clear()
        selectionList.clear()
        roundoffVisible.set(false)
        bonusWarning.set(false)
        purposeOfTransaction = null
        firstLoad = false

        try {
            // currencyCode and destinationCountry are null here unless setTransitionModel or an
            // earlier reply set them after the last resetForm.
            val request =
                DefaultRemitRequest(beneId, beneficiaryId, pageSize.toString(), currencyCode, destinationCountry)
            request.execute(object : ApiCallbacks.ApiCallback {
                override fun onResponse(
                    data: Any?,
                    response: ApiResponse?
                ) {
                    var success = false
                    val jsonResponse = data as JSONObject?
                    val gson = Gson()
                    SessionManager.getInstance(activity).setCount(0)

                    // Gson turns a null reply, passed as the text "null", into a null model, which
                    // takes the error branches.
                    remitModel = gson.fromJson(jsonResponse.toString(), DefaultRemitModel::class.java)
                    if (remitModel != null && response != null && response.getStatusCode().equals("200")) {
                        // The full update needs both currency models with quote names. Without
                        // them, success stays false, but the JSON request below still goes out.
                        if (remitModel!!.forCurrencyModel != null && remitModel!!.forCurrencyModel.getQuoteName() != null &&
                            remitModel!!.domCurrencyModel != null && remitModel!!.domCurrencyModel.getQuoteName() != null) {

                            // Ids from the reply: idNo becomes beneId, and the relationship
                            // sequence id becomes beneficiaryText for the rate requests' toLong.
                            // The quote names fill destinationCountry and currencyCode.
                            this@RemitDashboardController.setBeneId(remitModel!!.beneficiaryDTOModel.getIdNo().toString())
                            this@RemitDashboardController.setBeneficiaryAccountSeqId(remitModel!!.beneficiaryDTOModel.getBeneficiaryAccountSeqId())
                            this@RemitDashboardController.setPendingReference(remitModel!!.beneficiaryDTOModel.getBeneficiaryRelationShipSeqId())
                            this@RemitDashboardController.setPendingNote(remitModel!!.beneficiaryDTOModel.getBeneficaryMasterSeqId())
                            this@RemitDashboardController.setLastError(remitModel!!.beneficiaryDTOModel.getBeneficiaryRelationShipSeqId())
                            this@RemitDashboardController.setDestinationCountry(remitModel!!.domCurrencyModel.getQuoteName())
                            this@RemitDashboardController.setCurrencyCode(remitModel!!.forCurrencyModel.getQuoteName())
                            this@RemitDashboardController.setSendCurrencyLabel(remitModel!!.forCurrencyModel.getCountryId().toString())
                            this@RemitDashboardController.setReceiveCurrencyLabel(remitModel!!.forCurrencyModel.getCurrencyId().toString())

                            // With foreign quote F and domestic quote D, maxLimit reads "F - D"
                            // and flexAmountVisibility reads "D - F".
                            maxLimit.set(remitModel!!.forCurrencyModel.getQuoteName() + " - " + remitModel!!.domCurrencyModel.getQuoteName())
                            flexAmountVisibility.set(remitModel!!.domCurrencyModel.getQuoteName() + " - " + remitModel!!.forCurrencyModel.getQuoteName())

                            // The summary is built from the name, the bank's local or short name,
                            // the account number and the branch, skipping null, empty and the text
                            // "null". Every part except the branch ends in ", ".
                            val builder = StringBuilder()

                            if (remitModel!!.beneficiaryDTOModel.getBenificaryName() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getBenificaryName()) && remitModel!!.beneficiaryDTOModel.getBenificaryName() != "null") {
                                builder.append(AppUtils.formatText(remitModel!!.beneficiaryDTOModel.getBenificaryName() + ", "))
                            }

                            if (remitModel!!.beneficiaryDTOModel.getRelationShipName() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getRelationShipName()) && remitModel!!.beneficiaryDTOModel.getRelationShipName() != "null") {
                            }

                            if (remitModel!!.beneficiaryDTOModel.getBankLocalName() != null && remitModel!!.beneficiaryDTOModel.getBankLocalName() != "null") {
                                builder.append(remitModel!!.beneficiaryDTOModel.getBankLocalName() + ", ")
                            } else if (remitModel!!.beneficiaryDTOModel.getBankShortNames() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getBankShortNames()) && remitModel!!.beneficiaryDTOModel.getBankShortNames() != "null") {
                                builder.append(remitModel!!.beneficiaryDTOModel.getBankShortNames() + ", ")
                            }

                            if (remitModel!!.beneficiaryDTOModel.getAccountNumber() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getAccountNumber()) && remitModel!!.beneficiaryDTOModel.getAccountNumber() != "null") {
                                builder.append(remitModel!!.beneficiaryDTOModel.getAccountNumber() + ", ")
                            }

                            // getString throws when serviceProviderBankCode is missing and returns
                            // the text "null" for a JSON null, which then sets the product details
                            // text.
                            if (jsonResponse!!.getString("serviceProviderBankCode") != null) {
                                payoutCountryName = jsonResponse.getString("serviceProviderBankCode")

                                if (payoutCountryName.equals("null")) {
                                    attachVisible.set(activity.resources.getString(R.string.product_details_str))
                                }
                            }

                            // The code VINTJA also sets that text. Any other code decides the
                            // amounts from the transaction history.
                            if (payoutCountryName.equals("VINTJA")) {
                                attachVisible.set(activity.resources.getString(R.string.product_details_str))
                            } else {
                                // A previous transaction sets otpRequired. Unless paymentLocked,
                                // the pay amount clears, and outside a refresh the receive amount
                                // clears too.
                                if (remitModel!!.transactionHistoryDTOModel != null && remitModel!!.transactionHistoryDTOModel.getLocalTrnxAmount() != null) {
                                    setOtpRequired(true)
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

                            if (remitModel!!.beneficiaryDTOModel.getBankBranchName() != null && !TextUtils.isEmpty(remitModel!!.beneficiaryDTOModel.getBankBranchName()) && remitModel!!.beneficiaryDTOModel.getBankBranchName() != "null") {
                                builder.append(AppUtils.formatText(remitModel!!.beneficiaryDTOModel.getBankBranchName()))
                            }

                            // UPI beneficiaries show the account number and bank name on two lines
                            // instead of the summary, and only when both exist.
                            if (remitModel!!.beneficiaryDTOModel.getIsUpiBene()) {
                                if (remitModel!!.beneficiaryDTOModel.getBankName() != null && remitModel!!.beneficiaryDTOModel.getBankAccountNumber() != null) {
                                    beneficiaryDetailsText.set(remitModel!!.beneficiaryDTOModel.getBankAccountNumber() + "\n" + remitModel!!.beneficiaryDTOModel.getBankName())
                                }
                            } else {
                                beneficiaryDetailsText.set(builder.toString())
                            }

                            expandVisible.set(true)
                            detailVisible.set(false)

                            if (remitModel!!.getLoyalityPointState() != null && remitModel!!.getLoyalityPointState() == "LOYALTY_POINT_NOT_AVAILABLE") {
                                bonusVisible.set(false)
                            }

                            val sourceIncomeId = remitModel!!.getSourceOfIncomeId()

                            // A source whose id equals the reply's becomes the chosen source and
                            // the label. sourceIncomeList comes from setRates, so matching needs a
                            // finished source fetch.
                            if (sourceIncomeList.size > 0) {
                                for (item in sourceIncomeList) {
                                    val incomeModel = item as SourceIncomeModel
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

                            // A pending order supplies srlId as selectedIndex, its source id as
                            // pendingCount, and the pay and receive amounts. Both ids are parsed
                            // with toInt.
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

                        // Inside the 200 branch, a JSON request always follows, named by beneId,
                        // or by the reply's idNo when beneId is empty.
                        val requestJson = JSONObject()
                        if (TextUtils.isEmpty(beneId)) {
                            handleTransactionResult(remitModel!!.beneficiaryDTOModel.getIdNo(), requestJson, serviceJson, false)
                        } else {
                            handleTransactionResult(beneId, requestJson, serviceJson, false)
                        }
                    } else if (response != null && response.getErrorKey().equals("PLACE_ORDER_ID_NOT_FOUND")) {
                        AppUtils.showMessage(
                            activity,
                            activity.getString(R.string.error_place_order_not_found)
                        )
                    } else if (response != null && response.getErrorKey().equals("PLACE_ORDER_NOT_ACTIVE_OR_EXPIRED")) {

                        var dialog: LoadingDialog? = LoadingDialog(activity)
                        dialog!!.showAlert(
                            activity.getString(R.string.label_error),
                            activity.getString(R.string.error_expired_place_order),
                            activity.getString(R.string.btn_ok)
                        ) { v: View? ->
                            dialog!!.dismissDialog()
                        }
                    } else if (response != null && !response.getErrorKey()
                            .equals("BENEFICIARY_LIST_NOT_FOUND")
                    ) {
                        if (TextUtils.isEmpty(response.getmMessage())) {
                            AppUtils.showMessage(
                                activity,
                                activity.getString(R.string.error_general)
                            )
                        } else {
                            AppUtils.showMessage(activity, response.getmMessage())
                        }
                    }

                    // Either way the loading state ends and the first-load dialog closes. Only
                    // success shows the remit details.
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

                    // Refresh loads, which come from applyForeignRateChange, reuse pendingAmount.
                    // A positive value fills forCurrency and, with shouldRecalculate, either
                    // clears the better-rate flag when loaded, or clears lists and reprices the
                    // foreign side now and the domestic side 5000 ms later.
                    if (isRefresh) {
                        val amountString: String = pendingAmount.toString()
                        setRefreshing(true)
                        if (!TextUtils.isEmpty(amountString.toString())) {
                            if (amountString.toDouble() > 0.0) {
                                setTransactionType(amountString)
                                forCurrency.set(amountString)
                                setShowCoupon(false)

                                if (shouldRecalculate) {
                                    if (isLoaded()) {
                                        setBetterRateFlag(false)
                                    } else {
                                        rateList.clear()
                                        historyList = ArrayList()
                                        pendingList?.clear()
                                        setPrefetched(true)
                                        setSkipRefresh(true)
                                        scheduleDelayedCheck()
                                        proceedWithTimer(false, "MIN_TIME")
                                    }
                                }
                            }
                        } else {
                            // dialogVisible is read with !!, and resetForm seeds it false.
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

                // Errors end the loading state, show a connection screen, a server screen or the
                // message, and reprice the domestic side with MIN_TIME. The error must be
                // non-null.
                override fun onError(error: Any?) {
                    error as ApiError?
                    calculator.hideLoading()
                    if (error!!.getErrorType().equals(ErrorType.NO_CONNECTION_ERROR)) {
                        calculator.showErrorScreen(ErrorHandler.STATE_NO_CONNECTION)
                    } else if (!TextUtils.isEmpty(error.message)) {
                        AppUtils.showMessage(activity, error.message)
                    } else {
                        calculator.showErrorScreen(ErrorHandler.STATE_SERVER_ERROR)
                    }
                    proceedWithTimer(true, "MIN_TIME")
                }
            })
        } catch (e: Exception) {
            if (openDialog != null) {
                openDialog!!.dismiss()
            }
        }
    }


    // The members below read or write, under the names the methods use, fields kept under other
    // names above, or keep a flag of their own. A setter with an empty body is handed a value
    // nothing on the page reads.

    private val isSelectionEnabled get() = beneficiarySelected
    /**
     * Cleared when a beneficiary is picked.
     */
    private val sourceErrorVisible = ObservableField<Boolean>()

    /**
     * Overload that the rate-changed listener in onDynamicPriceSelected calls. It forwards to the
     * private click handler above.
     */
    private fun onTimerDialogClick(controller: RemitDashboardController, view: View) = controller.onTimerDialogClick(view)

    private fun onDialogHelperDismiss(dialog: LoadingDialog, view: View) = dialog.dismiss()

    private fun onRateDialogDismiss(dialog: LoadingDialog, view: View) = dialog.dismiss()

    /**
     * Returns visitEvents, the list the VISITED event also uses.
     */
    private fun getDataList(controller: RemitDashboardController): ArrayList<EventModel> = controller.visitEvents

    /**
     * A null pendingList yields a fresh empty list on each call, so size checks read 0 and
     * anything added to it is lost.
     */
    private fun getSourceIncomeItems(): ArrayList<Any> = pendingList ?: ArrayList()

    /**
     * Keeps the sources of income loaded for the picker
     */
    private fun setRates(list: List<SourceIncomeModel>) {
        // Fills pendingList for the pickers and sourceIncomeList for loadRemitDetails' matching,
        // then gives the list to the current source picker, if there is one.
        pendingList = ArrayList(list)
        sourceIncomeList.clear()
        sourceIncomeList.addAll(list)
        sourcePicker?.setItems(list)
    }

    fun getCalculator(): ErrorHandler = calculator

    fun getSourceIncomeLabel(): ObservableField<String> = sourceIncomeText

    /**
     * The aliases below let the init listeners name fields by role: the converted and total texts,
     * enableNext as amount ready, domesticAmountText and sendAmountText as the typed amounts,
     * showError as invalid, showLimitError as limit exceeded, and showAmountSection and
     * showFeeDetails as the details and breakdown.
     */
    private fun getConvertedAmountText() = convertedAmountDisplay

    private fun getTotalAmountText() = totalAmountDisplay

    private fun getAmountReady() = enableNext

    @JvmName("domesticAmountText")
    private fun getDomesticAmount() = domesticAmountText

    private fun getSendAmount() = sendAmountText

    private fun getAmountInvalid() = showError

    fun getLimitExceeded(): ObservableField<Boolean> = showLimitError

    private fun getAmountDetailsVisible() = showAmountSection

    private fun getBreakdownVisible() = showFeeDetails

    private fun getFeeText() = commissionText

    private fun getRateText() = exchangeRateText

    private fun getCouponVisible() = showCouponApplied

    private fun getSelectedCoupon() = selectedCoupon

    private fun getRateOptions() = rateOptions

    private fun getPackageOptions() = packageOptions

    private fun getPricingOptions() = offerOptions

    /**
     * The limit stays text and is parsed at each comparison.
     */
    private fun getMaxAmountLimit(): String = maxDomAmountLimit

    /**
     * A null value counts as not editable.
     */
    private fun isDomesticEditable() = domesticFieldEnabled.get() == true

    private fun setSendAmount(amount: String) {
        lastSendAmount = amount
    }

    private fun getLastSendAmount() = lastSendAmount

    private fun setDomesticAmount(amount: String) {
        lastDomesticAmount = amount
    }

    private fun getLastDomesticAmount() = lastDomesticAmount

    /**
     * Writes canRefreshRates.
     */
    private fun setRefreshRequired(refresh: Boolean) {
        canRefreshRates = refresh
    }

    private fun setAmountEditing(editing: Boolean) {}

    private fun isAmountReset() = amountReset

    private fun setAmountReset(reset: Boolean) {
        amountReset = reset
    }

    private fun isProgrammaticChange() = programmaticChange

    private fun isSendAmountSuppressed() = sendAmountSuppressed

    private fun setSendAmountSuppressed(suppressed: Boolean) {
        sendAmountSuppressed = suppressed
    }

    private fun isDomesticAmountSuppressed() = domesticAmountSuppressed

    private fun setDomesticAmountSuppressed(suppressed: Boolean) {
        domesticAmountSuppressed = suppressed
    }

    private fun setDomesticAmountPending(pending: Boolean) {}

    /**
     * Rates are requested only for a selected beneficiary.
     */
    private fun isRateAvailable() = beneficiarySelected

    private fun isRequestInProgress() = requestInProgress

    private fun setRequestInProgress(inProgress: Boolean) {
        requestInProgress = inProgress
    }

    private fun setLoadingDialogShown(shown: Boolean) {}

    private fun setOtpRequired(required: Boolean) {
        otpRequired = required
    }

    /**
     * The customer confirmed the remittance (its delivery time): it goes to the server
     */
    private fun setReadyState(ready: Boolean) {
        // false does nothing. true also leaves requiresRemitRequest set, so later submissions take
        // the request path.
        if (ready) {
            requiresRemitRequest = true
            submitRemittance(true)
        }
    }

    /**
     * The additional data of a submitted remittance's reply (its reference among it), one bundle
     * of label and value each, for the next screen
     */
    private fun additionalDataOf(reply: JSONObject?): ArrayList<Parcelable> {
        val list = ArrayList<Parcelable>()
        // A null reply, or one without additionalAmeicData, gives an empty list. optString yields
        // an empty string for a missing label or value. One entry with label L and value V gives
        // one bundle holding those two strings.
        val entries = reply?.optJSONArray("additionalAmeicData") ?: JSONArray()
        for (i in 0 until entries.length()) {
            val entry = entries.getJSONObject(i)
            val bundle = Bundle()
            bundle.putString("label", entry.optString("label"))
            bundle.putString("value", entry.optString("value"))
            list.add(bundle)
        }
        return list
    }

    private fun isPaymentLocked() = paymentLocked

    /**
     * Always true, so Go on the send field with a coupon reprices the domestic side.
     */
    private fun isSendAmountEntry() = true

    private fun isSelectionEnabled(controller: RemitDashboardController) = controller.beneficiarySelected

    /**
     * A new amount drops the chosen pricing option
     */
    private fun resetSelection() {
        // selectedIndex 0 is also the source id text sent when no source is chosen.
        selectedIndex = 0
        dynamicPricing = null
    }

    private fun getPendingCount() = pendingCount

    private fun setPendingCount(count: Int) {
        pendingCount = count
    }

    private fun setIndex(index: Int) {
        selectedIndex = index
    }

    private fun setSelectedCode(code: String) {}

    private fun setSelectedSourceIncome(model: SourceIncomeModel) {
        sourceOfIncome = model
    }

    private fun setBeneficiaryAccountSeqId(id: String?) {
        beneAccountId = id
    }

    private fun setPendingReference(reference: String?) {}

    private fun setPendingNote(note: String?) {}

    private fun setSendCurrencyLabel(label: String) {}

    private fun setReceiveCurrencyLabel(label: String) {}

    private fun setBetterRateFlag(flag: Boolean) {
        betterRateFlag = flag
    }

    /**
     * The submission's progress: the form is done with once the remittance is in
     */
    private fun calculateProgress(done: Boolean) {
        // true clears requestInProgress, so the domestic Go action reprices again.
        requestInProgress = !done
    }

    /**
     * The possible values the bank gives for a flex field
     */
    private fun applyResponseArray(values: JSONArray) {
        indicatorPossibleValues = values
    }

    /**
     * The page's views are drawn from the fields
     */
    private fun setupViews() = sendMoneyPage.refresh()

    private fun refreshView() = sendMoneyPage.refresh()

    private fun trackPageVisit(screen: String) = logScreenEvent(screen)

    private fun placeOrder(isRedirect: Boolean, isFlex: Boolean) = callPlaceOrderApi(isRedirect, isFlex)

    /**
     * Calls requestExchangeRate directly.
     */
    private fun proceedWithTimer(isLocalAmount: Boolean, callbackType: String) = requestExchangeRate(isLocalAmount, callbackType)

    /**
     * The same call on an explicit controller, for the listeners built in the init blocks.
     */
    private fun proceedWithTimer(controller: RemitDashboardController, isLocalAmount: Boolean, callbackType: String) =
        controller.requestExchangeRate(isLocalAmount, callbackType)

    /**
     * A null name becomes an empty string and null JSON becomes empty objects before
     * submitJsonRequest runs.
     */
    private fun handleTransactionResult(name: String?, payload: JSONObject?, extras: JSONObject?, showError: Boolean) =
        submitJsonRequest(name ?: "", payload ?: JSONObject(), extras ?: JSONObject(), showError)

    private fun onPrimaryOptionChecked(controller: RemitDashboardController, button: CompoundButton?, checked: Boolean) =
        onPriorityChanged(controller, button, checked)

    private fun onSecondaryOptionChecked(controller: RemitDashboardController, button: CompoundButton?, checked: Boolean) =
        onBonusChanged(controller, button, checked)

    private fun onTertiaryOptionChecked(controller: RemitDashboardController, button: CompoundButton?, checked: Boolean) =
        onFeeWaiverChanged(controller, button, checked)

    /**
     * Restores the coupon the customer saved
     */
    private fun loadSavedCoupon() {
        // Only the code is filled in, and callPlaceOrderApi is the method that reads it.
        val coupon = CouponCodeListModel()
        coupon.couponCode = AppPreferences.getInstance().getStoredCode()
        couponCodeModel.set(coupon)
    }

    /**
     * Loads the coupons the customer can apply into the coupon list
     */
    private fun fetchCoupons() {
        CouponListRequest(beneId).execute(object : ApiCallbacks.ApiCallback {
            override fun onResponse(data: Any?, response: ApiResponse?) {
                // A reply that is not an array is ignored. The list replaces couponList and the
                // adapter's items, and the list opens only when it is non-empty.
                if (data is JSONArray) {
                    val coupons = Gson().fromJson(data.toString(), Array<CouponCodeListModel>::class.java).toList()
                    couponList.clear()
                    couponList.addAll(coupons)
                    couponAdapter.get()?.submitList(coupons)
                    couponListVisible.set(coupons.isNotEmpty())
                }
            }

            override fun onError(error: Any?) {
                AppUtils.showMessage(activity, activity.getString(R.string.error_general))
            }
        })
    }


    // The send-money page's layout binds these (SendMoneyBinding), and getCalculator,
    // getSourceIncomeLabel and getLimitExceeded above.

    fun getDomesticAmountField(): ObservableField<String> = domesticAmountField

    fun getRateDisplay(): ObservableField<String> = domXRateDisplay

    fun getNetAmountField(): ObservableField<Any?> = netAmountField

    fun getDiscountText(): ObservableField<Any?> = discountText

    fun getPricingRows(): ObservableField<Any?> = pricingRows

    fun getBeneDetailsField(): ObservableField<String> = beneDetailsField

    fun getTermsMessage(): ObservableField<CharSequence?> = termsMessage

    /**
     * The order matches the option switches: priority, bonus, fee waiver.
     */
    fun getOptionListeners(): List<ObservableField<CompoundButton.OnCheckedChangeListener?>> =
        listOf(primaryOptionListener, secondaryOptionListener, tertiaryOptionListener)

    fun getSendAmountWatcher(): TextWatcher? = sendAmountWatcher.get()

    fun getDomesticAmountWatcher(): TextWatcher? = domesticAmountWatcher.get()

    fun getSendAmountEditorListener(): TextView.OnEditorActionListener? = sendAmountEditorListener.get()

    fun getDomesticAmountEditorListener(): TextView.OnEditorActionListener? = domesticAmountEditorListener.get()

    fun getCouponAdapter(): CouponCodeListAdapter? = couponAdapter.get()

    fun getCouponLayoutManager(): RecyclerView.LayoutManager? = couponLayoutManager.get()

    /**
     * The purpose field opens the purposes picker, with the purposes the last rate reply brought
     */
    fun onPurposeClick(view: View) {
        // Nothing happens before loadPurposes builds the picker. A null purpose list shows as
        // empty.
        purposePicker?.let {
            it.setItems(loadedPurposes ?: ArrayList<Any>())
            it.show()
        }
    }

    /**
     * The source field opens the sources-of-income picker, with the sources loaded for the page
     */
    fun onSourceClick(view: View) {
        // Nothing happens before a source fetch has built the picker.
        sourcePicker?.let {
            it.setItems(getSourceIncomeItems())
            it.show()
        }
    }

    /**
     * The layout marks the text it sets from the fields, so that the amount watchers don't take it
     * for typing
     */
    fun setProgrammaticChange(programmatic: Boolean) {
        // Neither watcher resets it, so the caller sets it back to false after writing.
        programmaticChange = programmatic
    }

    /**
     * Companion functions take the controller explicitly and, being inside the class, reach its
     * private state.
     */
    companion object {
        /**
         * Works like the loyalty toggle in resetForm but stores priorityChecked. It mirrors the
         * choice into buttonLabel for a selected beneficiary and, when both amounts are filled,
         * reprices the last side with MIN_TIME, a loading dialog and the chosen row flagged.
         */
        private fun onPriorityChanged(controller: RemitDashboardController, buttonView: CompoundButton?, isChecked: Boolean) {
            controller.priorityChecked = isChecked

            if (controller.beneficiarySelected) {
                controller.buttonLabel.set(isChecked)
            }

            if (!TextUtils.isEmpty(controller.domesticAmountField.get()) &&
                !TextUtils.isEmpty(controller.foreignAmountField.get())) {

                controller.firstLoad = true
                controller.accepted = true

                controller.requestExchangeRate(
                    controller.betterRateLocked,
                    "MIN_TIME"
                )
            }
        }

        private fun onDialogOkClick(dialog: LoadingDialog, view: View?) {
            dialog.dismissDialog()
        }

        private fun onBeneficiarySelected(controller: RemitDashboardController, adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The adapter item must be a BeneficiaryModel, or the cast throws.
            val newBene = adapterView.getItemAtPosition(position) as BeneficiaryModel

            controller.beneficiarySelected = true

            // Name parts are joined with spaces, with no space after the fifth. The bank name,
            // account number and branch follow, each after ", ".
            val details = StringBuilder()
            if (newBene.firstName != null) {
                details.append(newBene.firstName)
                details.append(" ")
            }
            if (newBene.secondName != null) {
                details.append(newBene.secondName)
                details.append(" ")
            }
            if (newBene.thirdName != null) {
                details.append(newBene.thirdName)
                details.append(" ")
            }
            if (newBene.fourthName != null) {
                details.append(newBene.fourthName)
                details.append(" ")
            }
            if (newBene.fiftheName != null) {
                details.append(newBene.fiftheName)
            }

            newBene.relationShipName

            if (newBene.bankName != null) {
                details.append(", ")
                details.append(newBene.bankName)
            }
            if (newBene.bankAccountNumber != null) {
                details.append(", ")
                details.append(newBene.bankAccountNumber)
            }
            if (newBene.bankBranchName != null) {
                details.append(", ")
                details.append(newBene.bankBranchName)
            }

            // UPI beneficiaries show the account number and bank name on two lines, and only when
            // both exist.
            if(newBene.isUpiBene){

                if (newBene.bankName != null && newBene.bankAccountNumber != null) {
                    controller.beneDetailsField.set(
                        newBene.bankAccountNumber + "\n" + newBene.bankName
                    )
                }

            }else {
                controller.beneDetailsField.set(details.toString())
            }

            // beneId is set before loadSourceOfIncome, whose success loads this beneficiary's
            // remit details.
            controller.beneId = newBene.idNo.toString()
            controller.amountHint = newBene.countryId
            controller.currencyId = newBene.currencyId

            controller.sourceErrorVisible.set(false)
            controller.detailVisible.set(true)
            controller.loadSourceOfIncome()

            // ===== TIME CHECK LOGIC =====
            // A newly added beneficiary stays locked for the configured number of minutes (default 30)
            var newBeneLimitMinutes = "30"
            if (SessionManager.getInstance(controller.activity).getUserProfile() != null &&
                SessionManager.getInstance(controller.activity).getUserProfile()!!.config != null &&
                SessionManager.getInstance(controller.activity).getUserProfile()!!.config.newBeneTransactionTimeLimit != null
            ) {
                newBeneLimitMinutes = SessionManager.getInstance(controller.activity).getUserProfile()!!.config.newBeneTransactionTimeLimit
            }

            if (newBene.createdDate != null) {
                // createdDate is read as epoch milliseconds, since it is compared with
                // currentTimeMillis. With limit "30", created at 1,000,000 and now 2,000,000, the
                // expiry is 2,800,000 and the alert counts down 800,000 ms.
                val createdAt = newBene.createdDate.toLong()
                val now = System.currentTimeMillis()
                // minutes * 60 * 1000 is Int arithmetic before it is added to the Long, so a limit
                // above 35791 minutes overflows.
                val expiry = createdAt + newBeneLimitMinutes.toInt() * 60 * 1000

                if (now < expiry) {
                    val timerDialog = LoadingDialog(controller.activity)
                    timerDialog.showTimerAlert(
                        "Alert",
                        expiry - now,
                        controller.activity.getString(R.string.btn_ok),
                        { clickedView -> onDialogOkClick(timerDialog, clickedView) }
                    )
                }
            }
        }
        private fun onBonusChanged(controller: RemitDashboardController, buttonView: CompoundButton?, isChecked: Boolean) {
            // bonusSelected feeds submitRemittance's bonus flag.
            controller.bonusSelected = isChecked

            val exchangeRate = controller.dynamicPricing?.exRateBreakup

            // Without a breakup nothing is redrawn. With one, the foreign text switches between
            // the amount with and without bonus, and defaultRemit must be set.
            exchangeRate?.let { rateBreakup ->
                if (isChecked) {
                    controller.forAmountField.set(
                        AppUtils.formatAmount(controller.dynamicPricing!!.exRateBreakup.forAmountWithBonus) +
                                " " + controller.defaultRemit!!.forCurrencyModel.quoteName
                    )
                } else {
                    controller.forAmountField.set(
                        AppUtils.formatAmount(controller.dynamicPricing!!.exRateBreakup.forAmount) +
                                " " + controller.defaultRemit!!.forCurrencyModel.quoteName
                    )
                }
            }
        }
        private fun onFeeWaiverChanged(controller: RemitDashboardController, buttonView: CompoundButton?, isChecked: Boolean) {
            // Only records the fee waiver choice.
            controller.feeWaived = isChecked
        }
        private fun onNavigationDone(controller: RemitDashboardController) {
            controller.confirmedFlag = false
        }
        private fun onConfirmClick(controller: RemitDashboardController, view: View?) {

            // Confirming the IMPS prompt lets isPricingAvailable pass a model that carries an
            // error. alertDialog is nulled so the next prompt can show.
            controller.alertDialog?.dismissDialog()
            controller.isCouponApplied = true
            controller.alertDialog = null
        }
        private fun onDismissClick(controller: RemitDashboardController, view: View?) {

            // Declining keeps isPricingAvailable false for such a model and nulls alertDialog.
            controller.alertDialog?.dismissDialog()
            controller.isCouponApplied = false
            controller.alertDialog = null
        }


    }
}
