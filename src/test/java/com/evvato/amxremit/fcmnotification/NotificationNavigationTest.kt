/*
 * Checks where taps on notifications and deep links lead, and what the feedback web page loads.
 * `tap` builds NotificationNavigationActivity with an intent, either a "url" extra or a VIEW link,
 * and returns the screen it started. Where that screen goes depends on the login flag in
 * AppController and on the link's path: a placeOrderId, a rating page or anything else. A
 * placeOrderId is also kept in the SESSION preferences. The FeedbackActivity tests check which URL
 * its WebView loads and that a page ending in "#close" closes it. The domainUrl is swapped for a
 * fixed address in setUp and put back in tearDown.
 */
package com.evvato.amxremit.fcmnotification

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.evvato.amxremit.AppController
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.login.LoginActivity
import com.modernexchnage.omn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationNavigationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read once, when the class is built, so it still holds the value from before setUp changed
     * it.
     */
    private val domainUrl = AppController.domainUrl

    /** The links of these tests are the app's own server's */
    @Before
    fun setUp() {
        AppController.domainUrl = "https://app.example"
    }

    @After
    fun tearDown() {
        // Puts the shared address back, so tests that run later in the same process see the usual
        // server.
        AppController.domainUrl = domainUrl
    }

    @Test
    fun placeOrderTapIsStoredAndOpensHomeOnItsPageWhenLoggedIn() {
        AppController.getInstance().isLoggedIn = true
        // While logged in, a rate-alert link with placeOrderId=31 opens home at position 2 and
        // keeps 31 in SESSION.
        val next = tap(Intent().putExtra("url", "https://app.example/rate-alert?placeOrderId=31"))

        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2, next.getIntExtra("position", 0))
        assertEquals(31, app.getSharedPreferences("SESSION", 0).getInt("placeOrderId", 0))
    }

    @Test
    fun placeOrderTapOrLinkWhenLoggedOutOpensLoginAfterStoringIt() {
        assertEquals(LoginActivity::class.java.name,
            tap(Intent().putExtra("url", "https://app.example/rate-alert?placeOrderId=31")).component!!.className)
        assertEquals(LoginActivity::class.java.name,
            tap(Intent(Intent.ACTION_VIEW, Uri.parse("omn://any/where?placeOrderId=44"))).component!!.className)
        assertEquals(44, app.getSharedPreferences("SESSION", 0).getInt("placeOrderId", 0))
    }

    @Test
    fun linkWithoutAPlaceOrderIdOpensLoginAndStoresNone() {
        assertEquals(LoginActivity::class.java.name, tap(Intent(Intent.ACTION_VIEW, Uri.parse("omn://any/where"))).component!!.className)
        // With no id in the link, the key is never written, not even as 0.
        assertFalse(app.getSharedPreferences("SESSION", 0).contains("placeOrderId"))
    }

    @Test
    fun ratingLinkOpensTheFeedbackPageAndAnythingElseLogin() {
        AppController.getInstance().isLoggedIn = true
        // A /pub/rating link goes to FeedbackActivity with its full URL, query included.
        val rating = tap(Intent().putExtra("url", "https://app.example/pub/rating?trx=9"))
        assertEquals(FeedbackActivity::class.java.name, rating.component!!.className)
        assertEquals("https://app.example/pub/rating?trx=9", rating.getStringExtra("url"))

        // Being logged in is not enough: another path, or no url at all, still lands on login.
        assertEquals(LoginActivity::class.java.name, tap(Intent().putExtra("url", "https://app.example/offers")).component!!.className)
        assertEquals(LoginActivity::class.java.name, tap(Intent()).component!!.className)
    }

    @Test
    fun feedbackPageLoadsItsUrlAndClosesOnClose() {
        val url = "https://app.example/pub/rating?trx=9"
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, Intent().putExtra("url", url)).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webViewFeedback)
        // A URL from the extra is loaded exactly as given.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // Finishing an ordinary page only hides the progress view. A page whose URL ends in
        // "#close" finishes the activity.
        client.onPageFinished(webView, url)
        assertFalse(activity.isFinishing)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressDialogFeedback)!!.visibility)
        client.onPageFinished(webView, "$url#close")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackPageFromALinkDropsTheQuery() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/pub/rating?trx=9"))
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, link).setup().get()
        // A link that arrives as the intent's data loses its query, while the same URL in the
        // extra keeps it.
        assertEquals("https://app.example/pub/rating", shadowOf(activity.findViewById<WebView>(R.id.webViewFeedback)).lastLoadedUrl)
    }

    @Test
    fun feedbackPageLoadsTheAppsRatingPageButNoOtherSite() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With no bundle, openRating points at domainUrl plus /rating.
        AppNavigator.openRating(from, null)
        val own = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        assertEquals("https://app.example/rating", shadowOf(own.findViewById<WebView>(R.id.webViewFeedback)).lastLoadedUrl)

        // A page on any other host, given either way, leaves the WebView with nothing loaded.
        for (other in listOf(Intent().putExtra("url", "https://elsewhere.example/pub/rating?trx=9"),
                Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example/pub/rating")))) {
            val activity = Robolectric.buildActivity(FeedbackActivity::class.java, other).setup().get()
            assertNull(shadowOf(activity.findViewById<WebView>(R.id.webViewFeedback)).lastLoadedUrl)
        }
    }

    /** Taps the notification; returns the screen it opened. */
    private fun tap(intent: Intent): Intent {
        // Returns null when nothing was started, and the callers' `component!!` then fails.
        return shadowOf(Robolectric.buildActivity(NotificationNavigationActivity::class.java, intent).setup().get()).nextStartedActivity
    }
}
