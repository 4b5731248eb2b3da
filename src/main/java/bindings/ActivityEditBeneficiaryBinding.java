package bindings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import presenters.EditBeneficiaryPresenter;

/**
 * The binding of activity_edit_beneficiary: the name field both ways (editable only where the
 * presenter allows), the read-only details, the error line and the save button.
 */
public class ActivityEditBeneficiaryBinding extends FieldBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final EditText nameField;
    public final TextView bankText;
    public final TextView accountText;
    public final TextView countryText;
    public final TextView relationText;
    public final TextView errorText;
    public final Button saveButton;
    private EditBeneficiaryPresenter model;

    public ActivityEditBeneficiaryBinding(DataBindingComponent component, View root) {
        super(component, root, 7);
        toolbarLayout = new OverviewToolbarBinding(root);
        nameField = root.findViewById(R.id.name_field);
        bankText = root.findViewById(R.id.bank_text);
        accountText = root.findViewById(R.id.account_text);
        countryText = root.findViewById(R.id.country_text);
        relationText = root.findViewById(R.id.relation_text);
        errorText = root.findViewById(R.id.error_text);
        saveButton = root.findViewById(R.id.save_button);
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (model != null) {
                    model.getNameField().set(s.toString());
                }
            }
        });
        ready(root);
    }

    public EditBeneficiaryPresenter getViewModel() {
        return model;
    }

    public void setViewModel(EditBeneficiaryPresenter viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bind() {
        if (model == null) {
            return;
        }
        updateRegistration(0, model.getNameField());
        updateRegistration(1, model.getNameEditable());
        updateRegistration(2, model.getBankText());
        updateRegistration(3, model.getAccountText());
        updateRegistration(4, model.getCountryText());
        updateRegistration(5, model.getRelationText());
        updateRegistration(6, model.getErrorText());
        String name = text(model.getNameField().get());
        if (!nameField.getText().toString().equals(name)) {
            nameField.setText(name);
        }
        nameField.setEnabled(Boolean.TRUE.equals(model.getNameEditable().get()));
        saveButton.setVisibility(Boolean.TRUE.equals(model.getNameEditable().get()) ? View.VISIBLE : View.GONE);
        bankText.setText(text(model.getBankText().get()));
        accountText.setText(text(model.getAccountText().get()));
        countryText.setText(text(model.getCountryText().get()));
        relationText.setText(text(model.getRelationText().get()));
        errorText.setText(text(model.getErrorText().get()));
        show(errorText, model.getErrorText().get() != null);
        saveButton.setOnClickListener(model::onSaveClick);
    }
}
