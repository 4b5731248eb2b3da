package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.beneficiary2.HomeNavigator;
import app.transactions.OverviewToolbarBinding;

/**
 * The binding of activity_edit_beneficiary_success: the home button.
 */
public class ActivityEditBeneficiarySuccessBinding extends FieldBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final View homeButton;
    private HomeNavigator model;

    public ActivityEditBeneficiarySuccessBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        toolbarLayout = new OverviewToolbarBinding(root);
        homeButton = root.findViewById(R.id.home_button);
        ready(root);
    }

    public HomeNavigator getViewModel() {
        return model;
    }

    public void setViewModel(HomeNavigator viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bind() {
        if (model != null) {
            homeButton.setOnClickListener(model::onHomeClick);
        }
    }
}
