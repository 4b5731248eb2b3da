package com.evvato.amxremit.registeration

import android.os.Bundle
import com.evvato.amxremit.BaseActivity
import com.modernexchnage.omn.R

/**
 * The anti-phishing image step of a full registration, after the security questions; this version
 * doesn't hold that flow, so the screen shows what it was handed.
 */
class PhishingImageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHandedExtras(getString(R.string.title_phishing_image))
    }
}
