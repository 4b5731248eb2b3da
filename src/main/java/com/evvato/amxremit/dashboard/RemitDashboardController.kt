package com.evvato.amxremit.dashboard

import android.app.Activity
import android.app.Dialog
import android.os.Handler

import androidx.databinding.j_2

import com.evvato.amxremit.BaseActivity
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
import com.evvato.amxremit.model.bpi.BPIPackageModel
import com.evvato.amxremit.model.purposerOfTransactionModel.PurposeOfTransactionModel

import org.json.JSONArray
import org.json.JSONObject

import adapters.MainAdapter
import dialogs.LoadingDialog
import handlers.ErrorHandler
import services.RateService

/**
 * A single instance is the callback target for all five listener interfaces, so every callback
 * reads and writes the same shared fields below.
 */
class RemitDashboardController : OnErrorScreenCallback,ItemSelectionListener,DynamicPricingItemSelectedListener, TimeCompletionListener,
    PreFlexAmountListener {

    /**
     * Integer counters and positions start at 0, which is also a valid first index, so 0 alone
     * cannot signal that nothing has been set yet.
     */
    private var beneDeductBucketCount: Int = 0
    private var rateText: String? = null
    private var dynamicPricingJsonArray: JSONArray? = null
    /**
     * Each nullable field starts as null, so any read before assignment has to go through a safe
     * call or a null check.
     */
    private var progressDialog: LoadingDialog? = null
    private var alertDialog: LoadingDialog? = null
    private var isAmountLocked: Boolean = false
    private var dynamicPricing: DynamicPricingModel? = null
    private var dynamicPricing2: DynamicPricingModel? = null
    private var defaultRemit: DefaultRemitModel?=null
    private var bpiPackage: BPIPackageModel? = null
    private var dto: Dto? = null
    private var exchangeRate: ExchangeRateResponse?=null
    private var domAmountText: String? = null
    private var domCurrencyText: String? = null
    private var dirty: Boolean = false
    private var domesticXRate: String? = null
    private var amountHint: String? = null
    private var customerName:String? = null
    private var beneficiaryId: String? = null
    private var beneCurrency: String? = null
    private var deliveryDuration: String?=null
    private var purposeText: String? = null
    private var count: Int = 0
    private var destinationCountry: String? = null
    private var postionP: Int=0
    private var currencyCode:String?=null
    private var postionC: Int=0
    private var beneId: String? = null
    private var isAmountValid: Boolean=false
    private var beneficiaryText: String? = null
    private var amountInput: String? = null
    private var couponCode:String?=null
    private var detailsJson: JSONObject? = null
    private var pricingJson: JSONObject? = null
    private var isLoading: Boolean = false
    private var justEnded: Boolean = false
    private var amountChanged: Boolean =false
    private var dynamicEnabled: Boolean=false
    private var flexEnabled: Boolean=false
    private var firstLoad: Boolean=false
    private var firstLoad2: Boolean = false
    private var alertDialog1: Dialog?=null
    /**
     * The star-projected type means elements are read only as Any?, and nothing can be added
     * through this reference.
     */
    private var pendingList: ArrayList<*>?=null
    private var isAmountValid1: Boolean=false
    private var accountNumber: String? = null
    private var isPopupOpen: Boolean=false
    private var betterRateFlag: Boolean=false
    private var betterRateSuppressed: Boolean=false
    private var isFragmentOpen:Boolean=false
    private var transactionHistory: TransactionHistoryModel? = null
    private var accepted: Boolean=false
    private var isCouponApplied2: Boolean=false
    private var hasSeen: Boolean=false
    private var isFiltered: Boolean=false
    private var isProcessing: Boolean=false
    private var isColFull: Boolean=false
    private var isCouponApplied: Boolean=false
    /**
     * This starts null rather than 0, so callers must handle null before using it as an index.
     */
    private var selectedIndex: Int?=null
    private var isEnabled: Boolean=false
    private var sourceAdapter:MainAdapter?=null
    private var loadingDialog: LoadingDialog? = null
    private var purposeAdapter:MainAdapter?=null
    private var mandatory: Boolean=false
    private var sourceOfIncome: SourceIncomeModel? = null
    private var purposeOfTransaction: PurposeOfTransactionModel? = null
    private var customerChoiceMode: Int=0
    private var destinationCountryCd: String? = null
    private var navigator: DashboardNavigator? = null
    /**
     * These start null like the fields above and must be null-checked before each use.
     */
    private var bucketLabel: j_2? = null
    private var domesticAmountField: j_2? = null
    private var domXRateDisplay: j_2? = null
    private var expandedState: j_2? = null
    private var errorMessageField: j_2? = null
    private var foreignAmountField: j_2? = null
    private var bankNameText: j_2? = null
    private var bankRebateApplied: j_2? = null
    private var couponButtonVisible: j_2? = null
    private var couponInfoText: j_2? = null
    private var cachedAmountText:String?=null
    private var currencyId: String? = null
    private var countryId: String? = null
    private var couponCodeField: j_2? = null
    private var couponVisible: j_2? = null
    private var minLimit: j_2? = null
    private var purposeField: j_2? = null
    private var domesticChecked: j_2? = null
    private var isT2: j_2? = null
    private var durationLabel: j_2? = null
    private var detailVisible: j_2? = null
    private var beneficiaryNameText:j_2? = null
    private var amountLocked: j_2? = null
    private var bankVisible: j_2? = null
    private var isLoadingData: j_2? = null
    private var bankChecked: j_2? = null
    private var amountWithBonusText: j_2? = null
    private var amountVisibility: j_2? = null
    private var bonusVisibility: j_2? = null
    private var bonusEnabled: j_2? = null
    private var isLoading2: j_2? = null
    private var dynamicPriceVisible: j_2? = null
    private var rlCards: j_2? = null
    private var bonusAmountText: j_2? = null
    private var transactionFeeField: j_2? = null
    private var commission: j_2? = null
    private var commissionField: j_2? = null
    private var addressField: j_2? = null
    private var bankField: j_2? = null
    private var giftChecked: j_2? = null
    private var amountWithBonusDetailText: j_2? = null
    private var minCouponLimit: j_2? = null
    private var maxCouponLimit: j_2? = null
    private var showCouponLimit: j_2? = null
    private var forBonusAmountDisplay: j_2? = null
    private var destinationField:j_2? = null
    private var beneNumberText: j_2? = null
    private var branchField: j_2? = null
    private var bonusWarning: j_2? = null
    private var forAmountField: j_2? = null
    private var forCurrencyName: j_2? = null
    private var cityField: j_2? = null
    private var dynToFrom: j_2? = null
    private var errorVisible2: j_2? = null
    private var errorVisible: j_2? = null
    /**
     * This is a non-null val, so callers need no null check, and it cannot be reassigned once set.
     */
    private val accountText: j_2
    private val amountEditable: j_2
    private var animationRes: j_2? = null
    private var beneCountryField: j_2? = null
    private var buttonLabel: j_2? = null
    private var defaultRemitJSON: j_2? = null
    private var dialogVisible: j_2? = null
    private var exchangeRate2: j_2? = null
    private var discount: j_2? = null
    private var isLoading3: j_2? = null
    private var fee: String?=null
    private var isPricingClicked: Boolean=false
    private var itemCount: Int=0
    private var retryCount: Int=0
    private var lastPositionC: Int=0
    /**
     * List<*> gives read-only access with elements typed as Any?, so this reference cannot modify
     * the list.
     */
    private var itemList: List<*>?=null
    private var amountErrorField:j_2? = null
    private var beneDetailsField: j_2? = null
    private var cardVisible: j_2? = null
    private var bonusApplied: j_2? = null
    private var dealField: j_2? = null
    private var bonusDetailText: j_2? = null
    private var buttonEnabled: j_2? = null
    private var couponActive: j_2? = null
    private var bankLabelText: j_2? = null
    private var betterRateLocked: Boolean=false
    private var betterRateSet: Boolean=false
    /**
     * The reference is fixed, but the list can still be cleared or shrunk through it. No element
     * can be added through the star-projected type.
     */
    private val extraItems: ArrayList<*>
    private var productDesClickable: j_2? = null
    private val couponList: ArrayList<*>
    private val cachedSearchList: ArrayList<*>
    private var additionalAmountsList: ArrayList<*>?=null
    private var currencyList: ArrayList<*>?=null
    private var lastPositionA: Int=0
    private var activeTab: Int=0
    private var columnCount: Int=0
    /**
     * This is a non-null val like accountText, so it is usable without a null check and cannot be
     * reassigned.
     */
    private val accountField: j_2
    private val beneNameField: j_2
    private var resetCtaVisibility: Boolean = false
    private var isRefreshing: Boolean = false
    private var bonusStatus: String? = null
    private var pricingIndex: Int=0
    private var charges: j_2? = null
    private var destinationList: ArrayList<*>?=null
    private var deliveryMethod: String? = null
    private val bonusAmountDisplay: j_2
    /**
     * This is a fixed star-projected list like extraItems: removals and clear work through it, but
     * additions do not.
     */
    private val selectedItems: ArrayList<*>
    private var couponInput: j_2?=null
    private var debitChecked: j_2? = null
    private var bucketState: j_2? = null
    private var balance: j_2? = null
    private var nextButtonText: j_2? = null
    private var itemCount2: j_2? = null
    private var bonusRowVisibility: j_2? = null
    private val emailField: j_2
    private val updateForBonusAmount: j_2
    private var activity2: BaseActivity?=null
    private var handler: Handler? = null
    private var amountFormatter: RateService?=null
    private var isDealShown: Boolean = false
    private var isBonusShown: Boolean = false
    private var isCouponShown: Boolean = false
    private var dashboardNavigator: DashboardNavigator? = null
    private var remitCalculator: ErrorHandler? = null
    private var activity: Activity?=null
    private var inProgress: Boolean = false
    private var waitDialog: LoadingDialog? = null
    private var itemList2: ArrayList<*>?=null
    private var itemList3: ArrayList<*>?=null
    private var selectedItems2: ArrayList<*>? = null
    private var noChoice: Int=0
    private var industryId: String?=null
}
