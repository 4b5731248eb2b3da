/*
 * Routes every screen change through one object. Each route builds an Intent, copies any extras
 * bundle onto it and starts the target from the calling activity. Many entry points are aliases
 * that forward to openHome, navigateToRemitFlow, openAddBeneficiary, openPage or navigateBack, so
 * a change to one of those changes all its aliases. Pages with no screen open under
 * AppController.domainUrl, and send-money routes pass through home with position set to
 * SEND_MONEY_PAGE.
 */
package com.evvato.amxremit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.evvato.amxremit.beneficiaryManagement.activity.EditBeneficiaryActivity
import com.evvato.amxremit.beneficiaryManagement.activity.TransactionListNewActivity
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.fcmnotification.FeedbackActivity
import com.evvato.amxremit.fxOrder.activities.MyCartActivity
import com.evvato.amxremit.insurance.activity.InsuranceDetailsActivity
import com.evvato.amxremit.login.LoginActivity
import com.evvato.amxremit.quick_add_beneficiary.OverviewQuickBeneficiaryActivity
import com.evvato.amxremit.transaction.TransactionActivity

/**
 * The app's routes between screens. `helper`, `navigationHelper` and `instance` are this same
 * navigator under the names its callers use.
 */
object AppNavigator {
    @JvmField
    val helper = this

    @JvmField
    val navigationHelper = this

    @JvmField
    val instance = this

