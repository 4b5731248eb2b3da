/*
 * Binds the place-order form. The beneficiary name, pay amount and target rate are three observed
 * fields drawn by bindViews. The two edit fields are also watched against the same fields. The
 * beneficiary text and the save button forward clicks to the view model.
 */
package app.transactions;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import viewmodels.AddEditPlaceOrderViewModel;

/**
 * The binding of activity_add_edit_place_order: the chosen beneficiary (tap picks one), the amount
 * and target rate fields, and the save button.
 */
public class AddEditPlaceOrderBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final TextView tvBeneficiary;
    public final EditText etPayAmount;
    public final EditText etTargetRate;
    public final Button btnSave;
    private AddEditPlaceOrderViewModel model;

    public AddEditPlaceOrderBinding(DataBindingComponent component, View root) {
        // 3 matches the ids 0 to 2 registered in bindViews.
        super(component, root, 3);
        toolbarLayout = new OverviewToolbarBinding(root);
        tvBeneficiary = root.findViewById(R.id.tv_beneficiary);
        etPayAmount = root.findViewById(R.id.et_pay_amount);
        etTargetRate = root.findViewById(R.id.et_target_rate);
        btnSave = root.findViewById(R.id.btn_save);
        invalidateAll();
    }

    public AddEditPlaceOrderViewModel getViewModel() {
        return model;
    }

    public void setViewModel(AddEditPlaceOrderViewModel viewModel) {
        this.model = viewModel;
        // viewModel must not be null, because its fields are read and its methods referenced at
        // once.
        watch(etPayAmount, viewModel.payAmount);
        watch(etTargetRate, viewModel.targetRate);
        tvBeneficiary.setOnClickListener(viewModel::onSelectBeneClick);
        btnSave.setOnClickListener(viewModel::onSaveClick);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // With no model yet, nothing is registered and the fields keep the layout's text.
        if (model == null) {
            return;
        }
        updateRegistration(0, model.beneficiaryName);
        updateRegistration(1, model.payAmount);
        updateRegistration(2, model.targetRate);
        // The text is written through the base class's setText helper, not on the view directly.
        setText(tvBeneficiary, model.beneficiaryName.get());
        setText(etPayAmount, model.payAmount.get());
        setText(etTargetRate, model.targetRate.get());
    }
}
