/*
 * Holds the map screen's toolbar binding and its view model. Nothing is observed or drawn, and
 * setViewModel only stores the model for getViewModel.
 */
package app.transactions;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.BaseBinding;
import locator.HuwaiMapViewModel;

/**
 * The binding of activity_huwai_map: its toolbar; the map view is found by the screen.
 */
public class ActivityHuwaiMapBinding extends BaseBinding {
    public final OverviewToolbarBinding overviewToolbar;
    private HuwaiMapViewModel viewModel;

    /**
     * No fields are observed, matching the count of 0 passed to the base binding.
     */
    public ActivityHuwaiMapBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        overviewToolbar = new OverviewToolbarBinding(root);
    }

    public HuwaiMapViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(HuwaiMapViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void bindViews() {
    }
}
