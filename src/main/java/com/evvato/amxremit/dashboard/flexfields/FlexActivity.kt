/*
 * All behaviour comes from PlainExtrasActivity. This subclass only supplies the flex-fields title
 * resource, through screenTitle.
 */
package com.evvato.amxremit.dashboard.flexfields

import com.evvato.amxremit.PlainExtrasActivity
import com.modernexchnage.omn.R

/**
 * The bank's extra fields for a remittance or order (a flow this version doesn't hold): shows
 * what it was handed.
 */
class FlexActivity : PlainExtrasActivity() {
    override val screenTitle = R.string.title_flex_fields
}
