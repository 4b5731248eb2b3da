/*
 * Finds the login button once, in the constructor, and wires its click to the view model whenever
 * bindViews runs. Setting a view model calls invalidateAll, so the wiring is done again.
 */
package com.evvato.amxremit.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import com.evvato.amxremit.landing.LandingViewModel;

import databinding.BaseBinding;

/**
 * The binding of activity_landing.
 */
public class LandingBinding extends BaseBinding {
    public final View btnLogin;
    private LandingViewModel viewModel;

    public LandingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnLogin = root.findViewById(R.id.btn_login);
        invalidateAll();
    }

    public LandingViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(LandingViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // With no view model, the button keeps whatever listener it already had.
        if (viewModel != null) {
            btnLogin.setOnClickListener(viewModel::onLoginClick);
        }
    }
}
