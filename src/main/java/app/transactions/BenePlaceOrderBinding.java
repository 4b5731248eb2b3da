/*
 * Holds the toolbar binding and the page's ViewPager for the screen. It observes no fields, so
 * bindViews draws nothing and setViewModel only keeps the model for getViewModel.
 */
package app.transactions;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import viewmodels.BenePlaceOrderViewModel;

/**
 * The binding of activity_bene_place_order: the pager holding the beneficiary page.
 */
public class BenePlaceOrderBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final ViewPager viewPager;
    private BenePlaceOrderViewModel model;

    public BenePlaceOrderBinding(DataBindingComponent component, View root) {
        // The count of 0 observed fields matches the empty bindViews, so invalidateAll below has
        // nothing to draw.
        super(component, root, 0);
        toolbarLayout = new OverviewToolbarBinding(root);
        viewPager = root.findViewById(R.id.view_pager);
        invalidateAll();
    }

    public BenePlaceOrderViewModel getViewModel() {
        return model;
    }

    public void setViewModel(BenePlaceOrderViewModel viewModel) {
        this.model = viewModel;
    }

    @Override
    protected void bindViews() {
    }
}
