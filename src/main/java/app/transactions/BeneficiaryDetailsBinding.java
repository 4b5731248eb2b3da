/*
 * Binds a beneficiary's detail sheet. Nine observed fields, registered under ids 0 to 8, supply
 * the favourite icon, six texts, the active state and the switch's listener. Each bindViews run
 * copies them to the views and reattaches the click handlers. The constructor and setViewModel
 * call invalidateAll, and with no model bindViews leaves the views alone. There is no getter, so
 * only this class holds the model.
 */
package app.transactions;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.beneficiary2.BeneficiaryDetailViewModel;
import databinding.BaseBinding;

/**
 * The binding of bottom_sheet_bene_details_dialog: a beneficiary's name, bank, branch, account,
 * relation and service, its favourite star, its active switch and its send-money button.
 */
public class BeneficiaryDetailsBinding extends BaseBinding {
    public final ImageView favouriteIcon;
    public final TextView nameText;
    public final TextView bankShortNameText;
    public final TextView branchText;
    public final TextView accountText;
    public final TextView relationText;
    public final TextView serviceGroupText;
    public final CompoundButton activeSwitch;
    public final View remitButton;
    private BeneficiaryDetailViewModel model;

    public BeneficiaryDetailsBinding(DataBindingComponent component, View root) {
        // 9 matches the ids 0 to 8, which cover the switch's listener as well as the eight shown
        // values.
        super(component, root, 9);
        favouriteIcon = root.findViewById(R.id.favourite_icon);
        nameText = root.findViewById(R.id.name_text);
        bankShortNameText = root.findViewById(R.id.bank_short_name_text);
        branchText = root.findViewById(R.id.branch_text);
        accountText = root.findViewById(R.id.account_text);
        relationText = root.findViewById(R.id.relation_text);
        serviceGroupText = root.findViewById(R.id.service_group_text);
        activeSwitch = root.findViewById(R.id.active_switch);
        remitButton = root.findViewById(R.id.remit_button);
        invalidateAll();
    }

    public void setViewModel(BeneficiaryDetailViewModel viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (model == null) {
            return;
        }
        updateRegistration(0, model.favouriteIcon);
        updateRegistration(1, model.nameText);
        updateRegistration(2, model.bankShortNameText);
        updateRegistration(3, model.branchText);
        updateRegistration(4, model.accountText);
        updateRegistration(5, model.relationText);
        updateRegistration(6, model.serviceGroupText);
        updateRegistration(7, model.activeState);
        updateRegistration(8, model.activeCheckedListener);
        // A null drawable clears the star icon.
        favouriteIcon.setImageDrawable(model.favouriteIcon.get());
        // The texts pass through the base class's text helper before they are set.
        nameText.setText(text(model.nameText.get()));
        bankShortNameText.setText(text(model.bankShortNameText.get()));
        branchText.setText(text(model.branchText.get()));
        accountText.setText(text(model.accountText.get()));
        relationText.setText(text(model.relationText.get()));
        serviceGroupText.setText(text(model.serviceGroupText.get()));
        // The listener is attached before the state is set, as a layout binding does: the view
        // model's first change only arms the switch.
        activeSwitch.setOnCheckedChangeListener(model.activeCheckedListener.get());
        // A null active state counts as off. setChecked calls the listener only when the state
        // actually changes, so a rebind with an unchanged state does not fire it.
        activeSwitch.setChecked(Boolean.TRUE.equals(model.activeState.get()));
        // Both method references are taken on the non-null model checked above, so clicks always
        // go to the model bound last.
        favouriteIcon.setOnClickListener(model::onFavouriteClick);
        remitButton.setOnClickListener(model::onRemitClick);
    }
}
