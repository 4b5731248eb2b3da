/*
 * Drives the beneficiary list and the screens it leads to under Robolectric, against the server's
 * seeded state. Each test opens BeneficiaryListActivity through openList, which waits until the
 * first reply has filled the list, then acts on rows built straight from the adapter. Checks cover
 * both what the screen shows and what the server's state now holds. user and bene read and change
 * that state, so a test can alter a beneficiary before opening the list to steer what the screen
 * does. Dialogs and bottom sheets are found through ShadowDialog after the main looper has been
 * idled.
 */
package com.evvato.amxremit.beneficiaryManagement

import adapter.BeneficiaryAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvato.amxremit.AppController
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.beneficiaryManagement.activity.BeneficiaryListActivity
import com.evvato.amxremit.beneficiaryManagement.activity.EditBeneficiaryActivity
import com.evvato.amxremit.beneficiaryManagement.activity.EditBeneficiarySuccessActivity
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.model.BeneficiaryModel
import com.evvato.amxremit.quick_add_beneficiary.OverviewQuickBeneficiaryActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.waitFor
import com.evvato.amxremit.waitForStarted
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.modernexchnage.omn.R
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import store.BeneficiaryHolder

@RunWith(RobolectricTestRunner::class)
class BeneficiaryListTest : ScreenTestBase() {
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The seeded customer's record; changes made here are what the server serves next.
     */
    private val user get() = server.state().getAsJsonObject("users").getAsJsonObject("28101234567")

    @Before
    fun setUp() {
        logInAs("28101234567")
        // Copies a profile from the server state into the session after the token login.
        SessionManager.getInstance(app).saveUserProfile(JSONObject(server.state().getAsJsonObject("profiles").get("40").toString()))
    }

    /**
     * The default list shows only active beneficiaries, in server order. The favourite must reach
     * the server, and the star appears only after the success dialog is confirmed, which also
     * leaves selection mode.
     */
    @Test
    fun theListShowsTheActiveBeneficiariesAndAFavouriteToggledIsStored() {
        val list = openList()
        assertEquals(listOf("Ravi Kumar", "Anita Sharma", "Imran Aslam"), names(list))
        assertEquals(View.VISIBLE, list.requireViewById<View>(R.id.fab_add_bene).visibility)

        // Long press selects the row (toolbar mode); the toolbar's star sets the favourite
        row(list, "Anita Sharma").itemView.performLongClick()
        assertEquals(View.VISIBLE, list.requireViewById<View>(R.id.toolbar).visibility)
        shadowOf(list).clickMenuItem(R.id.ic_fav_bene)
        waitFor { shownMessage() == app.getString(R.string.beneficiary_set_fav_success) }
        // Checked in the server's state, not on the screen.
        assertEquals("Y", bene("Anita Sharma").get("isMyFavouriteBene").asString)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { row(list, "Anita Sharma").binding.favouriteIcon.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.requireViewById<View>(R.id.toolbar).visibility)
    }

