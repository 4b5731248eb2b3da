/*
 * Hosts the screen for linking or unlinking fingerprint login. onCreate binds the layout to a
 * FingerprintLinkDelinkViewModel and sets up the toolbar. onResume logs a page-visit tracking
 * event each time the screen returns to the front. setFingerprintChecked lets callers set the
 * switch state and then refreshes the view model.
 */
package com.evvato.amxremit.fingerprint.activity;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.SessionManager;
import com.evvato.amxremit.model.UserProfile;
import com.modernexchnage.omn.R;

import databinding.ActivityFingerprintLinkDelinkBinding;

import app.analytics.AnalyticsScreen;

import tracking.EventTracker;
import tracking.TrackingEvent;

import viewmodel.FingerprintLinkDelinkViewModel;

import java.util.HashMap;
import java.util.Map;

public class FingerprintLinkDelinkActivity extends BaseActivity {

    private ActivityFingerprintLinkDelinkBinding binding;
    private FingerprintLinkDelinkViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_fingerprint_link_delink);
        viewModel = new FingerprintLinkDelinkViewModel(this);
        binding.setViewModel(viewModel);
        showActionBar(binding.toolbarLayout.toolbar, getString(R.string.title_touch_id), true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Track each page visited
        try {
            // Any failure while building or sending the event, such as a non-numeric customer id
            // in parseInt, is swallowed so the screen still resumes.
            Map<String, Object> objectMap = new HashMap<String, Object>();
            Map<String, Object> screenVisited = new HashMap<String, Object>();

            // customerId is added only when a profile with an id exists; screenVisited is always
            // sent empty.
            objectMap.put("pageName", AnalyticsScreen.LINK_DELINK_FP.name());
            if(SessionManager.Companion.getInstance(this).getUserProfile()!=null) {
                UserProfile userProfile = SessionManager.Companion.getInstance(this).getUserProfile();
                if (userProfile.getCustomerId() != null) {
                    objectMap.put("customerId", Integer.parseInt(userProfile.getCustomerId()));
                }
            }
            TrackingEvent trackingEvent = new TrackingEvent("EVENT_PAGE_VISITED", objectMap, screenVisited);
            EventTracker.trackEvent(this, trackingEvent);
        } catch (Exception e) {

        }
    }

    public void setFingerprintChecked(boolean isCheck) {
        // The change listener is cleared before setChecked so the change made in code does not
        // fire it; this method does not reattach it.
        binding.switchFingerprint.setOnCheckedChangeListener(null);
        binding.switchFingerprint.setChecked(isCheck);
        viewModel.refresh();
    }
}
