/*
 * Drives a five-page security-question pager: each page's answer is stored in the answers list at
 * the slot for that page's index, and the pager moves on until the answer on page 4 starts a
 * network submission. Which submission runs depends on finalStepFlag: while it is false, the
 * answers go through RegistrationSubmitter and RegistrationCallback sends the user onward in
 * registration; after enableFinalStep, SecurityAnswerSubmitter is used and SecurityAnswerCallback
 * handles the outcome. Both callbacks share the controller's loadingDialog, which the submit
 * methods show and the handlers dismiss, and they log analytics and show messages or dialogs on
 * the activity. The blocked flag is read once from the launching intent and makes a successful
 * registration return a result instead of opening the next screen.
 */
package securityquestion

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiErrorKey
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.apiclient.ErrorType
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener
import com.evvato.amxremit.model.AnswerModel
import com.evvato.amxremit.model.EventModel
import com.evvato.amxremit.model.SecurityQuestionModel
import com.evvato.amxremit.registeration.LoginDetailActivity
import com.evvato.amxremit.registeration.PhishingImageActivity
import com.modernexchnage.omn.R
import org.json.JSONObject
import securitysetup.RegistrationSubmitter
import securityupdate.SecurityAnswerSubmitter
import utils.AnalyticsManager
import utils.AppUtils
import utils.LoadingDialog

/**
 * Controller for managing all interactions between Activity and its related fragments
 */
