package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodel.FingerprintConfirmationViewModel;

/**
 * The binding of activity_fingerprint_confirmation: the terms page, the toolbar and the agree button.
 */
public class ActivityFingerprintConfirmationBinding extends ViewDataBinding {
    public final WebView webView;
    public final Button confirmButton;
    public final OverviewToolbarBinding toolbarLayout;
    private FingerprintConfirmationViewModel viewModel;
    private boolean dirty;

    public ActivityFingerprintConfirmationBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        webView = root.findViewById(R.id.web_view);
        confirmButton = root.findViewById(R.id.confirm_button);
        toolbarLayout = new OverviewToolbarBinding(root);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(FingerprintConfirmationViewModel viewModel) {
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
        if (viewModel != null) {
            confirmButton.setOnClickListener(viewModel::onConfirmClicked);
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
