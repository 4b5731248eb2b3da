/*
 * Gives the edit-success screen its home button. setViewModel stores the HomeNavigator and
 * invalidates, and bindViews points the button at its onHomeClick.
 */
package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.beneficiary2.HomeNavigator;
import app.transactions.OverviewToolbarBinding;
import databinding.BaseBinding;

/**
 * The binding of activity_edit_beneficiary_success: the home button.
 */
public class ActivityEditBeneficiarySuccessBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final View homeButton;
    private HomeNavigator model;

    public ActivityEditBeneficiarySuccessBinding(DataBindingComponent component, View root) {
        // Zero slots, since no observable field is registered; only the click listener is bound.
        super(component, root, 0);
        toolbarLayout = new OverviewToolbarBinding(root);
        homeButton = root.findViewById(R.id.home_button);
        invalidateAll();
    }

    public HomeNavigator getViewModel() {
        return model;
    }

    public void setViewModel(HomeNavigator viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // Without a navigator the button gets no listener from this binding.
        if (model != null) {
            homeButton.setOnClickListener(model::onHomeClick);
        }
    }
}
