/*
 * Holds the views of the fingerprint terms screen and hooks the agree button to the view model on
 * each rebind. setViewModel only stores the model and asks for a rebind, so the click listener is
 * attached when bindViews runs, not at once.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodel.FingerprintConfirmationViewModel;

/**
 * The binding of activity_fingerprint_confirmation: the terms page, the toolbar and the agree button.
 */
public class ActivityFingerprintConfirmationBinding extends BaseBinding {
    public final WebView webView;
    public final Button confirmButton;
    public final OverviewToolbarBinding toolbarLayout;
    private FingerprintConfirmationViewModel viewModel;

    public ActivityFingerprintConfirmationBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        webView = root.findViewById(R.id.web_view);
        confirmButton = root.findViewById(R.id.confirm_button);
        toolbarLayout = new OverviewToolbarBinding(root);
        invalidateAll();
    }

    public void setViewModel(FingerprintConfirmationViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // Before a view model is set the button has no listener; later rebinds assign the same
        // handler again.
        if (viewModel != null) {
            confirmButton.setOnClickListener(viewModel::onConfirmClicked);
        }
    }
}
