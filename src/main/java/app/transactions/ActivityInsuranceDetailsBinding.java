/*
 * Binds six insurance fields to six text views. The constructor and setViewModel each call
 * invalidateAll. bindViews registers each observable field under its own id and copies its current
 * text to its view.
 */
package app.transactions;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import insurance.InsuranceDetailsViewModel;

/**
 * The binding of activity_insurance_details: the policy's fields and the server's message.
 */
public class ActivityInsuranceDetailsBinding extends BaseBinding {
    public final OverviewToolbarBinding overviewToolbar;
    public final TextView tvPolicyNumber;
    public final TextView tvProvider;
    public final TextView tvCoverage;
    public final TextView tvExpiryDate;
    public final TextView tvOptin;
    public final TextView tvMessage;
    private InsuranceDetailsViewModel viewModel;

    public ActivityInsuranceDetailsBinding(DataBindingComponent component, View root) {
        // 6 matches the registration ids 0 to 5 used in bindViews. A new observed field needs the
        // next id and a larger count.
        super(component, root, 6);
        overviewToolbar = new OverviewToolbarBinding(root);
        tvPolicyNumber = root.findViewById(R.id.tv_policy_number);
        tvProvider = root.findViewById(R.id.tv_provider);
        tvCoverage = root.findViewById(R.id.tv_coverage);
        tvExpiryDate = root.findViewById(R.id.tv_expiry_date);
        tvOptin = root.findViewById(R.id.tv_optin);
        tvMessage = root.findViewById(R.id.tv_message);
        invalidateAll();
    }

    public InsuranceDetailsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(InsuranceDetailsViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // Until a view model is set, nothing is registered and the views keep their layout text.
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.policyNumber);
        updateRegistration(1, viewModel.provider);
        updateRegistration(2, viewModel.coverage);
        updateRegistration(3, viewModel.expiryDate);
        updateRegistration(4, viewModel.optin);
        updateRegistration(5, viewModel.message);
        // A null field value leaves its view empty, since TextView.setText shows nothing for null.
        tvPolicyNumber.setText(viewModel.policyNumber.get());
        tvProvider.setText(viewModel.provider.get());
        tvCoverage.setText(viewModel.coverage.get());
        tvExpiryDate.setText(viewModel.expiryDate.get());
        tvOptin.setText(viewModel.optin.get());
        tvMessage.setText(viewModel.message.get());
    }
}
