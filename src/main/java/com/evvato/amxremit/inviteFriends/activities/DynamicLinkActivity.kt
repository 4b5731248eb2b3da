/*
 * Entry point for Firebase Dynamic Links. Without a network it goes straight home. Otherwise it
 * resolves the link, stores sender and link ids in SessionManager, then navigates home. It may
 * also fetch referral info for a link it has not seen before. A successful referral reply opens a
 * share sheet naming the referrer and marks referral data as fetched.
 */
package com.evvato.amxremit.inviteFriends.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.modernexchnage.omn.R
import org.json.JSONObject
import referral.ReferralInfoRequest
import notification.ShareHelper
import utils.AppUtils

class DynamicLinkActivity : BaseActivity() {
    private fun launchShare(subject: String?, message: String?) {
        val shareHelper = ShareHelper(this)
        val shareIntent = Intent()
        // NEW_TASK with CLEAR_TASK gives the share launch a fresh task.
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        shareHelper.share(subject, message, "test", shareIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppUtils.isNetworkAvailable(this)) {
            fetchDynamicLink()
        } else {
            AppNavigator.navigateToHome(this)
        }
    }

    fun fetchDynamicLink() {
        // Both listeners are bound to this activity, and both end by navigating home.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { data ->
                // Get deep link from result (may be null if no link is found)
                var deepLink: Uri? = null
                // With no result, deepLink stays null and its text is "null", so none of the
                // contains checks below match.
                if (data != null) {
                    deepLink = data.link
                }
                // contains is case-sensitive, so "senderID" and "senderId" are checked separately;
                // if both appear, the second value overwrites the first. If the text matches but
                // the parameter is absent, getQueryParameter gives null and the string "null" is
                // saved.
                if (deepLink.toString().contains("senderID")) {
                    val senderId = deepLink?.getQueryParameter("senderID").toString()
                    SessionManager.getInstance(this).saveSenderId(senderId)
                }
                if (deepLink.toString().contains("senderId")) {
                    val senderId = deepLink?.getQueryParameter("senderId").toString()
                    SessionManager.getInstance(this).saveSenderId(senderId)
                }

                var alreadyExist =  false
                if (deepLink.toString().contains("linkId")) {
                    val linkId = deepLink?.getQueryParameter("linkId").toString()
                    SessionManager.getInstance(this).saveLinkId(linkId)
                    // The scan runs before addLinkId, so a match means an earlier visit stored
                    // this same link id.
                    for (storedLinkId in SessionManager.getInstance(this).linkIds) {
                        if (linkId == storedLinkId) {
                            alreadyExist = true
                        }
                    }
                    SessionManager.getInstance(this).addLinkId(linkId)
                    // Fetches referral info only when no referral is applied yet and the link id
                    // is new.
                    if (!SessionManager.getInstance(this).isReferralApplied() && !alreadyExist)
                        fetchReferralInfo(linkId)

                }
                // Runs right after the request starts; it does not wait for the referral reply.
                AppNavigator.navigateToHome(this)
            }
            .addOnFailureListener(this) {
                Log.i("LINK", "getDynamicLink: onFailure", it)
                AppNavigator.navigateToHome(this)
            }
    }

    fun fetchReferralInfo(linkId: String?) {
        val request = ReferralInfoRequest(linkId)
        // Errors are ignored; only onResponse acts.
        request.execute(object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {

            }

            override fun onResponse(data: Any?, apiResponse: ApiResponse?) {
                // Data that is not a JSONObject becomes null and takes the else branch.
                val response = data as? JSONObject

                // The status must equal "SUCCESS" exactly, letter case included.
                if (response != null && apiResponse != null && apiResponse.status.equals("SUCCESS")) {
                    if (response.has("customerName")) {
                        val message = "You have been referred to use Contoso Money remittance App by " +
                                response.getString("customerName") + ". Use your reference link and share it with as many contacts as possible."
                        launchShare(getString(R.string.app_name), message)
                    }
                    // Marked on every success, even when there is no customerName and so no share.
                    SessionManager.getInstance(this@DynamicLinkActivity).setReferralDataFetched(true)
                } else {
                    // A null apiResponse shows nothing; a blank message falls back to the general
                    // error text.
                    if (apiResponse != null) {
                        if (TextUtils.isEmpty(apiResponse.getmMessage())) {
                            AppUtils.showAlert(this@DynamicLinkActivity, getString(com.modernexchnage.omn.R.string.error_general))
                        } else {
                            AppUtils.showAlert(this@DynamicLinkActivity, apiResponse.getmMessage())
                        }
                    }
                }
            }
        })
    }
}
