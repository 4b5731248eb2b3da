/*
 * Drives the security-question screen page by page through its ViewPager against the stub server.
 * open logs the user in through the server and starts the screen with the given extras. answerAll
 * types each answer on the shown page, presses next and runs the main looper. The tests follow the
 * controller's routes: a full registration to PhishingImageActivity, a partial one to
 * LoginDetailActivity, a wrong answer, block, isUpdate, going back, the lock after three failed
 * tries and a lost connection. Server state is read as JSON while holding the server's lock.
 */
package com.evvato.amxremit.registeration

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.login.LoginActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.waitFor
import com.google.gson.JsonObject
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import securityquestion.SecurityQuestionController
import server.StubServer

@RunWith(RobolectricTestRunner::class)
class SecurityQuestionActivityTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are the answers the checks accept for 28101234567; newAnswers are used where answers
     * are being set.
     */
    private val rightAnswers = listOf("Nizwa", "Falcon", "Majan", "Halwa", "Qaboos")
    private val newAnswers = listOf("Sur", "Rex", "Al Amal", "Dates", "Corolla")

    @Test
    fun aFullRegistrationSetsTheServersQuestionsAndGoesToThePhishingImage() {
        // This user gets the new-answer hint, so the pages are setting answers, not checking them.
        val screen = open("28107654321", Intent())
        assertEquals("In which town were you born?", questionOnPage(screen))
        assertEquals(app.getString(R.string.hint_new_answer), page(screen).requireViewById<EditText>(R.id.answer_field).hint)
        answerAll(screen, newAnswers)

        val next = waitForNext(screen)
        assertEquals(PhishingImageActivity::class.java.name, next.component!!.className)
        // Both defaults are true, so reading false proves the screen set each extra to false.
        assertEquals(listOf(false, false), listOf(next.getBooleanExtra("isEmail", true), next.getBooleanExtra("isPartial", true)))
        val user = user("28107654321")
        // Stored answers are keyed by question number as a string, "1" being the first.
        assertEquals("Sur", user.getAsJsonObject("securityAnswers").get("1").asString)
        assertEquals("full", user.get("registration").asString)

        val phishing = Robolectric.buildActivity(PhishingImageActivity::class.java, next).setup().get()
        assertEquals("isEmail: false\nisPartial: false", phishing.requireViewById<TextView>(R.id.extras_text).text.toString())
        phishing.onSupportNavigateUp()
        assertTrue(phishing.isFinishing)
    }

    @Test
    fun aPageMadeAgainByTheSystemKeepsItsPlaceAndHost() {
        val screen = open("28107654321", Intent())
        answerAll(screen, newAnswers.take(1))
        // The system makes a page again from its class and its arguments alone
        val page = SecurityQuestionFragment().apply { arguments = screen.controller.adapterState.get()!!.getItem(1).arguments }
        // The page is added to android.R.id.content, outside the pager, so it must find its host
        // from its arguments alone.
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val answer = page.requireView().requireViewById<EditText>(R.id.answer_field)
        // The hint is set after the view exists, so the test waits for it.
        waitFor { answer.hint != null }
        assertEquals(app.getString(R.string.hint_new_answer), answer.hint)
        // The page in position 1 is not the first, so its back button shows.
        assertEquals(View.VISIBLE, page.requireView().requireViewById<Button>(R.id.back_button).visibility)
    }

    @Test
    fun theLogInSecurityCheckOfAPartialRegistrationGoesToLogInDetailsWithTheServersData() {
        val screen = open("28101234567", Intent().putExtra("isPartial", true))
        // The answers are lowercased to show that the check ignores letter case.
        answerAll(screen, rightAnswers.map { it.lowercase() })

        val next = waitForNext(screen)
        assertEquals(LoginDetailActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isEmail", false) && next.getBooleanExtra("isPartial", false))
        val details = Robolectric.buildActivity(LoginDetailActivity::class.java, next).setup().get()
        assertEquals("isEmail: true\nisPartial: true", details.requireViewById<TextView>(R.id.extras_text).text.toString())
    }

    @Test
    fun aWrongAnswerShowsTheServersMessageAndStays() {
        open("28101234567", Intent())
        // A screen made again (as on rotation) loads its pages afresh
        val screen = Robolectric.buildActivity(SecurityQuestionActivity::class.java).setup().recreate().get()
        waitFor { questionOnPage(screen).isNotEmpty() }
        // The first four answers are right and the fifth is wrong.
        answerAll(screen, rightAnswers.take(4) + "Muscat")

        waitFor { shownMessage() != null }
        assertEquals("The answer to \"Which street did you grow up on?\" is not correct", shownMessage())
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun theControllersNextSteps() {
        // "block": the check's success goes back to the caller as result 100
        var screen = open("28101234567", Intent().putExtra("block", true))
        answerAll(screen, rightAnswers)
        waitFor { screen.isFinishing }
        assertEquals(100, shadowOf(screen).resultCode)

        // "isUpdate": the answers replace the set ones; the success dialog's OK goes to log-in
        screen = open("28101234567", Intent().putExtra("isUpdate", true))
        answerAll(screen, newAnswers)
        waitFor { dialog() != null }
        assertEquals(app.getString(R.string.question_update_sucess), shownMessage())
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("Sur", user("28101234567").getAsJsonObject("securityAnswers").get("1").asString)

        // Back, then a page answered again: its answer is replaced, not added
        ShadowDialog.reset()
        screen = open("28107654321", Intent())
        answerAll(screen, newAnswers.take(2))
        // After two answers the pager is on item 2, and back moves it to item 1.
        page(screen).requireViewById<Button>(R.id.back_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, screen.requireViewById<ViewPager>(R.id.view_pager).currentItem)
        // "Spot" answers item 1 again, then items 2 to 4 follow, so the stored answer "2" becomes
        // Spot, not a sixth answer.
        answerAll(screen, listOf("Spot") + newAnswers.drop(2))
        waitForNext(screen)
        assertEquals("Spot", user("28107654321").getAsJsonObject("securityAnswers").get("2").asString)

        // Three wrong tries lock the account (the last page sends again): the lock dialog names
        // the support phone and e-mail
        screen = open("28101234567", Intent())
        for (attempt in 1..3) {
            ShadowDialog.reset()
            // The first try answers all five pages with the last one wrong; later tries only
            // resend from the last page.
            answerAll(screen, if (attempt == 1) rightAnswers.take(4) + "wrong" else listOf("wrong"))
            waitFor { shownMessage() != null }
        }
        assertEquals(app.getString(R.string.account_lock_dialog_message, "+96824000000", "care@modernexchange.example"), shownMessage())
        // Each send from the last page replaces its answer: five answers, one a page
        assertEquals(5, (SecurityQuestionController::class.java.getDeclaredField("answers").apply { isAccessible = true }.get(screen.controller) as List<*>).size)
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After OK, no alert dialog is still showing.
        assertNull(dialog())

        // No connection: its own message
        ShadowDialog.reset()
        // With the server stopped, the next send fails and shows the no-connection message.
        server.stop()
        answerAll(screen, listOf("wrong"))
        waitFor { shownMessage() != null }
        assertEquals(app.getString(R.string.error_no_internet_connection), shownMessage())
        // The variable again refers to a started stub, replacing the one stopped above.
        server = StubServer().apply { start() }
    }

    /** Logs the user in through the server, as the log-in screen does, and opens the questions. */
    private fun open(civilId: String, intent: Intent): SecurityQuestionActivity {
        logInThroughServer(civilId)
        val screen = Robolectric.buildActivity(SecurityQuestionActivity::class.java,
            intent.setClass(app, SecurityQuestionActivity::class.java)).setup().get()
        // The first question arrives from the server, so the screen is returned only once it
        // shows.
        waitFor { questionOnPage(screen).isNotEmpty() }
        return screen
    }

    private fun pager(screen: SecurityQuestionActivity) = screen.requireViewById<ViewPager>(R.id.view_pager)

    private fun page(screen: SecurityQuestionActivity) =
        screen.controller.adapterState.get()!!.getItem(pager(screen).currentItem).requireView()

    private fun questionOnPage(screen: SecurityQuestionActivity): String =
        runCatching { page(screen).requireViewById<TextView>(R.id.question_text).text.toString() }.getOrDefault("")

    /** Types each answer on the page shown and presses next. */
    private fun answerAll(screen: SecurityQuestionActivity, answers: List<String>) {
        for (answer in answers) {
            // Each next page may load its question asynchronously, so every answer waits for it
            // first.
            waitFor { questionOnPage(screen).isNotEmpty() }
            page(screen).requireViewById<EditText>(R.id.answer_field).setText(answer)
            page(screen).requireViewById<Button>(R.id.next_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun waitForNext(screen: SecurityQuestionActivity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept here and not
        // read again.
        waitFor { next = shadowOf(screen).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * The read is synchronized on the server, so it cannot interleave with other code that locks
     * on the server.
     */
    private fun user(civilId: String): JsonObject = synchronized(server) { server.state().getAsJsonObject("users").getAsJsonObject(civilId) }

    /**
     * This returns the most recently shown AlertDialog that is still showing, or null.
     */
    private fun dialog(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
}
