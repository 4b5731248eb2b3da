package com.evvato.amxremit.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvato.amxremit.landing.LandingViewModel;

/**
 * The binding of activity_landing.
 */
public class LandingBinding extends ViewDataBinding {
    private LandingViewModel viewModel;

    public LandingBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        setRootTag(root);
        invalidateAll();
    }

    public LandingViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(LandingViewModel viewModel) {
        this.viewModel = viewModel;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
