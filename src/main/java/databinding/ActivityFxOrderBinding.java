/*
 * Connects the FX order form to FxOrderViewModel in both directions. setViewModel attaches the
 * adapter, the listeners and a text watcher that push user input into the view model's fields.
 * bindViews observes four fields (ids 0 to 3, matching the 4 passed to the base) and copies their
 * values back into the views on every rebind.
 */
package databinding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodels.FxOrderViewModel;

/**
 * The binding of activity_fx_order: the currency and amount both ways, the price, and the add-to-cart
 * and shipping-address actions.
 */
public class ActivityFxOrderBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final Spinner spCurrency;
    public final EditText etForeignAmount;
    public final Button btnGetRate;
    public final TextView tvQuote;
    public final Button btnAddToCart;
    public final TextView tvShippingAddress;
    private FxOrderViewModel viewModel;

    public ActivityFxOrderBinding(DataBindingComponent component, View root) {
        super(component, root, 4);
        toolbarLayout = new OverviewToolbarBinding(root);
        spCurrency = root.findViewById(R.id.sp_currency);
        etForeignAmount = root.findViewById(R.id.et_foreign_amount);
        btnGetRate = root.findViewById(R.id.btn_get_rate);
        tvQuote = root.findViewById(R.id.tv_quote);
        btnAddToCart = root.findViewById(R.id.btn_add_to_cart);
        tvShippingAddress = root.findViewById(R.id.tv_shipping_address);
        invalidateAll();
    }

    /**
     * Needs a non-null view model; every call adds another text watcher to the amount field, so it
     * is meant to be called once per binding.
     */
    public void setViewModel(FxOrderViewModel viewModel) {
        this.viewModel = viewModel;
        spCurrency.setAdapter(viewModel.getCurrencyAdapter());
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the spinner position is stored; turning it into a currency is left to the
                // view model.
                viewModel.currencyPosition.set(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        watch(etForeignAmount, viewModel.foreignAmount);
        btnGetRate.setOnClickListener(viewModel::onGetRateClick);
        btnAddToCart.setOnClickListener(viewModel::onAddToCartClick);
        tvShippingAddress.setOnClickListener(viewModel::onChooseAddressClick);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.foreignAmount);
        // selectedValue is observed but not read here; a change to it reruns this method, which
        // refreshes the quote text and the button state.
        updateRegistration(1, viewModel.selectedValue);
        updateRegistration(2, viewModel.isValueSelected);
        updateRegistration(3, viewModel.addressText);
        setText(etForeignAmount, viewModel.foreignAmount.get());
        tvQuote.setText(viewModel.getQuoteText());
        // A null flag counts as false, so the button stays disabled until isValueSelected holds
        // TRUE.
        btnAddToCart.setEnabled(Boolean.TRUE.equals(viewModel.isValueSelected.get()));
        tvShippingAddress.setText(viewModel.addressText.get());
    }
}
