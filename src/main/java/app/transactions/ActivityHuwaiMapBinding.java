package app.transactions;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import locator.HuwaiMapViewModel;

/**
 * The binding of activity_huwai_map: its toolbar; the map view is found by the screen.
 */
public class ActivityHuwaiMapBinding extends ViewDataBinding {
    public final OverviewToolbarBinding overviewToolbar;
    private HuwaiMapViewModel viewModel;

    public ActivityHuwaiMapBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        overviewToolbar = new OverviewToolbarBinding(root);
        setRootTag(root);
    }

    public HuwaiMapViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(HuwaiMapViewModel viewModel) {
        this.viewModel = viewModel;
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
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
