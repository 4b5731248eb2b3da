package databinding;

import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodel.FingerprintLinkDelinkViewModel;

/**
 * The binding of activity_fingerprint_link_delink: the switch shows the view model's state and
 * tells it when turned.
 */
public class ActivityFingerprintLinkDelinkBinding extends ViewDataBinding {
    public final CompoundButton switchFingerprint;
    public final OverviewToolbarBinding toolbarLayout;
    private FingerprintLinkDelinkViewModel viewModel;
    private boolean dirty;

    public ActivityFingerprintLinkDelinkBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        switchFingerprint = root.findViewById(R.id.switch_fingerprint);
        toolbarLayout = new OverviewToolbarBinding(root);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(FingerprintLinkDelinkViewModel viewModel) {
        this.viewModel = viewModel;
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel);
        switchFingerprint.setOnCheckedChangeListener(null);
        switchFingerprint.setChecked(viewModel.isLinked());
        switchFingerprint.setOnCheckedChangeListener(viewModel::onCheckedChanged);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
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
