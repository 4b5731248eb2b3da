/*
 * Binds the invite screen's link and message text and wires share and copy to the view model. The
 * text comes from two observed fields; the buttons are set only in setViewModel.
 */
package app.transactions;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import invite.InviteFriendViewModel;

/**
 * The binding of activity_invite_friend: the referral link, the server's message, share and copy.
 */
public class ActivityInviteFriendBinding extends BaseBinding {
    public final TextView tvReferralLink;
    public final TextView tvMessage;
    public final View btnShare;
    public final View btnCopy;
    private InviteFriendViewModel viewModel;

    public ActivityInviteFriendBinding(DataBindingComponent component, View root) {
        // 2 matches the ids 0 and 1 registered in bindViews.
        super(component, root, 2);
        tvReferralLink = root.findViewById(R.id.tv_referral_link);
        tvMessage = root.findViewById(R.id.tv_message);
        btnShare = root.findViewById(R.id.btn_share);
        btnCopy = root.findViewById(R.id.btn_copy);
        invalidateAll();
    }

    public InviteFriendViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(InviteFriendViewModel viewModel) {
        this.viewModel = viewModel;
        // Both method references evaluate viewModel at once, so null throws here. Clicks go to the
        // model that was set last.
        btnShare.setOnClickListener(viewModel::onShareClicked);
        btnCopy.setOnClickListener(viewModel::onCopyClicked);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // With no view model, bindViews does nothing and the texts stay as laid out.
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.referralLink);
        updateRegistration(1, viewModel.message);
        tvReferralLink.setText(viewModel.referralLink.get());
        tvMessage.setText(viewModel.message.get());
    }
}
