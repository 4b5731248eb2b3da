package databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import loginflow.LoginViewModel;

/**
 * The binding of activity_login: the civil ID and password fields both ways, and the log-in button.
 */
public class LoginBinding extends ViewDataBinding {
    public final EditText civilId;
    public final EditText password;
    public final Button loginButton;
    public final View quickLoginView;
    public final View flavorView;
    private LoginViewModel viewModel;
    private boolean dirty;

    public LoginBinding(DataBindingComponent component, View root) {
        super(component, root, 2);
        civilId = root.findViewById(R.id.civil_id);
        password = root.findViewById(R.id.password);
        loginButton = root.findViewById(R.id.login_button);
        quickLoginView = root.findViewById(R.id.quick_login_view);
        flavorView = root.findViewById(R.id.flavor_view);
        civilId.addTextChangedListener(new FieldWatcher(0));
        password.addTextChangedListener(new FieldWatcher(1));
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(LoginViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.civilId);
        updateRegistration(1, viewModel.password);
        setText(civilId, viewModel.civilId.get());
        setText(password, viewModel.password.get());
        loginButton.setOnClickListener(viewModel::onLoginClick);
    }

    private static void setText(EditText view, String text) {
        if (!view.getText().toString().equals(text == null ? "" : text)) {
            view.setText(text);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    /**
     * Copies what the user types into the view model's field of the same slot
     */
    private class FieldWatcher implements TextWatcher {
        private final int slot;

        FieldWatcher(int slot) {
            this.slot = slot;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (viewModel != null) {
                ObservableField<String> field = slot == 0 ? viewModel.civilId : viewModel.password;
                field.set(s.toString());
            }
        }
    }
}
