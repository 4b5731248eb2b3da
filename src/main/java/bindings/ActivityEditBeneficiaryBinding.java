/*
 * Binds the beneficiary edit screen to EditBeneficiaryPresenter both ways. A watcher set up in the
 * constructor pushes every edit of the name field into the presenter's name field. bindViews runs
 * after each invalidation, registers seven presenter fields in slots 0 to 6 and writes them back
 * out. The editable flag decides both whether the name can be changed and whether the save button
 * is shown. The error line appears only while the presenter holds an error.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import databinding.BaseBinding;
import presenters.EditBeneficiaryPresenter;

/**
 * The binding of activity_edit_beneficiary: the name field both ways (editable only where the
 * presenter allows), the read-only details, the error line and the save button.
 */
public class ActivityEditBeneficiaryBinding extends BaseBinding {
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
        // The watcher is set up before a presenter exists, so edits made before setViewModel are
        // dropped by the null check.
        watch(nameField, text -> {
            if (model != null) {
                model.getNameField().set(text);
            }
        });
        invalidateAll();
    }

    public EditBeneficiaryPresenter getViewModel() {
        return model;
    }

    public void setViewModel(EditBeneficiaryPresenter viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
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
        // This goes through setText rather than nameField.setText, since the same field is also
        // fed from the watcher above.
        setText(nameField, text(model.getNameField().get()));
        // Boolean.TRUE.equals turns a null flag into false, so the field stays disabled until the
        // presenter says otherwise.
        nameField.setEnabled(Boolean.TRUE.equals(model.getNameEditable().get()));
        show(saveButton, model.getNameEditable().get());
        bankText.setText(text(model.getBankText().get()));
        accountText.setText(text(model.getAccountText().get()));
        countryText.setText(text(model.getCountryText().get()));
        relationText.setText(text(model.getRelationText().get()));
        errorText.setText(text(model.getErrorText().get()));
        // This checks for null, not emptiness, so an empty error string still shows the error
        // line.
        show(errorText, model.getErrorText().get() != null);
        saveButton.setOnClickListener(model::onSaveClick);
    }
}
