/*
 * Binds a ChangeLanguageViewModel built with this activity to the layout and shows a titled
 * toolbar with back navigation. Each resume then sends a page-visited tracking event for the
 * CHANGE_LANGUAGE screen, adding the customer id as an Int when the session holds a profile with
 * one.
 */
package com.evvato.amxremit.language.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.SessionManager
import changelanguage.ChangeLanguageViewModel
import com.modernexchnage.omn.R
import databinding.ChangeLanguageBinding
import app.analytics.AnalyticsScreen
import tracking.EventTracker
import tracking.TrackingEvent

class ChangeLanguageActivity : BaseActivity(){
    private lateinit var binding: ChangeLanguageBinding
    private lateinit var viewModel: ChangeLanguageViewModel
    private var dataState: ObservableField<Any?> = ObservableField()
    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_change_language)
        viewModel = ChangeLanguageViewModel(this)
        binding.setViewModel(viewModel)
        showActionBar(binding.toolbarBinding!!.toolbar,
            getString(R.string.title_change_language), true, false)
    }
    override fun onResume() {
        super.onResume()
        // Any exception while building or sending the event is caught and dropped, so a failure in
        // the profile lookup, the toInt conversion or the tracker never stops the resume.
        try {

            val eventValueMap: HashMap<String, Any?> = HashMap()
            eventValueMap["pageName"] =
                AnalyticsScreen.CHANGE_LANGUAGE.name
            // Without a profile, or when the profile has no customerId, the event carries only
            // pageName.
            if (SessionManager.getInstance(this).userProfile != null) {
                val userProfile = SessionManager.getInstance(this).userProfile!!
                if (userProfile.customerId != null) {
                    eventValueMap["customerId"] = userProfile.customerId.toInt()
                }
            }
            // The source map is always sent empty.
            val sourceDataMap: HashMap<String, Any?> = HashMap()
            val trackingEvent = TrackingEvent("EVENT_PAGE_VISITED", eventValueMap, sourceDataMap)
            EventTracker.trackEvent(this, trackingEvent)
        } catch (e: java.lang.Exception) {
        }
    }
}
