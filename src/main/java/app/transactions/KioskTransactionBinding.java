package app.transactions;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.modernexchnage.omn.R;

import app.remit.status.KioskViewModel;

/**
 * The binding of activity_kiosk_transaction: the net payable amount and the scan button.
 */
public class KioskTransactionBinding extends ViewDataBinding {
    public final TextView netPayableAmount;
    public final Button btnScan;
    private KioskViewModel viewModel;
    private boolean dirty;

    public KioskTransactionBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        netPayableAmount = root.findViewById(R.id.net_payable_amount);
        btnScan = root.findViewById(R.id.btn_scan);
        setRootTag(root);
        invalidateAll();
    }

    public void setViewModel(KioskViewModel viewModel) {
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
        updateRegistration(0, viewModel.getNetPayableAmount());
        netPayableAmount.setText(viewModel.getNetPayableAmount().get());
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
}
