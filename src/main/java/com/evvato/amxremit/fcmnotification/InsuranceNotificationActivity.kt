/*
 * Handles a tapped insurance notification or deep link by marking the session as coming from an
 * insurance notification, saving any "optin" query value and opening the insurance screen. A "url"
 * extra is used when present, but only if it contains "insurance". Otherwise the intent's data URI
 * is used. The activity finishes itself on back and on pause, so it does not stay in the back
 * stack once the insurance screen covers it.
 */
package com.evvato.amxremit.fcmnotification

import android.net.Uri
import android.os.Bundle
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import java.net.URL

class InsuranceNotificationActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Pausing happens as soon as the insurance screen opens on top, so this finish closes the
     * activity right after the hand-off.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("url")) {
            var url = bundle.getString("url")!!
            // A "url" extra without "insurance" sets no session values and opens nothing.
            if (url.contains("insurance")) {
                val uri = Uri.parse(url)

                val optinStatus = uri.getQueryParameter("optin")
                SessionManager.get(this).setFromInsuranceNotification(true)
                if (optinStatus != null)
                    SessionManager.get(this).setInsuranceOptin(optinStatus)

                AppNavigator.helper.openInsurance(this@InsuranceNotificationActivity)
            }
        } else {
            val data = intent.data
            if (data != null && data.scheme != null && data.host != null && data.path != null) {
                // Throws MalformedURLException for an invalid deep link
                URL(data.scheme, data.host, data.path)
            }
            // With no data URI, optinStatus is null, so only the notification flag is set before
            // the insurance screen opens.
            val optinStatus = data?.getQueryParameter("optin")
            SessionManager.get(this).setFromInsuranceNotification(true)
            if (optinStatus != null)
                SessionManager.get(this).setInsuranceOptin(optinStatus)

            AppNavigator.helper.openInsurance(this@InsuranceNotificationActivity)
        }
    }

}
