/*
 * Holds the toolbar of the branch screen and stores the view model without observing or binding
 * anything; bindViews is empty, and neither the constructor nor setViewModel asks for a rebind.
 */
package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.evvato.amxremit.login.BranchListViewModel;
import com.modernexchnage.omn.R;

/**
 * The binding of activity_branch_list: its toolbar; the map fragment is found by the screen.
 */
public class BranchListBinding extends BaseBinding {
    public final Toolbar toolbar;
    private BranchListViewModel viewModel;

    public BranchListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
    }

    public void setViewModel(BranchListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void bindViews() {
    }
}
