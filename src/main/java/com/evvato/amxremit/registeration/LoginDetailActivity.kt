/*
 * Sets only the title that PlainExtrasActivity shows; everything else comes from that base class.
 */
package com.evvato.amxremit.registeration

import com.evvato.amxremit.PlainExtrasActivity
import com.modernexchnage.omn.R

/**
 * The log-in details step of a partial registration, after the security questions; this version
 * doesn't hold that flow, so the screen shows what it was handed.
 */
class LoginDetailActivity : PlainExtrasActivity() {
    override val screenTitle = R.string.title_login_details
}
