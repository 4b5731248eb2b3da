/*
 * Keeps one switch in step with the view model's linked state, which is observed as field id 0
 * (hence the 1 passed to the base). Each rebind reads isLinked, and user flips go to
 * onCheckedChanged.
 */
package databinding;

import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodel.FingerprintLinkDelinkViewModel;

/**
 * The binding of activity_fingerprint_link_delink: the switch shows the view model's state and
 * tells it when turned.
 */
public class ActivityFingerprintLinkDelinkBinding extends BaseBinding {
    public final CompoundButton switchFingerprint;
    public final OverviewToolbarBinding toolbarLayout;
    private FingerprintLinkDelinkViewModel viewModel;

    public ActivityFingerprintLinkDelinkBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        switchFingerprint = root.findViewById(R.id.switch_fingerprint);
        toolbarLayout = new OverviewToolbarBinding(root);
        invalidateAll();
    }

    public void setViewModel(FingerprintLinkDelinkViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel);
        // The listener is detached while the state is written back, so setChecked does not report
        // the view model's own value to onCheckedChanged as a user change.
        switchFingerprint.setOnCheckedChangeListener(null);
        switchFingerprint.setChecked(viewModel.isLinked());
        switchFingerprint.setOnCheckedChangeListener(viewModel::onCheckedChanged);
    }
}
