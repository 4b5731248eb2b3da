/*
 * Binds the cart screen to MyCartViewModel. setViewModel attaches the coupon adapter and the click
 * handlers. bindViews observes five text fields (ids 0 to 4, matching the 5 passed to the base)
 * and copies them into their views on each rebind. Several views are public but not touched by
 * this class; any other code that shows or handles them reaches them through these fields.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodels.MyCartViewModel;

/**
 * The binding of activity_my_cart: the items, totals, coupon codes and shipping address, and the
 * views the screen drives itself (coupon field, FAB menu and its overlay, the option views).
 */
public class ActivityMyCartBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final TextView tvItems;
    public final TextView tvSubTotal;
    public final TextView tvDiscount;
    public final TextView tvTotal;
    public final EditText etCouponCode;
    public final Button btnApplyCoupon;
    public final RecyclerView rvCoupons;
    public final TextView tvShippingAddress;
    public final View defaultOptionsView;
    public final Button btnPlaceOrder;
    public final View kuwaitOptionsView;
    public final View kuwaitInfoView;
    public final View fabOverlay;
    public final FloatingActionMenu fabMenu;
    public final FloatingActionButton fabChooseAddress;
    private MyCartViewModel viewModel;

    public ActivityMyCartBinding(DataBindingComponent component, View root) {
        super(component, root, 5);
        toolbarLayout = new OverviewToolbarBinding(root);
        tvItems = root.findViewById(R.id.tv_items);
        tvSubTotal = root.findViewById(R.id.tv_sub_total);
        tvDiscount = root.findViewById(R.id.tv_discount);
        tvTotal = root.findViewById(R.id.tv_total);
        etCouponCode = root.findViewById(R.id.et_coupon_code);
        btnApplyCoupon = root.findViewById(R.id.btn_apply_coupon);
        rvCoupons = root.findViewById(R.id.rv_coupons);
        tvShippingAddress = root.findViewById(R.id.tv_shipping_address);
        defaultOptionsView = root.findViewById(R.id.default_options_view);
        btnPlaceOrder = root.findViewById(R.id.btn_place_order);
        kuwaitOptionsView = root.findViewById(R.id.kuwait_options_view);
        kuwaitInfoView = root.findViewById(R.id.kuwait_info_view);
        fabOverlay = root.findViewById(R.id.fab_overlay);
        fabMenu = root.findViewById(R.id.fab_menu);
        fabChooseAddress = root.findViewById(R.id.fab_choose_address);
        invalidateAll();
    }

    /**
     * Needs a non-null view model. The address label and the floating button both call
     * onChooseAddressClick, so either one leads to the same handler.
     */
    public void setViewModel(MyCartViewModel viewModel) {
        this.viewModel = viewModel;
        // The RecyclerView gets only an adapter here; this class does not set its layout manager.
        rvCoupons.setAdapter(viewModel.getCouponAdapter());
        tvShippingAddress.setOnClickListener(viewModel::onChooseAddressClick);
        fabChooseAddress.setOnClickListener(viewModel::onChooseAddressClick);
        btnPlaceOrder.setOnClickListener(viewModel::onPlaceOrderClick);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        // Until a view model is set, the text views keep whatever the layout put in them.
        if (viewModel == null) {
            return;
        }
        // Every id must stay below the count given to the base constructor, so adding an observed
        // field means raising that count too.
        updateRegistration(0, viewModel.itemsText);
        updateRegistration(1, viewModel.subTotal);
        updateRegistration(2, viewModel.discount);
        updateRegistration(3, viewModel.total);
        updateRegistration(4, viewModel.addressText);
        // A null field value makes TextView.setText show empty text.
        tvItems.setText(viewModel.itemsText.get());
        tvSubTotal.setText(viewModel.subTotal.get());
        tvDiscount.setText(viewModel.discount.get());
        tvTotal.setText(viewModel.total.get());
        tvShippingAddress.setText(viewModel.addressText.get());
    }
}
