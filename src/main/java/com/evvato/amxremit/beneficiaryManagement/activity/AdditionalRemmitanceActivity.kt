/*
 * All behaviour comes from PlainExtrasActivity. This subclass only supplies the screen's title
 * resource, through the overridden screenTitle.
 */
package com.evvato.amxremit.beneficiaryManagement.activity

import com.evvato.amxremit.PlainExtrasActivity
import com.modernexchnage.omn.R

/**
 * The step after a remittance is submitted (a flow this version doesn't hold): shows what it was
 * handed, the server's reference among it.
 */
class AdditionalRemmitanceActivity : PlainExtrasActivity() {
    override val screenTitle = R.string.title_additional_remittance
}
