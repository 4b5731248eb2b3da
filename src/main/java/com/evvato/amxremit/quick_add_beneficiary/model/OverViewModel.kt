package com.evvato.amxremit.quick_add_beneficiary.model

/**
 * One row of the quick-add overview: a detail's label and the value entered for it.
 */
class OverViewModel(val label: String?, val value: String?)
