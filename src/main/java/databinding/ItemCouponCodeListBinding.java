package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvato.amxremit.couponCode.CouponCodeListModel;
import com.modernexchnage.omn.R;

/**
 * The binding of item_coupon_code_list: one coupon's code and description, and its apply icon.
 */
public class ItemCouponCodeListBinding extends ViewDataBinding {
    public final TextView code;
    public final TextView description;
    public final View icon;
    private CouponCodeListModel couponCode;
    private boolean dirty = true;

    public ItemCouponCodeListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        code = root.findViewById(R.id.coupon_code);
        description = root.findViewById(R.id.coupon_description);
        icon = root.findViewById(R.id.coupon_icon);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemCouponCodeListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemCouponCodeListBinding(null, inflater.inflate(R.layout.item_coupon_code_list, parent, attach));
    }

    public void setCouponCode(CouponCodeListModel couponCode) {
        this.couponCode = couponCode;
        dirty = true;
        requestRebind();
    }

    public CouponCodeListModel getCouponCode() {
        return couponCode;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (couponCode != null) {
            code.setText(couponCode.getCouponCode());
            description.setText(couponCode.getDescription());
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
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
