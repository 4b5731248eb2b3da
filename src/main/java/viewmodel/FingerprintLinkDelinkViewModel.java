/*
 * Backs the fingerprint switch. Each toggle sends the requested state to the server under a
 * loading dialog. The session's flag changes only on a successful answer. After either outcome the
 * activity is told to set the switch from the session, so it shows the stored state rather than
 * the user's tap.
 */
package viewmodel;

import android.widget.CompoundButton;

import androidx.databinding.BaseObservable;

import com.evvato.amxremit.SessionManager;
import com.evvato.amxremit.apiclient.ApiCallbacks;
import com.evvato.amxremit.apiclient.ApiError;
import com.evvato.amxremit.apiclient.ApiResponse;
import com.evvato.amxremit.apiclient.requests.FingerprintApi;
import com.evvato.amxremit.fingerprint.activity.FingerprintLinkDelinkActivity;
import com.modernexchnage.omn.R;

import org.json.JSONObject;

import utils.AppUtils;
import utils.LoadingDialog;

/**
 * The fingerprint switch: turning it links or unlinks fingerprint log-in through the server, and
 * the session keeps what the server answered; the switch shows the kept state.
 */
public class FingerprintLinkDelinkViewModel extends BaseObservable {
    private final FingerprintLinkDelinkActivity activity;

    public FingerprintLinkDelinkViewModel(FingerprintLinkDelinkActivity activity) {
        this.activity = activity;
    }

    public boolean isLinked() {
        // Read from the session on every call, so bindings always reflect the last stored value.
        return SessionManager.getInstance(activity).isFingerprintEnabled();
    }

    public void onCheckedChanged(CompoundButton button, boolean checked) {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show(activity.getString(R.string.label_loading));
        // checked true asks to link; false asks to unlink.
        new FingerprintApi(checked).send(new ApiCallbacks.ApiCallback() {
            @Override
            public void onError(Object error) {
                loading.dismiss();
                AppUtils.showMessage(activity, ((ApiError) error).getMessage());
                // On failure the switch goes back to the stored state, which undoes the tap.
                activity.setFingerprintChecked(isLinked());
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                loading.dismiss();
                if (data instanceof JSONObject && "SUCCESS".equals(response.getStatus())) {
                    // The stored value is whatever the server reports as "linked", which can
                    // differ from what was requested; optBoolean gives false when the key is
                    // missing.
                    SessionManager.getInstance(activity).setFingerprintEnabled(((JSONObject) data).optBoolean("linked"));
                } else {
                    AppUtils.showMessage(activity, response.getMessage());
                }
                // Re-syncs the switch after both success and a rejected request.
                activity.setFingerprintChecked(isLinked());
            }
        });
    }

    /**
     * Binds the switch again to the kept state, with its listener
     */
    public void refresh() {
        // notifyChange re-evaluates every binding of this observable, including isLinked.
        notifyChange();
    }
}
