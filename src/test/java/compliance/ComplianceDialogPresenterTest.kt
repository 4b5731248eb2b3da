/*
 * Checks ComplianceDialogPresenter hosted in a LoginDetailActivity. Its phone field holds the
 * contact_oman string, and dialPhone starts ACTION_DIAL to that number. sendEmail starts a chooser
 * titled send_email around a SENDTO mailto intent, and the okay and close handlers reach the
 * listener. The handlers are called with null for the clicked view.
 */
package compliance

import android.content.Intent
import com.evvato.amxremit.interfaces.ComplianceDigiOkayListener
import com.evvato.amxremit.registeration.LoginDetailActivity
import com.modernexchnage.omn.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComplianceDialogPresenterTest {
    @Test
    fun theDialogsButtonsDialMailAndTellTheListener() {
        val host = Robolectric.buildActivity(LoginDetailActivity::class.java).setup().get()
        // Records which listener callbacks ran, in order, so the final check shows that okay and
        // close each went to its own callback.
        val heard = ArrayList<String>()
        val presenter = ComplianceDialogPresenter(host, object : ComplianceDigiOkayListener {
            override fun onCloseClicked() { heard.add("close") }

            override fun onOkayClicked() { heard.add("okay") }
        })
        assertEquals(host.getString(R.string.contact_oman), presenter.phone.get())

        presenter.dialPhone(null)
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + host.getString(R.string.contact_oman), dial.dataString)

        presenter.sendEmail(null)
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + host.getString(R.string.email_oman), mail.dataString)
        assertEquals(host.getString(R.string.send_email), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))

        presenter.onOkayClicked(null)
        presenter.onCloseClicked(null)
        assertEquals(listOf("okay", "close"), heard)
    }
}
