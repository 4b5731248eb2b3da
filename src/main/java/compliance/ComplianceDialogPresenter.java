/*
 * Backs a compliance dialog by exposing phone and email observable fields, filled from string
 * resources when it is constructed. Taps on those fields become dial and email intents started
 * from the activity, and close and okay taps are passed on to the listener.
 */
package compliance;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.databinding.ObservableField;

import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.interfaces.ComplianceDigiOkayListener;
import com.modernexchnage.omn.R;

public class ComplianceDialogPresenter {
    private BaseActivity activity;
    public final ObservableField<String> phone=new ObservableField<>("");
    public final ObservableField<String> email=new ObservableField<>("");
    private ComplianceDigiOkayListener listener;
    public ComplianceDialogPresenter(BaseActivity activity,ComplianceDigiOkayListener listener) {
        this.activity=activity;
        this.listener=listener;
        phone.set(activity.getString(R.string.contact_oman));
        email.set(activity.getString(R.string.email_oman));
    }

    public void onCloseClicked(View view) {
        listener.onCloseClicked();
    }
    public void dialPhone(View view){
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone.get()));
        activity.startActivity(intent);
    }
    public void sendEmail(View view){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // With ACTION_SENDTO, the mailto scheme limits the handlers to email apps, and the chooser
        // lets the user pick one.
        emailIntent.setData(Uri.parse("mailto:" + email.get()));
        activity.startActivity( Intent.createChooser(emailIntent,activity.getString(R.string.send_email)));
    }

    public void onOkayClicked(View view) {
        listener.onOkayClicked();
    }
}
