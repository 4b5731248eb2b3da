/*
 * Binds one row of the cart's coupon list. The code text comes from the stored model on each
 * rebind, and the icon is only exposed for other code to wire.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.evvato.amxremit.couponCode.CouponCodeFxOrderListModel;
import com.modernexchnage.omn.R;

/**
 * The binding of item_coupon_code_fx_order: a coupon code of the cart and its remove icon.
 */
public class ItemCouponCodeFxOrderBinding extends BaseBinding {
    public final TextView tvCouponCode;
    public final View icon;
    private CouponCodeFxOrderListModel couponCode;

    public ItemCouponCodeFxOrderBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvCouponCode = root.findViewById(R.id.tv_coupon_code);
        icon = root.findViewById(R.id.icon);
    }

    public static ItemCouponCodeFxOrderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // No binding component is passed; the inflated layout becomes the binding's root.
        return new ItemCouponCodeFxOrderBinding(null, inflater.inflate(R.layout.item_coupon_code_fx_order, parent, attachToParent));
    }

    public CouponCodeFxOrderListModel getCouponCode() {
        return couponCode;
    }

    /**
     * Storing the model also asks for a rebind, so the text updates when the row is reused for
     * another coupon.
     */
    public void setCouponCode(CouponCodeFxOrderListModel couponCode) {
        this.couponCode = couponCode;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // A null model shows empty text rather than keeping the previous row's code.
        tvCouponCode.setText(couponCode == null ? "" : couponCode.getCouponCode());
    }
}
