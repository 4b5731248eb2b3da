package databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvato.amxremit.login.BranchListViewModel;
import com.modernexchnage.omn.R;

/**
 * The binding of activity_branch_list: its toolbar; the map fragment is found by the screen.
 */
public class BranchListBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    private BranchListViewModel viewModel;

    public BranchListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        setRootTag(root);
    }

    public void setViewModel(BranchListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
