/*
 * Binds the how-invite-works screen. The only link to its view model is the done button's click,
 * so nothing is observed and bindViews draws nothing.
 */
package app.transactions;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import invite.HowInviteWorkViewModel;

/**
 * The binding of activity_how_invite_work: its steps are fixed text; the done button.
 */
public class ActivityHowInviteWorkBinding extends BaseBinding {
    public final View btnDone;
    private HowInviteWorkViewModel viewModel;

    public ActivityHowInviteWorkBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnDone = root.findViewById(R.id.btn_done);
    }

    public HowInviteWorkViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(HowInviteWorkViewModel viewModel) {
        this.viewModel = viewModel;
        // The method reference evaluates viewModel at once, so passing null throws here.
        btnDone.setOnClickListener(viewModel::onDoneClicked);
    }

    @Override
    protected void bindViews() {
    }
}
