/*
 * Checks the remittance history screen against the test server. Each test logs in with a seeded
 * customer and then reaches the screen the way the app does. The `open` helper has a bare host
 * activity call `AppNavigator.openRemitHistory` with a PB code, then builds the real activity from
 * the intent that call started. The PB code picks which of the four lists and swipe containers
 * start visible. The tests then wait for the server's rows to appear, change the server state or
 * the session token, and check refreshes, tab switches, help dialogs, row taps and the refusal of
 * an expired session.
 */
package com.evvato.amxremit.beneficiaryManagement.activity

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.AppNavigator
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.transaction.TransactionActivity
import com.evvato.amxremit.waitFor
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TransactionListNewActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The four list ids in a fixed order, so the first test can compare their item counts in one
     * list against 4, 1, 1, 1.
     */
    private val lists = intArrayOf(R.id.transaction_list, R.id.online_list, R.id.remittance_list, R.id.enet_list)

    @Before
    fun setUp() {
        // Each test starts logged in with token "T-1". The session test swaps that token
        // afterwards, so the swap must come after this step.
        logInAs("28101234567", "T-1")
    }

    @Test
    fun historyShowsTheSeededTransactionsInEachListAndRefreshes() {
        // With PB "EX" the main history container is shown and the eNet container is hidden.
        val activity = open("EX")
        // Polls until the adapters hold exactly the seeded data: four transactions, and one row
        // each for online, remittance and eNet.
        waitFor { lists.map { list(activity, it).adapter!!.itemCount }.toList() == listOf(4, 1, 1, 1) }
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.swipe_cont).visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.swip_enet_cont).visibility)
        val first = list(activity, R.id.transaction_list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Maria Santos", first.requireViewById<TextView>(R.id.transaction_name).text.toString())
        assertEquals("In process", first.requireViewById<TextView>(R.id.transaction_status).text.toString())

        // The new row is a deep copy of the first seeded remittance with its own documentNumber,
        // so the original row stays as it was. After the refresh the list should grow from 4 to 5.
        val copy = server.state().getAsJsonArray("remittances")[0].asJsonObject.deepCopy()
        copy.addProperty("documentNumber", "5004")
        server.state().getAsJsonArray("remittances").add(copy)
        activity.onRefresh()
        // The refreshing flag is checked right after `onRefresh`, before any wait lets the
        // response land and clear it.
        assertTrue(activity.mSwipeRefreshLayout.isRefreshing)
        waitFor { list(activity, R.id.transaction_list).adapter!!.itemCount == 5 }
        // A refresh of the history tab leaves the eNet swipe layout alone.
        assertFalse(activity.mSwipeRefreshLayoutEnetApplications.isRefreshing)
    }

    @Test
    fun aTabsHelpAndRowOpenItsStatus() {
        // PB "WT" opens on the eNet list, so its container is the visible one.
        val activity = open("WT")
        waitFor { list(activity, R.id.enet_list).adapter!!.itemCount == 1 }
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.swip_enet_cont).visibility)
        activity.requireViewById<View>(R.id.help_button).performClick()
        // The help dialog's title follows the tab that is showing.
        assertEquals("eNet transfers", ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.confirm_title).text.toString())

        activity.requireViewById<View>(R.id.tab_online).performClick()
        // Lets the work posted by the tab click run before the visibility is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.swipe_cont_online_appl).visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.swip_enet_cont).visibility)
        assertEquals("Online applications", activity.mBinding.presenter.messageTitle.get())

        activity.requireViewById<View>(R.id.tab_enet).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the eNet row must start TransactionActivity, carrying the row's pgCode and bank
        // name as extras.
        list(activity, R.id.enet_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val status = shadowOf(activity).nextStartedActivity
        assertEquals(TransactionActivity::class.java.name, status.component!!.className)
        assertEquals("WT", status.getStringExtra("pgCode"))
        assertEquals("Bank Muscat", status.getStringExtra("bankName"))
    }

    @Test
    fun withoutASessionTheServersRefusalIsShown() {
        // Overwrites the token from setUp, so the server refuses the history request.
        SessionManager.getInstance(app).saveToken("expired")
        val activity = open("PB")
        // PB "PB" still shows the remittance container even though its load fails.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.swipe_cont_remit_appl).visibility)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Your session has expired. Please log in again.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // After the refusal the transaction list stays empty.
        assertEquals(0, list(activity, R.id.transaction_list).adapter!!.itemCount)
    }

    /**
     * Goes through the navigator rather than building the intent by hand, so the extras the app
     * really sends are the ones tested. The main looper is idled last so work posted during setup
     * has run before the caller looks at the screen.
     */
    private fun open(pb: String): TransactionListNewActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppNavigator.openRemitHistory(host, Bundle().apply { putString("PB", pb) })
        val activity = Robolectric.buildActivity(TransactionListNewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun list(activity: Activity, id: Int) = activity.requireViewById<RecyclerView>(id)
}
