/*
 * The contact type is read once from the launching Intent's extras. The contact list is loaded in
 * the constructor, and only if the contacts permission is already granted; otherwise it stays
 * empty. Tapping a contact builds an Intent for that type, with the invitation text around the
 * inherited referral link, and starts it for a result.
 */
package sharecontact

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R
import invite.InviteFriendViewModel

/**
 * Sharing the invitation with one contact by the screen's `contactType` (WHATSAPP, EMAIL, TWITTER,
 * FACEBOOK or SMS; any other goes to the app the user picks): the device's contacts (phone numbers, or e-mail addresses for EMAIL), and the
 * Intent of the chosen app with the user's referral link. The screen hears back on request 5000.
 */
class ShareContactViewModel(private val activity: BaseActivity) : InviteFriendViewModel(activity) {
    /** One contact: a name and the number or address the invitation goes to */
    data class Contact(val name: String, val address: String)

    private val contactType = activity.intent?.extras?.getString("contactType") ?: ""

    @JvmField
    val contacts = ObservableField<List<Contact>>(emptyList())

    init {
        // The query runs only here, so granting the permission later does not fill the list on
        // this instance.
        if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            contacts.set(readContacts())
        }
    }

    private fun readContacts(): List<Contact> {
        val email = contactType == "EMAIL"
        // Every type except EMAIL, including WHATSAPP and SMS, lists phone numbers.
        val uri = if (email) ContactsContract.CommonDataKinds.Email.CONTENT_URI else ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val column = if (email) ContactsContract.CommonDataKinds.Email.ADDRESS else ContactsContract.CommonDataKinds.Phone.NUMBER
        val name = ContactsContract.Contacts.DISPLAY_NAME
        val list = ArrayList<Contact>()
        // Rows are sorted by display name, ascending. A contact with several numbers gives one row
        // for each number. A null cursor leaves the list empty.
        activity.contentResolver.query(uri, arrayOf(name, column), null, null, "$name ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                // A null name or address becomes an empty string rather than dropping the row.
                list.add(Contact(cursor.getString(0) ?: "", cursor.getString(1) ?: ""))
            }
        }
        return list
    }

    /** Opens the app of the screen's type with the invitation for [contact] */
    fun onContactClicked(contact: Contact) {
        // The link is read when the contact is tapped, so the latest value of the inherited field
        // is used.
        val text = activity.getString(R.string.invite_message, referralLink.get())
        // SENDTO with a mailto or smsto URI goes only to mail or SMS apps, with the address filled
        // in. The other types use ACTION_SEND limited to the mapped package. A type with no
        // mapping passes null to setPackage, which leaves the Intent open to any app.
        val intent = when (contactType) {
            "EMAIL" -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact.address))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, text)
            "SMS" -> Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.address)).putExtra("sms_body", text)
            else -> Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(PACKAGES[contactType])
                .putExtra(Intent.EXTRA_TEXT, text)
        }
        // WhatsApp opens the chat of the number it is given
        if (contactType == "WHATSAPP") intent.putExtra("jid", contact.address.filter { it.isDigit() } + "@s.whatsapp.net")
        // The jid added above keeps only the digits of the address, so "+12 (34) 567" becomes
        // "1234567" before the suffix.
        activity.startActivityForResult(intent, SHARE_REQUEST)
    }

    companion object {
        const val SHARE_REQUEST = 5000

        /** The apps that share by WhatsApp, Twitter and Facebook */
        private val PACKAGES = mapOf("WHATSAPP" to "com.whatsapp", "TWITTER" to "com.twitter.android",
            "FACEBOOK" to "com.facebook.katana")
    }
}
