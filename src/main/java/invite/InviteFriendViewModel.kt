/*
 * Requests the referral link from /referral/link as soon as the object is built and keeps it in an
 * observable field. Share and copy both read that field when tapped, so before the answer arrives,
 * or after an error, they act on the field's initial value. The class is open so another view
 * model can extend it and reuse the link.
 */
package invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiClient
import com.evvato.amxremit.apiclient.ApiError
import com.evvato.amxremit.apiclient.ApiResponse
import com.modernexchnage.omn.R
import org.json.JSONObject

/**
 * The invite screen: the user's referral link from the server, to share or copy.
 * (The share-by-contact screen's view model builds on it for the link.)
 */
open class InviteFriendViewModel(private val activity: BaseActivity) {
    @JvmField
    val referralLink = ObservableField("")

    /** The server's message when the link can't be had */
    @JvmField
    val message = ObservableField("")

    init {
        ApiClient.send("GET", "/referral/link", null, object : ApiCallbacks.ApiCallback {
            override fun onError(error: Any?) {
                message.set((error as? ApiError)?.message)
            }

            override fun onResponse(data: Any?, response: ApiResponse?) {
                // Reads link with getString, which throws JSONException if the key is absent from
                // the answer.
                referralLink.set((data as JSONObject).getString("link"))
            }
        })
    }

    /** Shares the invitation with the link through the app the user picks */
    fun onShareClicked(view: View?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_message, referralLink.get()))
        // createChooser makes the system show its app picker every time instead of using a
        // remembered default.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.title_invite_friends)))
    }

    /** Copies the link for the user to paste anywhere */
    fun onCopyClicked(view: View?) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), referralLink.get()))
        Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show()
    }
}
