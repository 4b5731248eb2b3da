/*
 * Runs one security-question screen. onCreate fetches the questions, and showQuestions turns them
 * into models and pages and hands everything to the controller. The questions and fragments lists
 * share their indices, so page i always shows question i. A fragment-lifecycle callback feeds each
 * page its question as the page is created. Whether the pages ask for new answers depends on the
 * isUpdate extra and on the session's flag. Nothing is shown until the fetch succeeds; a failed or
 * unsuccessful reply only shows a message.
 */
package com.evvato.amxremit.registeration

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.evvato.amxremit.model.SecurityQuestionModel
import com.modernexchnage.omn.R
import org.json.JSONObject
import securityquestion.SecurityQuestionController
import utils.AppUtils

/**
 * The security questions, a page each: the log-in security check (the user's set questions) or
 * registration, partial or full (the questions to set); with the extra "isUpdate" the answers
 * replace the set ones. It loads the questions from the server and hands the pages to
 * [SecurityQuestionController], which saves and submits the answers and takes the next step.
 * Extras: "isPartial", "isUpdate", and "block" (read by the controller).
 */
class SecurityQuestionActivity : BaseActivity() {
    /**
     * Assigned only in showQuestions after a successful reply; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var controller: SecurityQuestionController
    /**
     * Holds one page per question, in the same order as questions; the lifecycle callback finds a
     * page's question by its position in this list.
     */
    private val fragments = ArrayList<Fragment>()
    private var questions = listOf<SecurityQuestionModel>()

    /**
     * Starts afresh each time (no saved pages): the pages are made from the questions the server
     * sends, and a page restored on its own would not get its question.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.activity_security_question)
        showActionBar(findViewById<Toolbar>(R.id.toolbar)!!, getString(R.string.label_security_question), true, false)
        ApiClient.send("GET", "/security-questions", null, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                AppUtils.hideProgress(this@SecurityQuestionActivity)
                AppUtils.showMessage(this@SecurityQuestionActivity,
                    (error as ApiError).message ?: getString(R.string.error_general))
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                AppUtils.hideProgress(this@SecurityQuestionActivity)
                // Both an object body and a SUCCESS status are needed. Otherwise only the message
                // shows, and no pages or controller are created.
                if (data is JSONObject && response?.status == "SUCCESS") {
                    showQuestions(data)
                } else {
                    AppUtils.showMessage(this@SecurityQuestionActivity, response?.message)
                }
            }
        })
    }

    /**
     * A page per question; each page gets its question once its view model exists
     */
    private fun showQuestions(data: JSONObject) {
        // org.json's getJSONArray, getInt and getString throw JSONException when a key is missing.
        // Every entry therefore needs an integer questId and a question string.
        val list = data.getJSONArray("questions")
        questions = (0 until list.length()).map {
            SecurityQuestionModel(list.getJSONObject(it).getInt("questId"), list.getJSONObject(it).getString("question"))
        }
        val update = intent.getBooleanExtra("isUpdate", false)
        // Pages ask for new answers when updating, or when the session's flag is anything but
        // true. For example, a null flag counts as not set and gives true.
        val newQuestion = update || SessionManager.getInstance(this).isSecurityQuestionSet != true
        for (index in questions.indices) {
            fragments.add(SecurityQuestionFragment.newInstance(index, this, newQuestion))
        }
        // The callback is registered before the adapter exists, so it sees every page as it is
        // created. Passing false limits it to this activity's own fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, fragment: Fragment, savedInstanceState: Bundle?) {
                val index = fragments.indexOf(fragment)
                // A fragment that isn't in the list gets index -1 and is skipped; only listed
                // pages are cast and fed their question.
                if (index >= 0) (fragment as SecurityQuestionFragment).loadSecurityQuestion(questions[index])
            }
        }, false)
        controller = SecurityQuestionController(this, supportFragmentManager, fragments, intent.getBooleanExtra("isPartial", false))
        // optBoolean gives false when the key is missing.
        controller.email = data.optBoolean("email")
        if (update) controller.enableFinalStep()
        val pager = findViewById<ViewPager>(R.id.view_pager)!!
        controller.viewPager = pager
        // The adapter is set last, after the controller already holds the pager, so pages are only
        // created once everything they rely on is in place.
        pager.adapter = controller.adapterState.get()
    }
}
