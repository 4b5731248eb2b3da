/*
 * Sends the user to the home screen through AppNavigator, using the activity given at
 * construction, when the bound home view is clicked.
 */
package app.beneficiary2;

import android.view.View;

import com.evvato.amxremit.AppNavigator;
import com.evvato.amxremit.BaseActivity;

public class HomeNavigator {

    private BaseActivity activity;

    public HomeNavigator(BaseActivity activity) {
        this.activity = activity;
    }


    public void onHomeClick(View view) {

        AppNavigator.instance.openHome(activity, null);
    }
}
