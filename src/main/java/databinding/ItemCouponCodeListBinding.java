/*
 * Binds one row of a coupon list. setCouponCode stores the model and asks for a rebind, and
 * bindViews copies its code and description into the two text views; the icon is exposed but not
 * bound here.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.evvato.amxremit.couponCode.CouponCodeListModel;
import com.modernexchnage.omn.R;

/**
 * The binding of item_coupon_code_list: one coupon's code and description, and its apply icon.
 */
public class ItemCouponCodeListBinding extends BaseBinding {
    public final TextView code;
    public final TextView description;
    public final View icon;
    private CouponCodeListModel couponCode;

    public ItemCouponCodeListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        code = root.findViewById(R.id.coupon_code);
        description = root.findViewById(R.id.coupon_description);
        icon = root.findViewById(R.id.coupon_icon);
        invalidateAll();
    }

    public static ItemCouponCodeListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflates item_coupon_code_list and wraps it without a binding component.
        return new ItemCouponCodeListBinding(null, inflater.inflate(R.layout.item_coupon_code_list, parent, attach));
    }

    public void setCouponCode(CouponCodeListModel couponCode) {
        this.couponCode = couponCode;
        invalidateAll();
    }

    public CouponCodeListModel getCouponCode() {
        return couponCode;
    }

    @Override
    protected void bindViews() {
        // With a null model the rebind changes nothing, so a reused row keeps the texts of the
        // coupon it showed before.
        if (couponCode != null) {
            code.setText(couponCode.getCouponCode());
            description.setText(couponCode.getDescription());
        }
    }
}
