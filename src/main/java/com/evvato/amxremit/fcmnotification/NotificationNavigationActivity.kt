/*
 * Routes a tapped notification to the right screen. With a "url" extra, URLs containing
 * "placeOrderId" go to the dashboard if the user is logged in and to login otherwise. URLs
 * containing "/pub/rating" open the rating screen, and any other URL opens login. Without that
 * extra, the intent's data URI follows the same placeOrderId flow. Every branch except the final
 * no-data one finishes this activity after navigating.
 */
package com.evvato.amxremit.fcmnotification

import android.net.Uri
import android.os.Bundle
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager

class NotificationNavigationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("url")) {
            var url = bundle.getString("url")!!
            // The checks run in order, so a URL containing both "placeOrderId" and "/pub/rating"
            // is handled as an order link.
            if (url.contains("placeOrderId")) {
                val uri = Uri.parse(url)

                val placeOrderId = uri.getQueryParameter("placeOrderId")

                // This new bundle shadows the intent extras, so only "position" = 2 reaches the
                // dashboard, not the original URL.
                val bundle = Bundle()
                bundle.putInt("position", 2)

                // A placeOrderId given as an integer string is saved before the login check, so it
                // is set whichever screen opens next.
                placeOrderId?.toIntOrNull()?.let { SessionManager.get(this@NotificationNavigationActivity).setPlaceOrderId(it) }

                // The saved placeOrderId stays in the session whichever screen opens.
                if (AppController.getInstance().isLoggedIn) {
                    AppNavigator.helper.openDashboard(this@NotificationNavigationActivity, bundle)
                    finish()
                } else {
                    AppNavigator.helper.openLogin(this@NotificationNavigationActivity)
                    finish()
                }

            } else if (url.contains("/pub/rating")) {
                val bundle = Bundle()
                // The full notification URL is passed on to the rating screen under the key "url".
                bundle.putString("url", url)
                AppNavigator.helper.openRating(this@NotificationNavigationActivity, bundle)
                finish()
            } else {
                AppNavigator.helper.openLogin(this@NotificationNavigationActivity)
                finish()
            }
        } else {
            val data = intent.data
            if (data != null) {
                // Any data URI takes this path. A missing or non-numeric id such as "12a" gives
                // null from toIntOrNull, so nothing is saved.
                val placeOrderId = data.getQueryParameter("placeOrderId")
                val bundle = Bundle()
                bundle.putInt("position", 2)

                placeOrderId?.toIntOrNull()?.let { SessionManager.get(this@NotificationNavigationActivity).setPlaceOrderId(it) }

                if (AppController.getInstance().isLoggedIn) {
                    AppNavigator.helper.openDashboard(this@NotificationNavigationActivity, bundle)
                    finish()
                } else {
                    AppNavigator.helper.openLogin(this@NotificationNavigationActivity)
                    finish()
                }
            } else {
                // This branch does not call finish, so the activity stays below the login screen.
                AppNavigator.helper.openLogin(this@NotificationNavigationActivity)
            }

        }
    }
}
