/*
 * Shows the kiosk view model's net payable amount and keeps it current. setViewModel invalidates,
 * and bindViews registers the amount field in the single slot and copies its value into the text
 * view. Nothing is bound until a view model is set.
 */
package app.transactions;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.modernexchnage.omn.R;

import app.remit.status.KioskViewModel;
import databinding.BaseBinding;

/**
 * The binding of activity_kiosk_transaction: the net payable amount and the scan button.
 */
public class KioskTransactionBinding extends BaseBinding {
    public final TextView netPayableAmount;
    public final Button btnScan;
    private KioskViewModel viewModel;

    public KioskTransactionBinding(DataBindingComponent component, View root) {
        // One slot, for the amount field registered in bindViews.
        super(component, root, 1);
        netPayableAmount = root.findViewById(R.id.net_payable_amount);
        btnScan = root.findViewById(R.id.btn_scan);
        invalidateAll();
    }

    public void setViewModel(KioskViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (viewModel == null) {
            return;
        }
        updateRegistration(0, viewModel.getNetPayableAmount());
        netPayableAmount.setText(viewModel.getNetPayableAmount().get());
    }
}