class SecurityQuestionController(
    private val activity: BaseActivity,
    private val fragmentManager: FragmentManager,
    private val fragmentList: ArrayList<Fragment>,
    private val partial: Boolean
) {
    private val metadata = HashMap<String, Any>()
    /**
     * Must be assigned before saveAnswer or moveToPreviousPage is called, because both dereference
     * it with !!.
     */
    var viewPager: ViewPager? = null
    /**
     * Copied into the "isEmail" extra of the next registration screen's intent; it stays false
     * unless the owner sets it.
     */
    var email: Boolean = false
    /**
     * Holds one AnswerModel per answered page, indexed by pager position, so answers[i] is always
     * the answer from page i.
     */
    private val answers = ArrayList<AnswerModel>()

    /**
     * Observable holders, so bound views update when the adapter, the page or the final-step state
     * changes.
     */
    val adapterState = ObservableField<SecurityQuestionPagerAdapter>()
    val pageIndex = ObservableField(0)
    /**
     * Selects which endpoint the last page submits to: false for registration, true for the
     * security answer update.
     */
    val finalStepFlag = ObservableField(false)

    /**
     * Created in init and replaced by submitSecurityAnswers before each update; the handlers
     * dismiss whichever instance is current at that moment.
     */
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Reused buffer for AnalyticsManager; it is cleared before each error event, so each call
     * sends exactly one event.
     */
    private var eventList = ArrayList<EventModel>()
    private var blocked = false

    /**
     * The adapter is built during construction, so adapterState already holds a value when the
     * views first bind to it.
     */
    init {
        loadingDialog = LoadingDialog(activity)

        initPagerAdapter()

        val extras = activity.intent?.extras

        // When the key is missing, blocked keeps its default of false, and success then opens the
        // next registration screen.
        if (extras != null && extras.containsKey("block")) {
            blocked = extras.getBoolean("block")
        }

    }

    /**
     * The result arrives in SecurityAnswerCallback, which dismisses the dialog shown here on every
     * path.
     */
    private fun submitSecurityAnswers() {
        loadingDialog = LoadingDialog(activity)
        loadingDialog.show(activity.getString(R.string.label_loading))

        SecurityAnswerSubmitter(answers, null)
            .submit(loadingDialog, activity, SecurityAnswerCallback())
    }


    /**
     * isSecurityQuestionSet must be non-null in the session, or the !! throws before anything is
     * sent. The dialog shown here is dismissed by RegistrationCallback on both the response path
     * and the error path.
     */
    private fun submitRegistrationAnswers(partial: Boolean) {
        val submitter = RegistrationSubmitter(
            SessionManager.getInstance(activity).isSecurityQuestionSet!!,
            partial,
            answers
        )
        loadingDialog.show(activity.getString(R.string.label_loading))
        submitter.submit(RegistrationCallback(partial))
    }

    /**
     * Stores the answer for the current page. Example: answers holds 2 entries and the user is on
     * page 1, so 1 >= 1 and slot 1 is replaced. On page 2, 1 >= 2 fails and the model is appended
     * at index 2, which keeps list index and page number aligned.
     */
    fun saveAnswer(question: SecurityQuestionModel, answer: String) {
        val index = viewPager!!.currentItem

        // Page 4 (the fifth page) is the last one. Its answer takes its page's slot as on the
        // other pages, so submitting again from it replaces the entry.
        if (viewPager!!.currentItem == 4) {
            //Its final screen so add to list and move ahead
            val model = AnswerModel()
            model.questionSrNo = question.questId
            model.answer = answer
            if (answers.size - 1 >= index) answers[index] = model else answers.add(model)

            // The partial value passed here is the one given to the constructor, and
            // RegistrationCallback keeps it to choose the next screen.
            if (!finalStepFlag.get()!!)
                submitRegistrationAnswers(partial)
            else
                submitSecurityAnswers()
        } else {
            val model = AnswerModel()
            model.questionSrNo = question.questId
            model.answer = answer

            // Same replace-or-append rule as on the last page, so going back and answering a page
            // again does not add a duplicate entry.
            if (answers.size - 1 >= viewPager!!.currentItem)
                answers[index] = model
            else
                answers.add(model)

            // The answer is stored before the page changes, so it is already in the list when the
            // next page is shown.
            viewPager!!.currentItem = index + 1
        }
    }

    /**
     * Stored answers are kept when going back; saving that page again replaces its entry.
     */
    fun moveToPreviousPage() {
        val index = viewPager!!.currentItem
        viewPager!!.currentItem = index - 1
    }

    /**
     * Wraps fragmentList in a new adapter and publishes it through adapterState; calling it again
     * replaces the adapter.
     */
    fun initPagerAdapter() {
        adapterState.set(SecurityQuestionPagerAdapter(fragmentManager, fragmentList))
    }

    /**
     * Nothing in this class sets the flag back to false, so every later page-4 submission goes to
     * the security answer update.
     */
    fun enableFinalStep() {
        finalStepFlag.set(true)
    }

    /**
     * Handles the result of the security answer update. It dismisses the loading dialog first,
     * then branches on response.status and messageKey, logging an EVENT_UPDATE_SQA analytics event
     * on most failure paths.
     */
    inner class SecurityAnswerCallback : ApiCallbacks.ApiCallback {
        private fun handleSubmitResponse(data: JSONObject?, response: ApiResponse?) {
            loadingDialog.dismiss()
            // Success needs a non-null data object and a status of "SUCCESS", compared without
            // regard to case.
            if (data != null && response!!.status.equals("SUCCESS", true)) {
                if (response.status.equals("SUCCESS", true)) {
                    // Any exception while building or logging the event is caught and ignored, so
                    // the success dialog still appears.
                    try {
                        val map = HashMap<String, Any>()
                        val extraParams = HashMap<String, Any>()
                        if (SessionManager.getInstance(activity).userProfile != null) {
                            val profile = SessionManager.getInstance(activity).userProfile!!
                            if (profile.customerId != null) {
                                map["customerId"] = profile.customerId!!.toInt()
                            }
                        }
                        // customerId is added only when both the profile and its id exist; status
                        // is always present.
                        map["status"] = "SUCCESS"
                        AnalyticsLogger.logEvent(
                            activity,
                            map,
                            extraParams,
                            AnalyticsEvent.EVENT_UPDATE_SQA.name
                        )
                    } catch (e: Exception) {
                    }
                    // The positive button of this dialog goes to the login screen through
                    // DialogCloseListener.
                    AppUtils.showDialog(
                        activity,
                        activity.resources.getString(R.string.label_success),
                        activity.resources.getString(R.string.question_update_sucess),
                        activity.resources.getString(R.string.btn_ok),
                        null,
                        DialogCloseListener(this@SecurityQuestionController)
                    )
                }
            } else if (!response!!.status.equals("SEND_OTP_LIMIT_EXCEEDED") && !response.status.equals("OTP_ATTEMPT_EXCEEDED")) {
                // Reached for failure statuses other than the two OTP limits. A messageKey
                // containing USER_LOGIN_ATTEMPT_EXCEEDED shows the account-lock alert with the
                // support phone and email, and its button only closes the alert.
                if (response.messageKey != null && response.messageKey!!.contains("USER_LOGIN_ATTEMPT_EXCEEDED")) {
                    try {
                        val map = HashMap<String, Any>()
                        val extraParams = HashMap<String, Any>()
                        if (SessionManager.getInstance(activity).userProfile != null) {
                            val profile = SessionManager.getInstance(activity).userProfile!!
                            if (profile.customerId != null) {
                                map["customerId"] = profile.customerId!!.toInt()
                            }
                        }
                        map["status"] = "FAILURE"
                        AnalyticsLogger.logEvent(
                            activity,
                            map,
                            extraParams,
                            AnalyticsEvent.EVENT_UPDATE_SQA.name
                        )
                    } catch (e: Exception) {
                    }

                    // A separate LoadingDialog instance shows the alert, so loadingDialog, which
                    // is already dismissed, is not reused.
                    val dialog = LoadingDialog(activity)
                    dialog.showAlertDialog(
                        activity.resources.getString(R.string.label_alert)
                        , String.format(
                            activity.getString(R.string.account_lock_dialog_message),
                            SessionManager.getInstance(activity).supportPhone
                            , SessionManager.getInstance(activity).supportEmail
                        )
                        , SessionManager.getInstance(activity).supportPhone
                        , { dialog.dismiss() },
                        true
                    )
                } else if (response.messageKey.equals("SEND_OTP_LIMIT_EXCEEDED")) {
                    // Matches SEND_OTP_LIMIT_EXCEEDED in messageKey. The status of that name was
                    // already sent to the final else branch, so this branch covers other statuses
                    // that carry this key.
                    try {
                        val map = HashMap<String, Any>()
                        val extraParams = HashMap<String, Any>()
                        if (SessionManager.getInstance(activity).userProfile != null) {
                            val profile = SessionManager.getInstance(activity).userProfile!!
                            if (profile.customerId != null) {
                                map["customerId"] = profile.customerId!!.toInt()
                            }
                        }
                        map["status"] = "FAILURE"
                        AnalyticsLogger.logEvent(
                            activity,
                            map,
                            extraParams,
                            AnalyticsEvent.EVENT_UPDATE_SQA.name
                        )
                    } catch (e: Exception) {
                    }
                    AppUtils.showMessage(activity, response.message)
                    loadingDialog.dismiss()
                } else if (response.status.equals("SEND_OTP_LIMIT_WAIT")) {
                    // A wait status: a FAILURE event is logged and the user is told how long to
                    // wait.
                    try {
                        val map = HashMap<String, Any>()
                        val extraParams = HashMap<String, Any>()
                        if (SessionManager.getInstance(activity).userProfile != null) {
                            val profile = SessionManager.getInstance(activity).userProfile!!
                            if (profile.customerId != null) {
                                map["customerId"] = profile.customerId!!.toInt()
                            }
                        }
                        map["status"] = "FAILURE"
                        AnalyticsLogger.logEvent(
                            activity,
                            map,
                            extraParams,
                            AnalyticsEvent.EVENT_UPDATE_SQA.name
                        )
                    } catch (e: Exception) {
                    }
                    // messageKey must hold a colon followed by the wait time; for example "KEY:30"
                    // splits into ["KEY", "30"] and produces "Please try after 30 seconds".
                    val seconds: List<String> =
                        response.messageKey.split(":")
                    AppUtils.showMessage(
                        activity,
                        "Please try after " + seconds[1] + " seconds"
                    )
                } else {
                    //Default error message
                    if (response.messageKey!!.contains("USER_LOGIN_ATTEMPT_EXCEEDED")) {
                        loadingDialog.dismiss()

                        // Same account-lock handling as above: a FAILURE event followed by the
                        // alert whose button only closes it.
                        try {
                            val map = HashMap<String, Any>()
                            val extraParams = HashMap<String, Any>()
                            if (SessionManager.getInstance(activity).userProfile != null) {
                                val profile = SessionManager.getInstance(activity).userProfile!!
                                if (profile.customerId != null) {
                                    map["customerId"] = profile.customerId!!.toInt()
                                }
                            }
                            map["status"] = "FAILURE"
                            AnalyticsLogger.logEvent(
                                activity,
                                map,
                                extraParams,
                                AnalyticsEvent.EVENT_UPDATE_SQA.name
                            )
                        } catch (e: Exception) {
                        }
                        val dialog = LoadingDialog(activity)
                        dialog.showAlertDialog(
                            activity.resources.getString(R.string.label_alert),
                            String.format(
                                activity.getString(R.string.account_lock_dialog_message),
                                SessionManager.getInstance(activity).supportPhone
                                , SessionManager.getInstance(activity).supportEmail
                            ),
                            SessionManager.getInstance(activity).supportPhone,
                            { dialog.dismiss() },
                            true
                        )
                    } else if (TextUtils.isEmpty(response.messageKey)
                        && response.messageKey != "null"
                        && response.message != "null"
                    ) {
                        // Taken when messageKey is null or empty and message is not the literal
                        // text "null"; the server's message is shown as it is.
                        AppUtils.showMessage(activity, response.message)
                        loadingDialog.dismiss()
                    } else if (response.message != null && (response.messageKey != null && (response.messageKey == "INVALID_OTP" || response.message == "INVALID_OTP"))) {
                        // INVALID_OTP in either field shows the local incorrect-OTP text, and no
                        // analytics event is logged.
                        AppUtils.showMessage(
                            activity,
                            activity.getString(R.string.error_incorrect_otp)
                        )
                    } else {
                        // Any other failure logs a FAILURE event, then shows the server's message,
                        // or the general error text when the message is null.
                        try {
                            val map = HashMap<String, Any>()
                            val extraParams = HashMap<String, Any>()
                            if (SessionManager.getInstance(activity).userProfile != null) {
                                val profile = SessionManager.getInstance(activity).userProfile!!
                                if (profile.customerId != null) {
                                    map["customerId"] = profile.customerId!!.toInt()
                                }
                            }
                            map["status"] = "FAILURE"
                            AnalyticsLogger.logEvent(
                                activity,
                                map,
                                extraParams,
                                AnalyticsEvent.EVENT_UPDATE_SQA.name
                            )
                        } catch (e: Exception) {
                        }
                        if (response.message != null) {
                            AppUtils.showMessage(activity, response.message)
                        } else {
                            AppUtils.showMessage(
                                activity,
                                activity.getString(R.string.error_general)
                            )
                        }
                    }
                }
            } else {
                // Reached when status is exactly SEND_OTP_LIMIT_EXCEEDED or OTP_ATTEMPT_EXCEEDED,
                // compared case-sensitively. Unlike the other lock alerts, this one's button also
                // goes to the home screen.
                try {
                    val map = HashMap<String, Any>()
                    val extraParams = HashMap<String, Any>()
                    if (SessionManager.getInstance(activity).userProfile != null) {
                        val profile = SessionManager.getInstance(activity).userProfile!!
                        if (profile.customerId != null) {
                            map["customerId"] = profile.customerId!!.toInt()
                        }
                    }
                    map["status"] = "FAILURE"
                    AnalyticsLogger.logEvent(
                        activity,
                        map,
                        extraParams,
                        AnalyticsEvent.EVENT_UPDATE_SQA.name
                    )
                } catch (e: Exception) {
                }
                val dialog = LoadingDialog(activity)
                dialog.showAlertDialog(activity.resources.getString(R.string.label_alert),
                    String.format(
                        activity.getString(R.string.account_lock_dialog_message),
                        SessionManager.getInstance(activity).supportPhone
                        , SessionManager.getInstance(activity).supportEmail
                    ),
                    SessionManager.getInstance(activity).supportPhone,
                    View.OnClickListener {
                        dialog.dismiss()
                        AppNavigator.navigateToHome(activity)
                    },
                    true
                )
            }
        }

        /**
         * Handles failures that produced no API response. An empty or null message falls back to
         * the general error text.
         */
        private fun handleSubmitError(error: ApiError) {
            loadingDialog.dismiss()
            if (!TextUtils.isEmpty(error.message)) {
                AppUtils.showMessage(activity, error.message)
            } else {
                AppUtils.showMessage(activity, activity.getString(R.string.error_general))
            }
        }

        /**
         * The cast needs a non-null ApiError; any other value throws here before the dialog is
         * dismissed.
         */
        override fun onError(error: Any?) {
            handleSubmitError(error as ApiError)
        }

        /**
         * The nullable cast lets a null result through, and handleSubmitResponse then treats it as
         * a failure.
         */
        override fun onResponse(result: Any?, response: ApiResponse?) {
            handleSubmitResponse(result as JSONObject?, response)
        }


        /**
         * Only the positive button acts, sending the user to login through the controller's
         * activity; the negative button does nothing.
         */
        inner class DialogCloseListener(private val controller: SecurityQuestionController) :
            FlashbarButtonClickListener {
            override fun onNegativeBtnClicked() {

            }

            override fun onPositiveBtnClicked() {
                AppNavigator.navigateToLogin(controller.activity)
            }


        }

    }

    /**
     * isPartial is fixed when the submission starts and picks the screen that follows success.
     * Both handlers also hide the app-level progress indicator as well as loadingDialog.
     */
    inner class RegistrationCallback(private val isPartial: Boolean) :
        ApiCallbacks.ApiCallback {
        private fun handleRegistrationResponse(data: JSONObject?, response: ApiResponse?) {
            loadingDialog.dismiss()
            AppUtils.hideProgress(activity)
            // Success here means status "SUCCESS" or the USER_UPDATE_SUCCESS key name, compared
            // case-sensitively, unlike the update callback.
            if (response != null && (response.status.equals("SUCCESS") || response.status.equals(ApiErrorKey.USER_UPDATE_SUCCESS.name))) {
                // On the final step the user is told of the update, the profile is reloaded, and
                // the user is sent home rather than through registration.
                if (finalStepFlag.get()!!) {
                    AppUtils.showToast(activity, activity.getString(R.string.toast_update_security_question), false)
                    //Load the profile again
                    SessionManager.getInstance(activity).refreshProfile()
                    AppNavigator.navigateToHome(activity)
                } else {
                    // navigating to respective screens as per flow in registration.
                    if (response.status.equals(ApiErrorKey.USER_UPDATE_SUCCESS.name) || response.status.equals("SUCCESS")) {

                        // When blocked, result code 100 is returned with an empty bundle and the
                        // activity finishes, handing control back to whoever started it for a
                        // result.
                        if (blocked) {
                            val bundle = Bundle()
                            val intent = Intent()
                            intent.putExtras(bundle)
                            activity.setResult(100, intent)
                            activity.finish()
                        } else {
                            // A partial registration logs a SUCCESS event and opens
                            // LoginDetailActivity. Otherwise PhishingImageActivity opens without
                            // an event. Both receive isEmail and isPartial, and this activity
                            // stays on the back stack.
                            if (isPartial) {
                                val map = HashMap<String, Any>()
                                val extraParams = HashMap<String, Any>()
                                map["status"] = "SUCCESS"
                                AnalyticsLogger.logEvent(
                                    activity,
                                    map,
                                    extraParams,
                                    AnalyticsEvent.EVENT_REGISTRATION_SET_SQA.name
                                )
                                val intent = Intent(activity, LoginDetailActivity::class.java)
                                val bundle = Bundle()
                                bundle.putBoolean("isEmail", email)
                                bundle.putBoolean("isPartial", isPartial)
                                intent.putExtras(bundle)
                                activity.startActivity(intent)
                            } else {
                                val intent = Intent(activity, PhishingImageActivity::class.java)
                                val bundle = Bundle()
                                bundle.putBoolean("isEmail", email)
                                bundle.putBoolean("isPartial", isPartial)
                                intent.putExtras(bundle)
                                activity.startActivity(intent)
                            }
                        }
                    }
                }
            } else {
                // The FAILED event is logged for every non-success, including a null response,
                // before any message is chosen.
                val map = HashMap<String, Any>()
                val extraParams = HashMap<String, Any>()
                map["status"] = "FAILED"
                AnalyticsLogger.logEvent(
                    activity,
                    map,
                    extraParams,
                    AnalyticsEvent.EVENT_REGISTRATION_SET_SQA.name
                )

                // A locked account shows the support alert, and no AnalyticsManager event is sent.
                if (response?.messageKey != null && response.messageKey!!.contains("USER_LOGIN_ATTEMPT_EXCEEDED")) {
                    val dialog = LoadingDialog(activity)
                    dialog.showAlertDialog(activity.resources.getString(R.string.label_alert)
                        , String.format(activity.getString(R.string.account_lock_dialog_message),
                            SessionManager.getInstance(activity).supportPhone
                            , SessionManager.getInstance(activity).supportEmail)
                        , SessionManager.getInstance(activity).supportPhone
                        ,
                        { dialog.dismiss() },
                        true
                    )
                } else if (response != null) {
                    // Sends a SET_SECURITY_QUESTION_SERVICE_ERROR event pairing the user id with
                    // the text shown: the general error when the server message is empty,
                    // otherwise the server message. A null response logs only the FAILED event and
                    // shows nothing.
                    if (TextUtils.isEmpty(response.message)) {
                        eventList.clear()
                        val eventModel = EventModel(
                            "SET_SECURITY_QUESTION_SERVICE_ERROR",
                            SessionManager.getInstance(activity).userId + " : " + activity.getString(
                                R.string.error_general
                            )
                        )
                        eventList.add(eventModel)
                        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.EVENT_KEY, eventList)
                        AppUtils.showMessage(activity, activity.getString(R.string.error_general))
                    } else {
                        eventList.clear()
                        val eventModel = EventModel(
                            "SET_SECURITY_QUESTION_SERVICE_ERROR",
                            SessionManager.getInstance(activity).userId + " : " + response.message
                        )
                        eventList.add(eventModel)
                        AnalyticsManager.getInstance().trackEvent(AnalyticsManager.EVENT_KEY, eventList)
                        AppUtils.showMessage(activity, response.message)
                    }
                }
            }
        }

        /**
         * A missing connection gets its own message; other errors show their message, or the
         * general text when it is empty.
         */
        private fun handleRegistrationError(error: ApiError) {
            loadingDialog.dismiss()
            AppUtils.hideProgress(activity)
            if (error.errorType.equals(ErrorType.NO_CONNECTION_ERROR)) {
                AppUtils.showMessage(
                    activity,
                    activity.getString(R.string.error_no_internet_connection)
                )
            } else if (!TextUtils.isEmpty(error.message)) {
                AppUtils.showMessage(activity, error.message)
            } else {
                AppUtils.showMessage(activity, activity.getString(R.string.error_general))
            }
        }

        override fun onError(error: Any?) {
            handleRegistrationError(error as ApiError)
        }

        override fun onResponse(result: Any?, response: ApiResponse?) {
            handleRegistrationResponse(result as JSONObject?, response)
        }
    }

}
