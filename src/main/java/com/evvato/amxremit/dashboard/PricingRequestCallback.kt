package com.evvato.amxremit.dashboard

import com.evvato.amxremit.apiclient.ApiCallbacks
import com.evvato.amxremit.apiclient.ApiResponse
import com.google.gson.Gson
import utils.LoadingDialog
import kotlin.jvm.internal.Ref

/**
 * Puts the price of one route on the send-money page, as a rate reply does.
 */
class PricingRequestCallback(private val holder: Ref.ObjectRef<LoadingDialog>, private val controller: RemitDashboardController) :
    ApiCallbacks.ApiCallback by ExchangeRateCallback({ holder.element }, controller, Gson(), true, true, true)
