/*
 * Binds the quick-beneficiary overview screen to its view model, and only the loading indicator is
 * driven from here. setViewModel stores the model and invalidates. bindViews then registers the
 * loading field in slot 0 and shows or hides the progress bar from it. The toolbar, list, footer
 * and submit button are only looked up and exposed as fields for other code to fill and show.
 */
package app.transactions;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.amxremit.quick_add_beneficiary.OverviewQuickBeneficiaryViewModel;
import com.modernexchnage.omn.R;

import databinding.BaseBinding;

/**
 * The binding of activity_overview_quick_beneficiary: the rows, the footer and submit button
 * (which the screen shows once rows arrive), and the loading state.
 */
public class OverviewQuickBeneficiaryBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final RecyclerView recyclerView;
    public final View footerView;
    public final Button submitButton;
    public final ProgressBar loading;
    private OverviewQuickBeneficiaryViewModel model;

    public OverviewQuickBeneficiaryBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // The toolbar lookup goes through OverviewToolbarBinding, which searches the same root for
        // the included toolbar.
        toolbarLayout = new OverviewToolbarBinding(root);
        recyclerView = root.findViewById(R.id.recycler_view);
        footerView = root.findViewById(R.id.footer_view);
        submitButton = root.findViewById(R.id.submit_button);
        loading = root.findViewById(R.id.loading);
        invalidateAll();
    }

    public OverviewQuickBeneficiaryViewModel getViewModel() {
        return model;
    }

    public void setViewModel(OverviewQuickBeneficiaryViewModel viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // With no model set, nothing is registered and the progress bar keeps its layout
        // visibility.
        if (model != null) {
            updateRegistration(0, model.getLoading());
            show(loading, model.getLoading().get());
        }
    }
}
