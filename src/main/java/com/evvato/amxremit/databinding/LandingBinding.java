package com.evvato.amxremit.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import com.evvato.amxremit.landing.LandingViewModel;

/**
 * The binding of activity_landing.
 */
public class LandingBinding extends ViewDataBinding {
    public final View btnLogin;
    private LandingViewModel viewModel;
    private boolean dirty;

    public LandingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnLogin = root.findViewById(R.id.btn_login);
        setRootTag(root);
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
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel != null) {
            btnLogin.setOnClickListener(viewModel::onLoginClick);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }
}
