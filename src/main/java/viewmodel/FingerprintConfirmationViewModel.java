/*
 * Handles the confirm button of the fingerprint terms page. It shows a loading dialog, asks the
 * server to link fingerprint log-in, and stores the server's linked flag in the session on
 * success. A failure leaves the page open with the error message.
 */
package viewmodel;

import android.app.Activity;
import android.view.View;

import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.SessionManager;
import com.evvato.amxremit.apiclient.ApiCallbacks;
import com.evvato.amxremit.apiclient.ApiError;
import com.evvato.amxremit.apiclient.ApiResponse;
import com.evvato.amxremit.apiclient.requests.FingerprintApi;
import com.modernexchnage.omn.R;

import org.json.JSONObject;

import utils.AppUtils;
import utils.LoadingDialog;

/**
 * The fingerprint terms page's action: agreeing links fingerprint log-in through the server,
 * keeps it in the session and closes the page with RESULT_OK.
 */
public class FingerprintConfirmationViewModel {
    private final BaseActivity activity;

    public FingerprintConfirmationViewModel(BaseActivity activity) {
        this.activity = activity;
    }

    public void onConfirmClicked(View view) {
        // Each click builds its own dialog, and both callbacks close it.
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show(activity.getString(R.string.label_loading));
        // true asks the server to link.
        new FingerprintApi(true).send(new ApiCallbacks.ApiCallback() {
            @Override
            public void onError(Object error) {
                loading.dismiss();
                // Assumes every error passed here is an ApiError.
                AppUtils.showMessage(activity, ((ApiError) error).getMessage());
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                loading.dismiss();
                // Success needs both a JSON body and the status "SUCCESS". The session stores the
                // body's "linked" value, which optBoolean reads as false when the key is missing.
                // The page still closes with RESULT_OK in that case.
                if (data instanceof JSONObject && "SUCCESS".equals(response.getStatus())) {
                    SessionManager.getInstance(activity).setFingerprintEnabled(((JSONObject) data).optBoolean("linked"));
                    AppUtils.showToast(activity, activity.getString(R.string.toast_fingerprint_linked));
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // Any other answer keeps the page open and shows the server's message.
                    AppUtils.showMessage(activity, response.getMessage());
                }
            }
        });
    }
}
