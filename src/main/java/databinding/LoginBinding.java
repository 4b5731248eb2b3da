/*
 * Keeps the civil ID and password fields in step with LoginViewModel's two observable strings in
 * both directions, observed as ids 0 and 1. The watchers are added once in the constructor and
 * drop typing until a view model is set. bindViews writes the stored values back and hooks the
 * log-in button again on each rebind.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import loginflow.LoginViewModel;

/**
 * The binding of activity_login: the civil ID and password fields both ways, and the log-in button.
 */
public class LoginBinding extends BaseBinding {
    public final EditText civilId;
    public final EditText password;
    public final Button loginButton;
    public final View quickLoginView;
    public final View flavorView;
    private LoginViewModel viewModel;

    public LoginBinding(DataBindingComponent component, View root) {
        super(component, root, 2);
        civilId = root.findViewById(R.id.civil_id);
        password = root.findViewById(R.id.password);
        loginButton = root.findViewById(R.id.login_button);
        quickLoginView = root.findViewById(R.id.quick_login_view);
        flavorView = root.findViewById(R.id.flavor_view);
        // The view model is read when the text changes, not when the watcher is made, so a later
        // setViewModel takes effect without new watchers.
        watch(civilId, text -> {
            if (viewModel != null) {
                viewModel.civilId.set(text);
            }
        });
        watch(password, text -> {
            if (viewModel != null) {
                viewModel.password.set(text);
            }
        });
        invalidateAll();
    }

    public void setViewModel(LoginViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.civilId);
        updateRegistration(1, viewModel.password);
        setText(civilId, viewModel.civilId.get());
        setText(password, viewModel.password.get());
        loginButton.setOnClickListener(viewModel::onLoginClick);
    }
}
