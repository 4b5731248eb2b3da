/*
 * newInstance stores the transition, currency and country. Each view creation then builds a new
 * binding and a new RemitDashboardController and hands those values to the controller. binding and
 * controller can be read from outside but are set only here, so they stay null until the view is
 * first created.
 */
package com.evvato.amxremit.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evvato.amxremit.BaseActivity
import com.evvato.amxremit.model.TransitionModel
import databinding.SendMoneyBinding

/**
 * The send-money page: its controller ([RemitDashboardController]) bound to its layout, opened
 * for the chosen beneficiary (or a currency and country).
 */
class SendMoneyFragment : Fragment(), SendMoneyPage {
    private var transition: TransitionModel? = null
    private var currencyCode: String? = null
    private var destinationCountry: String? = null
    var binding: SendMoneyBinding? = null
        private set
    var controller: RemitDashboardController? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SendMoneyBinding.inflate(inflater, container, false)
        this.binding = binding
        val activity = requireActivity() as BaseActivity
        // The host activity fills the first two parameters, and this fragment is the page through
        // which the controller asks for redraws.
        val controller = RemitDashboardController(activity, activity, this)
        this.controller = controller
        binding.setViewModel(controller)
        binding.executePendingBindings()
        // The controller gets its inputs only after the first binding pass has run.
        controller.setTransitionModel(transition, currencyCode, destinationCountry)
        return binding.root
    }

    override fun refresh() {
        // Does nothing before the view exists, while binding is null.
        binding?.invalidateAll()
    }

    companion object {
        @JvmStatic
        fun newInstance(transition: TransitionModel?, currencyCode: String?, destinationCountry: String?): SendMoneyFragment {
            val fragment = SendMoneyFragment()
            fragment.transition = transition
            fragment.currencyCode = currencyCode
            fragment.destinationCountry = destinationCountry
            return fragment
        }
    }
}
