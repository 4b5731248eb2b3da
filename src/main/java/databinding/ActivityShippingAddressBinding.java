/*
 * Keeps four address text fields and the view model's observable strings in step in both
 * directions. setViewModel adds one watcher per field that writes typing into the view model.
 * bindViews observes the same four fields (ids 0 to 3) and writes their values back through
 * setText, which skips text the view already shows.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodels.ShippingAddressViewModel;

/**
 * The binding of activity_shipping_address: the address fields both ways and the save button.
 */
public class ActivityShippingAddressBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final EditText etName;
    public final EditText etStreet;
    public final EditText etCity;
    public final EditText etPhone;
    public final Button btnSave;
    private ShippingAddressViewModel viewModel;

    public ActivityShippingAddressBinding(DataBindingComponent component, View root) {
        super(component, root, 4);
        toolbarLayout = new OverviewToolbarBinding(root);
        etName = root.findViewById(R.id.et_name);
        etStreet = root.findViewById(R.id.et_street);
        etCity = root.findViewById(R.id.et_city);
        etPhone = root.findViewById(R.id.et_phone);
        btnSave = root.findViewById(R.id.btn_save);
        invalidateAll();
    }

    /**
     * Needs a non-null view model and adds new watchers on every call, so call it once per
     * binding.
     */
    public void setViewModel(ShippingAddressViewModel viewModel) {
        this.viewModel = viewModel;
        watch(etName, viewModel.name);
        watch(etStreet, viewModel.street);
        watch(etCity, viewModel.city);
        watch(etPhone, viewModel.phone);
        btnSave.setOnClickListener(viewModel::onSaveClick);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.name);
        updateRegistration(1, viewModel.street);
        updateRegistration(2, viewModel.city);
        updateRegistration(3, viewModel.phone);
        // Typing sets the field, and the field change triggers a rebind. setText then finds the
        // same text already in the view and leaves it alone, so the round trip ends there.
        setText(etName, viewModel.name.get());
        setText(etStreet, viewModel.street.get());
        setText(etCity, viewModel.city.get());
        setText(etPhone, viewModel.phone.get());
    }
}
