/*
 * Covers the invite flow. It checks the referral link on the invite screen and the share screen
 * that sends that link to a device contact by SMS, e-mail or a chat app. It also checks the
 * contacts permission request and the handling of an incoming dynamic referral link. Contacts come
 * from a fake content provider registered under the contacts authority. Notifications are read
 * from the shadow NotificationManager, and referral state is read from SessionManager and the
 * SESSION preferences.
 */
package com.evvato.amxremit.inviteFriends

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evvato.amxremit.AppController
import com.evvato.amxremit.ScreenTestBase
import com.evvato.amxremit.SessionManager
import com.evvato.amxremit.dashboard.DashboardActivity
import com.evvato.amxremit.inviteFriends.activities.DynamicLinkActivity
import com.evvato.amxremit.inviteFriends.activities.HowInviteWorkActivity
import com.evvato.amxremit.inviteFriends.activities.InviteFriendActivity
import com.evvato.amxremit.inviteFriends.activities.ShareContactActivity
import com.evvato.amxremit.shownMessage
import com.evvato.amxremit.waitFor
import com.google.firebase.FirebaseApp
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InvitesTest : ScreenTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears and recreates the default FirebaseApp before each test. Otherwise an instance
        // from an earlier test would stay, and initializing again would fail.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
    }

    @Test
    fun inviteScreenShowsTheServersReferralLinkAndSharesIt() {
        logInAs("28101234567")
        val activity = Robolectric.buildActivity(InviteFriendActivity::class.java).setup().get()
        waitFor { text(activity, R.id.tv_referral_link).isNotEmpty() }
        val link = text(activity, R.id.tv_referral_link)
        // The shown link wraps the invite page in its link query parameter, with the sender and
        // link ids from the server.
        assertEquals("${AppController.domainUrl}/invite?senderId=1001&linkId=L-5a1d1001", Uri.parse(link).getQueryParameter("link"))

        activity.findViewById<View>(R.id.btn_share)!!.performClick()
        // Sharing opens a chooser. The real send intent is inside it as EXTRA_INTENT, and its text
        // ends with the link.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
    }

    @Test
    fun inviteScreenLoggedOutShowsTheServersMessage() {
        val activity = Robolectric.buildActivity(InviteFriendActivity::class.java).setup().get()
        waitFor { text(activity, R.id.tv_message) == "Please log in again" }
    }

    @Test
    fun howInviteWorksClosesOnDone() {
        val activity = Robolectric.buildActivity(HowInviteWorkActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_done)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharingBySmsStartsTheSmsIntentWithTheLinkAndGoesBackAfter() {
        logInAs("28101234567")
        val activity = shareBy("SMS")
        assertEquals(app.getString(R.string.title_share_by_sms), activity.supportActionBar!!.title)
        val rows = activity.findViewById<LinearLayout>(R.id.contact_list)!!
        // One row per contact from the provider, in the provider's order.
        assertEquals(listOf("Amal", "Badr"), (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_contact_name)!!.text.toString() })

        rows.getChildAt(1).performClick()
        val sms = shadowOf(activity).nextStartedActivityForResult
        // Tapping the second contact texts that contact's number with request code 5000. The
        // message body ends with the referral link.
        assertEquals(5000, sms.requestCode)
        assertEquals(Intent.ACTION_SENDTO, sms.intent.action)
        assertEquals("smsto:+96892222222", sms.intent.dataString)
        assertTrue(sms.intent.getStringExtra("sms_body")!!.endsWith(linkOf(activity)))

        shadowOf(activity).receiveResult(sms.intent, Activity.RESULT_CANCELED, null)
        // Coming back from the SMS app closes the screen, even if the user cancelled.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emailAndWhatsAppShareThroughTheirOwnIntents() {
        logInAs("28101234567")
        val email = shareBy("EMAIL")
        email.findViewById<LinearLayout>(R.id.contact_list)!!.getChildAt(0).performClick()
        val mail = shadowOf(email).nextStartedActivityForResult.intent
        assertEquals("mailto:amal@example.com", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(linkOf(email)))

        val whatsApp = shareBy("WHATSAPP")
        whatsApp.findViewById<LinearLayout>(R.id.contact_list)!!.getChildAt(0).performClick()
        val chat = shadowOf(whatsApp).nextStartedActivityForResult.intent
        // The chat intent targets the chat app's package. Its jid is the contact's number with the
        // plus and spaces removed: +968 9111 1111 becomes 96891111111.
        assertEquals("com.whatsapp", chat.`package`)
        assertEquals("96891111111@s.whatsapp.net", chat.getStringExtra("jid"))
    }

    @Test
    fun contactsPermissionIsAskedWith101AndARefusalWithReasonAsksAgain() {
        val activity = Robolectric.buildActivity(ShareContactActivity::class.java,
            Intent().putExtra("contactType", "SMS")).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(101, asked.requestCode)
        // Asks for read and write contacts together with code 101.
        assertEquals(listOf(READ_CONTACTS, WRITE_CONTACTS), asked.requestedPermissions.toList())

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)
        // -1 is PERMISSION_DENIED for both. Because a rationale should be shown, the screen
        // explains with a dialog instead of giving up.
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, intArrayOf(-1, -1))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the request made from the dialog's button takes place before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(activity).lastRequestedPermission
        // A different request object proves the permission was requested a second time.
        assertNotSame(asked, again)
        assertEquals(101, again.requestCode)
    }

    @Test
    fun newReferralLinkPostsTheReferralNotificationOnceThenGoesHome() {
        val link = dynamicLink("senderId=1001&linkId=L-5a1d1001")
        val activity = Robolectric.buildActivity(DynamicLinkActivity::class.java, link).setup().get()
        waitFor { posted().isNotEmpty() }
        // Exactly one notification, naming the sender the server returned for sender 1001.
        assertTrue(posted().single().extras.getString(Notification.EXTRA_TEXT)!!.contains("by Salim Al Harthy"))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The sender id is stored and the referral is marked as applied.
        assertEquals("1001", app.getSharedPreferences("SESSION", 0).getString("senderId", null))
        assertTrue(SessionManager.getInstance(app).isReferralApplied)

        val again = Robolectric.buildActivity(DynamicLinkActivity::class.java, link).setup().get()
        waitFor { shadowOf(again).nextStartedActivity != null }
        // The second open goes home without posting. The repeated idling gives a late notification
        // time to appear before the count is checked.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(1, posted().size)
    }

    @Test
    fun referralWithoutTheSendersNameIsAppliedWithNoNotification() {
        // Removes the sender's first name on the server, so there is no name to put in a
        // notification.
        server.state().getAsJsonObject("users").getAsJsonObject("28101234567").getAsJsonObject("profile").remove("firstName")
        Robolectric.buildActivity(DynamicLinkActivity::class.java, dynamicLink("senderId=1001&linkId=L-5a1d1001")).setup()
        waitFor { SessionManager.getInstance(app).isReferralApplied }
        assertTrue(posted().isEmpty())
    }

    @Test
    fun unknownReferralLinkShowsTheServersMessageAndAppliesNothing() {
        Robolectric.buildActivity(DynamicLinkActivity::class.java, dynamicLink("senderID=9&linkId=L-none")).setup()
        waitFor { shownMessage() != null }
        assertEquals("This referral link is not valid", shownMessage())
        assertTrue(posted().isEmpty())
        assertEquals(false, SessionManager.getInstance(app).isReferralApplied)
        // The rejected link's id is still recorded, but no referral is applied.
        assertEquals(setOf("L-none"), SessionManager.getInstance(app).linkIds)
    }

    /** A long dynamic link to the invite page with the query */
    private fun dynamicLink(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://omn.page.link/?link=" +
        Uri.encode("https://app.example/invite?$query") + "&apn=com.modernexchnage.omn"))

    private fun shareBy(type: String): AppCompatActivity {
        // Grants the permission and registers the fake contacts provider before the screen starts,
        // so the screen can read the contacts as it opens.
        shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val activity = Robolectric.buildActivity(ShareContactActivity::class.java, Intent().putExtra("contactType", type)).setup().get()
        // Returns only after the view model holds the referral link, because every share action
        // includes it.
        waitFor { linkOf(activity).isNotEmpty() }
        return activity
    }

    /** The referral link the share screen got from the server */
    private fun linkOf(activity: AppCompatActivity): String =
        ShareContactActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }
            .get(activity).let { (it as sharecontact.ShareContactViewModel).referralLink.get()!! }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun posted(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** The device's contacts: two people, each with a phone number and an e-mail address. */
    class Contacts : ContentProvider() {
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // Every query gets the same two contacts, whatever the selection. Each row holds a
            // name and then a value, so the projection must have exactly two columns or
            // MatrixCursor rejects the row.
            val cursor = MatrixCursor(projection)
            // Queries to an e-mail URI get addresses, and all other queries get phone numbers.
            val email = uri.toString().contains("emails")
            cursor.addRow(arrayOf("Amal", if (email) "amal@example.com" else "+968 9111 1111"))
            cursor.addRow(arrayOf("Badr", if (email) "badr@example.com" else "+96892222222"))
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
