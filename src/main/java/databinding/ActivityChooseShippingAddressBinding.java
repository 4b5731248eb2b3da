/*
 * Wires a list view and a button straight to the view model when it is set. Nothing is observed,
 * so bindViews has no work, and the list changes only through the view model's adapter.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodels.ChooseShippingAddressViewModel;

/**
 * The binding of activity_choose_shipping_address: the address list (tap chooses, long tap
 * changes) and the add button.
 */
public class ActivityChooseShippingAddressBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final ListView lvAddresses;
    public final Button btnAddAddress;
    private ChooseShippingAddressViewModel viewModel;

    public ActivityChooseShippingAddressBinding(DataBindingComponent component, View root) {
        // Zero observed fields: no updateRegistration ids are used.
        super(component, root, 0);
        toolbarLayout = new OverviewToolbarBinding(root);
        lvAddresses = root.findViewById(R.id.lv_addresses);
        btnAddAddress = root.findViewById(R.id.btn_add_address);
        invalidateAll();
    }

    /**
     * Needs a non-null view model, since it reads the adapter at once.
     */
    public void setViewModel(ChooseShippingAddressViewModel viewModel) {
        this.viewModel = viewModel;
        lvAddresses.setAdapter(viewModel.getAddressAdapter());
        lvAddresses.setOnItemClickListener((parent, view, position, id) -> viewModel.onAddressClick(position));
        // Returning true consumes the long press, so the same touch does not also reach
        // onAddressClick.
        lvAddresses.setOnItemLongClickListener((parent, view, position, id) -> {
            viewModel.onAddressLongClick(position);
            return true;
        });
        btnAddAddress.setOnClickListener(viewModel::onAddAddressClick);
    }

    @Override
    protected void bindViews() {
    }
}