    /**
     * The log-in screen, with the back stack cleared
     */
    @JvmStatic
    fun navigateToLogin(activity: Activity) {
        // CLEAR_TASK removes the session's screens from the back stack under log-in. It only takes
        // effect together with NEW_TASK.
        activity.startActivity(Intent(activity, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    fun openLogin(activity: Activity) = navigateToLogin(activity)

    /**
     * The home screen, with the extras passed on (`position` picks its page)
     */
    @JvmOverloads
    fun openHome(activity: Activity, bundle: Bundle? = null) {
        val intent = Intent(activity, DashboardActivity::class.java)
        // With a null bundle the dashboard gets no position extra and picks its page by itself.
        if (bundle != null) intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    @JvmStatic
    fun navigateToHome(activity: Activity) = openHome(activity)

    @JvmOverloads
    fun openDashboard(activity: Activity, bundle: Bundle? = null) = openHome(activity, bundle)

    /**
     * The foreign-currency cart, with the extras passed on
     */
    fun openMyCart(activity: Activity, bundle: Bundle?) {
        val intent = Intent(activity, MyCartActivity::class.java)
        if (bundle != null) intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    /**
     * The home screen's send-money page (its `position`)
     */
    const val SEND_MONEY_PAGE = 1

    /**
     * The request code of the screens that add a beneficiary; they answer RESULT_OK with
     * `BeneAddedSuccessfully`
     */
    const val ADD_BENE_REQUEST = 201

    /**
     * The send-money page for the beneficiary [idNo]
     */
    fun openRemit(activity: Activity, idNo: String?, naturalized: Boolean, country: String?) {
        // Keys that the home screen's send-money page reads. For example, openRemit(a, "42",
        // false, "X") yields idNo=42, isNaturalized=false, countryName=X and then position=1.
        val bundle = Bundle()
        bundle.putString("idNo", idNo)
        bundle.putBoolean("isNaturalized", naturalized)
        bundle.putString("countryName", country)
        navigateToRemitFlow(activity, bundle)
    }

    fun openRepeatRemittance(activity: Activity, bundle: Bundle?) = navigateToRemitFlow(activity, bundle)

    /**
     * The home screen's send-money page, with the extras passed on
     */
    @JvmStatic
    fun navigateToRemitFlow(activity: Activity, bundle: Bundle?) {
        // Copied into a new Bundle so that adding position never changes the caller's bundle. A
        // null bundle starts empty.
        val extras = Bundle(bundle ?: Bundle())
        // Written after the copy, so it overrides any position the caller passed.
        extras.putInt("position", SEND_MONEY_PAGE)
        openHome(activity, extras)
    }

    /**
     * The details of the beneficiary kept in `store.BeneficiaryHolder`, to see and edit
     */
    fun openBeneDetails(activity: Activity) {
        activity.startActivity(Intent(activity, EditBeneficiaryActivity::class.java))
    }

    fun openUpdateBene(activity: Activity) = openBeneDetails(activity)

    /**
     * Adding a beneficiary: the overview of the quick-add details, for a result
     */
    fun openAddBeneficiary(activity: Activity, bundle: Bundle?) {
        val intent = Intent(activity, OverviewQuickBeneficiaryActivity::class.java)
        if (bundle != null) intent.putExtras(bundle)
        // Started for a result, so the caller's onActivityResult sees request code 201 and can
        // react when RESULT_OK arrives.
        activity.startActivityForResult(intent, ADD_BENE_REQUEST)
    }

    fun openAddBene(activity: Activity) = openAddBeneficiary(activity, null)

    fun openNewBene(activity: Activity) = openAddBeneficiary(activity, null)

    /**
     * The transaction history; the bundle's "PB" picks the list shown first
     */
    @JvmStatic
    fun openRemitHistory(activity: Activity, bundle: Bundle?) {
        // putExtras with an empty bundle adds nothing, so a null bundle opens the history with its
        // own default list.
        activity.startActivity(Intent(activity, TransactionListNewActivity::class.java).putExtras(bundle ?: Bundle()))
    }

    /**
     * The status and receipt of a transaction, the bundle's extras naming it; with none named, the
     * transaction history, whose rows open each
     */
    @JvmStatic
    fun openReceipt(activity: Activity, bundle: Bundle?) {
        // No bundle, or a bundle without documentNumber, falls back to the history. The early
        // return keeps TransactionActivity from starting as well.
        if (bundle?.getString("documentNumber") == null) return openRemitHistory(activity, bundle)
        activity.startActivity(Intent(activity, TransactionActivity::class.java).putExtras(bundle ?: Bundle()))
    }

    /**
     * The user's insurance details
     */
    fun openInsurance(activity: Activity) {
        activity.startActivity(Intent(activity, InsuranceDetailsActivity::class.java))
    }

    /**
     * The feedback page: the bundle's "url", else the app's rating page
     */
    @JvmStatic
    fun openRating(activity: Activity, bundle: Bundle?) {
        // A caller's bundle is used as given, even without a url. Only a null bundle gets the
        // default, and trailing slashes on the base are trimmed so exactly one slash comes before
        // rating.
        val extras = bundle ?: Bundle().apply { putString("url", AppController.domainUrl.trimEnd('/') + "/rating") }
        activity.startActivity(Intent(activity, FeedbackActivity::class.java).putExtras(extras))
    }

    /**
     * The payment page the server returned
     */
    @JvmStatic
    fun navigateToPayment(activity: Activity, url: String, bundle: Bundle?) {
        // ACTION_VIEW hands the URL to whichever app handles it. The extras travel with the
        // intent, but only a receiver that reads them uses them.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtras(bundle ?: Bundle()))
    }

    /**
     * The app's web page of the given name; this version holds no screen for it
     */
    private fun openPage(activity: Activity, page: String) {
        // trimEnd drops every trailing slash of the base, so the joined address has exactly one
        // slash before page.
        activity.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse(AppController.domainUrl.trimEnd('/') + "/" + page)))
    }

    fun openHelp(activity: Activity, bundle: Bundle?) = openPage(activity, "help")

    fun openTermsAndConditions(activity: Activity, bundle: Bundle?) = openPage(activity, "terms")

    fun openRegister(activity: Activity) = openPage(activity, "register")

    fun openLink(activity: Activity) = openPage(activity, "link")

    @JvmStatic
    fun openCancellation(activity: Activity, bundle: Bundle?) = openPage(activity, "cancellation")

    /**
     * Dials the support number the session keeps
     */
    fun openSupport(activity: Activity) {
        // An empty stored number still opens the dialer, with no number filled in.
        val number = SessionManager.getInstance(activity).supportPhone
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    /**
     * Finishes the screen with the exit transition
     */
    @JvmStatic
    fun navigateBack(activity: Activity) {
        // finish comes first and the transition right after, because overridePendingTransition
        // applies to the transition that the finish has just started.
        activity.finish()
        NavigationHelper.applyExitAnimation(activity)
    }

    @JvmStatic
    fun handleBackPressed(activity: Activity) = navigateBack(activity)

    @JvmStatic
    fun navigateFromLogin(activity: Activity) = navigateBack(activity)

    @JvmStatic
    fun navigateFromShareContact(activity: Activity) = navigateBack(activity)

    @JvmStatic
    fun navigateFromBranchList(activity: Activity) = navigateBack(activity)

    object NavigationHelper {
        /**
         * The exit transition of a screen that finishes
         */
        @JvmStatic
        fun applyExitAnimation(context: Context) {
            // A context that is not an activity has no window transition to set, so it is ignored.
            if (context is Activity) {
                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }
}