    /**
     * Each support button's route is the started intent's data; history passes EX as the PB extra.
     * Back first leaves selection mode without starting anything, then opens the dashboard.
     */
    @Test
    fun theSupportMenuOpensItsRoutesAndBackLeavesSelectionThenGoesHome() {
        val list = openList()
        // Granted so the call button starts its intent in this test.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        for ((button, uri) in listOf(R.id.fab_call to "tel:+96824000000",
                R.id.fab_whatsapp to "https://wa.me/96824000000?text=Init Beneficiary List",
                R.id.fab_register to AppController.domainUrl + "/register", R.id.fab_link to AppController.domainUrl + "/link")) {
            list.requireViewById<View>(button).performClick()
            assertEquals(uri, shadowOf(list).nextStartedActivity.data.toString())
        }
        list.requireViewById<View>(R.id.fab_history).performClick()
        assertEquals("EX", shadowOf(list).nextStartedActivity.getStringExtra("PB"))
        list.requireViewById<View>(R.id.fab_new_bene).performClick()
        assertEquals(OverviewQuickBeneficiaryActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        row(list, "Ravi Kumar").itemView.performLongClick()
        list.onBackPressed()
        assertEquals(View.GONE, list.requireViewById<View>(R.id.toolbar).visibility)
        // The first back only cleared the selection: nothing was started.
        assertNull(shadowOf(list).nextStartedActivity)
        list.onBackPressed()
        assertEquals(DashboardActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /**
     * Disabling goes through a confirm dialog; only once it is accepted does the row drop out and
     * the server's isActive become D.
     */
    @Test
    fun disablingFromTheDetailsSheetAsksThenTheServerStoresItAndTheListDropsTheRow() {
        val list = openList()
        row(list, "Imran Aslam").itemView.performLongClick()
        shadowOf(list).clickMenuItem(R.id.iteminfobnt)
        // Idled so the sheet is bound before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Imran Aslam", sheet.requireViewById<TextView>(R.id.name_text).text.toString())
        sheet.requireViewById<View>(R.id.active_switch).performClick()
        assertEquals(app.getString(R.string.disable_beneficiary), shownMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { names(list) == listOf("Ravi Kumar", "Anita Sharma") }
        assertEquals("D", bene("Imran Aslam").get("isActive").asString)
    }

    /**
     * Search matches bank, country, account digits and words spread across fields. A query
     * matching nothing shows a toast and leaves the previous query's rows in place.
     */
    @Test
    fun searchMatchesEachOfItsFieldsAndKeepsTheRowsWhenNothingMatches() {
        val list = openList()
        val search = list.requireViewById<EditText>(R.id.search_text)
        for ((query, expected) in listOf("hdfc" to "Anita Sharma", "pakistan" to "Imran Aslam", "3001234" to "Ravi Kumar",
                "habib bank" to "Imran Aslam", "ravi inr" to "Ravi Kumar")) {
            search.setText(query)
            // The query is the failure message, so a failing case names itself.
            assertEquals(query, listOf(expected), names(list))
        }
        search.setText("zzz")
        assertEquals("Search result not found", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Ravi Kumar"), names(list))
    }

    /**
     * The filter sheet is reopened for each tab and every tab replaces the rows. After the loop
     * the active tab, chosen last, is the only one with white text.
     */
    @Test
    fun eachFilterShowsItsRows() {
        val list = openList()
        for ((tab, expected) in listOf(
            R.id.tab_disable to listOf("Mohammed Rahman"),
            R.id.tab_inactive to listOf("Joseph Santos"),
            R.id.tab_favourite to listOf("Ravi Kumar"),
            R.id.tab_all to listOf("Ravi Kumar", "Anita Sharma", "Mohammed Rahman", "Joseph Santos", "Imran Aslam"),
            R.id.tab_active to listOf("Ravi Kumar", "Anita Sharma", "Imran Aslam"))) {
            sheet(list, R.id.filter_button).requireViewById<View>(tab).performClick()
            assertEquals(expected, names(list))
        }
        // The chosen tab's label is white on its coloured background, the others black on white
        val tabs = sheet(list, R.id.filter_button)
        assertEquals(app.getColor(R.color.white), tabs.requireViewById<TextView>(R.id.tab_active).currentTextColor)
        assertEquals(app.getColor(R.color.black), tabs.requireViewById<TextView>(R.id.tab_all).currentTextColor)
    }

    @Test
    fun theInactiveFilterLeavesOutARowWithNoActiveFlag() {
        // A row without isActive is left out of the inactive tab even when it is flagged for
        // update and carries errors.
        bene("Ravi Kumar").apply { remove("isActive"); addProperty("updateNeeded", true); add("errorstatusList", bene("Joseph Santos").get("errorstatusList")) }
        val list = openList()
        sheet(list, R.id.filter_button).requireViewById<View>(R.id.tab_inactive).performClick()
        assertEquals(listOf("Joseph Santos"), names(list))
    }

    /**
     * The amount cell shows only the foreign amount; a row with only a local amount shows empty
     * text.
     */
    @Test
    fun aRowShowsTheLastForeignAmountAndNoneWhenOnlyTheLocalOneIsKnown() {
        bene("Ravi Kumar").apply { addProperty("localTrnxAmount", "100.000"); addProperty("fcTrnxAmount", "22500.00") }
        bene("Anita Sharma").addProperty("localTrnxAmount", "50.000")
        val list = openList()
        assertEquals("22500.00", row(list, "Ravi Kumar").binding.amountText.text.toString())
        assertEquals("", row(list, "Anita Sharma").binding.amountText.text.toString())
    }

    /**
     * A tap on an active row opens the dashboard with position 1 and the row's idNo, and a row
     * with an earlier remittance adds its beneRelSeqId. When remitAllowed is false the server's
     * message shows as a toast and nothing starts.
     */
    @Test
    fun choosingABeneficiaryChecksItThenOpensSendMoneyOrRepeatRemittance() {
        val list = openList()
        row(list, "Imran Aslam").itemView.performClick()
        val remit = waitForStarted(list)
        assertEquals(DashboardActivity::class.java.name, remit.component!!.className)
        assertEquals(1, remit.getIntExtra("position", 0))
        assertEquals("5", remit.getStringExtra("idNo"))

        // Anita has an earlier remittance to repeat
        row(list, "Anita Sharma").itemView.performClick()
        assertEquals("5002", waitForStarted(list).getStringExtra("beneRelSeqId"))

        // A user the server blocks from sending money gets its message
        user.addProperty("remitAllowed", false)
        row(list, "Ravi Kumar").itemView.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Sending money is blocked for your account. Please visit a branch." }
        assertNull(shadowOf(list).nextStartedActivity)
    }

    /**
     * A createdDate of now makes the row wait, with a dialog message. Each error code set on the
     * inactive row is matched to the start of the message it brings, and no screen starts.
     */
    @Test
    fun aNewBeneficiaryWaitsAndOneWithErrorsIsBlocked() {
        bene("Ravi Kumar").addProperty("createdDate", System.currentTimeMillis().toString())
        val list = openList()
        row(list, "Ravi Kumar").itemView.performClick()
        assertTrue(shownMessage()!!.startsWith("This beneficiary was added recently. You can send money to it in "))

        for ((code, message) in listOf("MISSING_BRANCH" to "You can disable the beneficiary with missing details",
                "BLACK_LISTED_CUSTOMER" to "The bank branch is missing. Please correct information by going to your nearest branch.")) {
            bene("Joseph Santos").getAsJsonArray("errorstatusList")[0].asJsonObject.addProperty("errorCode", code)
            // A fresh list is opened for each code so it reads the changed server state.
            val inactive = openList()
            sheet(inactive, R.id.filter_button).requireViewById<View>(R.id.tab_inactive).performClick()
            row(inactive, "Joseph Santos").itemView.performClick()
            assertTrue(shownMessage(), shownMessage()!!.startsWith(message))
            assertNull(shadowOf(inactive).nextStartedActivity)
        }
        assertNull(shadowOf(list).nextStartedActivity)
    }

    /**
     * With isFromPlaceOrder, a tap finishes the list with result code 101 and the chosen model as
     * the bene extra.
     */
    @Test
    fun inPlaceOrderModeTheChosenBeneficiaryIsReturned() {
        val list = openList(Intent(app, BeneficiaryListActivity::class.java).putExtra("isFromPlaceOrder", true))
        row(list, "Imran Aslam").itemView.performClick()
        assertTrue(list.isFinishing)
        assertEquals(101, shadowOf(list).resultCode)
        assertEquals("5", shadowOf(list).resultIntent.getParcelableExtra<BeneficiaryModel>("bene")!!.idNo)
    }

    /**
     * An empty name shows the error text; a valid one is stored on the server. On the success
     * screen back does not finish it; only the home button leaves, for the dashboard.
     */
    @Test
    fun anEditedNameIsSavedAndTheSuccessScreenLeadsHome() {
        // The edit screen takes its beneficiary from BeneficiaryHolder, so it is selected before
        // the activity is built.
        val model = Gson().fromJson(bene("Ravi Kumar").toString(), BeneficiaryModel::class.java)
        BeneficiaryHolder.instance.select(model)
        val edit = Robolectric.buildActivity(EditBeneficiaryActivity::class.java).setup().get()
        val name = edit.requireViewById<EditText>(R.id.name_field)
        waitFor { name.text.toString() == "Ravi Kumar" }
        name.setText("")
        edit.requireViewById<View>(R.id.save_button).performClick()
        waitFor { edit.requireViewById<TextView>(R.id.error_text).visibility == View.VISIBLE }
        name.setText("Ravi K Menon")
        edit.requireViewById<View>(R.id.save_button).performClick()
        val next = waitForStarted(edit)
        assertEquals(EditBeneficiarySuccessActivity::class.java.name, next.component!!.className)
        // Looked up by idNo, since the name has changed.
        assertEquals("Ravi K Menon", bene("Ravi Kumar", "1").get("benificaryName").asString)

        val success = Robolectric.buildActivity(EditBeneficiarySuccessActivity::class.java, next).setup().get()
        success.onBackPressed()
        assertFalse(success.isFinishing)
        success.requireViewById<View>(R.id.home_button).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(success).nextStartedActivity.component!!.className)
    }

    /**
     * The add button starts the overview for a result. Its seven rows are submitted and stored as
     * the sixth beneficiary, and the result passed back makes the list show the new one.
     */
    @Test
    fun theOverviewListsTheQuickAddDetailsAndSubmitsThemToTheList() {
        val list = openList()
        list.requireViewById<View>(R.id.fab_add_bene).performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        val overview = Robolectric.buildActivity(OverviewQuickBeneficiaryActivity::class.java, started.intent).setup().get()
        val rows = overview.requireViewById<RecyclerView>(R.id.recycler_view)
        waitFor { rows.adapter!!.itemCount == 7 }
        assertEquals(View.VISIBLE, overview.requireViewById<View>(R.id.submit_button).visibility)
        overview.requireViewById<View>(R.id.submit_button).performClick()
        waitFor { overview.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(overview).resultCode)
        assertEquals("Fatima Begum", user.getAsJsonArray("beneficiaries")[5].asJsonObject.get("benificaryName").asString)

        // Robolectric does not deliver activity results on its own, so the overview's result is
        // handed to the list here.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(overview).resultIntent)
        waitFor { names(list).contains("Fatima Begum") }
    }

    /**
     * Waits for at least one row, so a server state with no beneficiaries to show makes this time
     * out.
     */
    private fun openList(intent: Intent = Intent(app, BeneficiaryListActivity::class.java)): BeneficiaryListActivity {
        val list = Robolectric.buildActivity(BeneficiaryListActivity::class.java, intent).setup().get()
        waitFor { (list.requireViewById<RecyclerView>(R.id.bene_list).adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /** Opens a bottom sheet with the button and returns it once bound */
    private fun sheet(list: Activity, button: Int): android.app.Dialog {
        list.requireViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Builds a new holder per position by calling the adapter directly, so every item can be read
     * without layout or scrolling.
     */
    private fun rows(list: Activity): List<BeneficiaryAdapter.Row> {
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = list.requireViewById<RecyclerView>(R.id.bene_list)
        val adapter = recycler.adapter as BeneficiaryAdapter
        return (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(recycler, 0).also { adapter.onBindViewHolder(it, i) }
        }
    }

    private fun names(list: Activity) = rows(list).map { it.binding.nameText.text.toString() }

    private fun row(list: Activity, name: String) = rows(list).first { it.binding.nameText.text.toString() == name }

    /**
     * Matches by idNo when one is given, otherwise by the stored benificaryName; throws when
     * nothing matches.
     */
    private fun bene(name: String, id: String? = null): JsonObject = user.getAsJsonArray("beneficiaries").map { it.asJsonObject }
        .first { if (id != null) it.get("idNo").asString == id else it.get("benificaryName").asString == name }
}
