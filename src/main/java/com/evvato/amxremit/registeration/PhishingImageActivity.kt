/*
 * Sets only the title that PlainExtrasActivity shows; the rest of its behaviour comes from that
 * base class.
 */
package com.evvato.amxremit.registeration

import com.evvato.amxremit.PlainExtrasActivity
import com.modernexchnage.omn.R

/**
 * The anti-phishing image step of a full registration, after the security questions; this version
 * doesn't hold that flow, so the screen shows what it was handed.
 */
class PhishingImageActivity : PlainExtrasActivity() {
    override val screenTitle = R.string.title_phishing_image
}
