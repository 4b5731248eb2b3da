/*
 * Connects the send-money page to RemitDashboardController. The constructor finds the views, sets
 * the pricing list's layout manager and the link handling for the terms, and adds watchers that
 * copy typing into the controller's amount fields. bindViews attaches the controller's own
 * listeners once. On every rebind it observes fifteen fields (ids 0 to 14, matching the 15 given
 * to the base) and copies their values into the views. Setting the controller only asks for a
 * rebind.
 */
package databinding;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvato.amxremit.dashboard.RemitDashboardController;
import com.modernexchnage.omn.R;

import java.util.List;

/**
 * The binding of fragment_send_money: the error screen, the two amounts both ways (with the
 * controller's watchers and Go actions), the pricing figures and options, purpose and source, the
 * three switches, the coupon list, the terms text and the page's buttons.
 */
public class SendMoneyBinding extends BaseBinding {
    public final View errorArea;
    public final TextView errorMessage;
    public final Button errorRetry;
    public final TextView beneDetails;
    public final EditText edtSend;
    public final EditText edtDomestic;
    public final TextView limitError;
    public final TextView rate;
    public final TextView netAmount;
    public final TextView fee;
    public final TextView discount;
    public final RecyclerView pricingList;
    public final Button expand;
    public final TextView purpose;
    public final TextView source;
    /**
     * Indexed in the same order as getOptionListeners: priority, bonus, then fee waiver.
     */
    public final CompoundButton[] switches;
    public final Button coupons;
    public final RecyclerView couponList;
    public final Button removeCoupon;
    public final TextView terms;
    public final Button help;
    public final Button serviceInfo;
    public final Button submit;
    private RemitDashboardController viewModel;
    /**
     * Set at the first bind with a controller, so the listeners below are attached only once.
     */
    private boolean listenersSet;

    public SendMoneyBinding(DataBindingComponent component, View root) {
        super(component, root, 15);
        errorArea = root.findViewById(R.id.error_area);
        errorMessage = root.findViewById(R.id.error_message);
        errorRetry = root.findViewById(R.id.error_retry);
        beneDetails = root.findViewById(R.id.bene_details);
        edtSend = root.findViewById(R.id.edtSend);
        edtDomestic = root.findViewById(R.id.edtDomestic);
        limitError = root.findViewById(R.id.limit_error);
        rate = root.findViewById(R.id.rate);
        netAmount = root.findViewById(R.id.net_amount);
        fee = root.findViewById(R.id.fee);
        discount = root.findViewById(R.id.discount);
        pricingList = root.findViewById(R.id.pricing_list);
        expand = root.findViewById(R.id.expand);
        purpose = root.findViewById(R.id.purpose);
        source = root.findViewById(R.id.source);
        switches = new CompoundButton[] {root.findViewById(R.id.switch_priority),
                root.findViewById(R.id.switch_bonus), root.findViewById(R.id.switch_fee_waiver)};
        coupons = root.findViewById(R.id.coupons);
        couponList = root.findViewById(R.id.coupon_list);
        removeCoupon = root.findViewById(R.id.remove_coupon);
        terms = root.findViewById(R.id.terms);
        help = root.findViewById(R.id.help);
        serviceInfo = root.findViewById(R.id.service_info);
        submit = root.findViewById(R.id.submit);
        pricingList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // LinkMovementMethod lets links inside the terms text respond to taps.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        // The send field feeds getDomesticAmountField and the domestic field feeds
        // getForeignAmountField; bindViews writes each field back into the same view, so each pair
        // matches in both directions.
        watch(edtSend, text -> {
            if (viewModel != null) {
                viewModel.getDomesticAmountField().set(text);
            }
        });
        watch(edtDomestic, text -> {
            if (viewModel != null) {
                viewModel.getForeignAmountField().set(text);
            }
        });
        invalidateAll();
    }

    public static SendMoneyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new SendMoneyBinding(null, inflater.inflate(R.layout.fragment_send_money, parent, attach));
    }

    public void setViewModel(RemitDashboardController viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        RemitDashboardController vm = viewModel;
        if (vm == null) {
            return;
        }
        // Text watchers added twice would both fire, so this block runs once per binding. It uses
        // the controller present at the first bind, and a controller set later keeps those
        // listeners.
        if (!listenersSet) {
            listenersSet = true;
            edtSend.addTextChangedListener(vm.getSendAmountWatcher());
            edtSend.setOnEditorActionListener(vm.getSendAmountEditorListener());
            edtDomestic.addTextChangedListener(vm.getDomesticAmountWatcher());
            edtDomestic.setOnEditorActionListener(vm.getDomesticAmountEditorListener());
            List<ObservableField<CompoundButton.OnCheckedChangeListener>> options = vm.getOptionListeners();
            // getOptionListeners must hold at least three entries. Each switch takes the listener
            // held in its field at this moment, and later changes to those fields do not reach the
            // switch.
            for (int i = 0; i < switches.length; i++) {
                switches[i].setOnCheckedChangeListener(options.get(i).get());
            }
            // The controller's layout manager is used when it has one; otherwise a vertical linear
            // list is used.
            couponList.setLayoutManager(vm.getCouponLayoutManager() != null ? vm.getCouponLayoutManager()
                    : new LinearLayoutManager(couponList.getContext()));
            couponList.setAdapter(vm.getCouponAdapter());
            expand.setOnClickListener(vm::onExpandClick);
            coupons.setOnClickListener(vm::onToggleClick);
            removeCoupon.setOnClickListener(vm::onRemoveCouponClick);
            help.setOnClickListener(vm::onHelpClick);
            serviceInfo.setOnClickListener(vm::onServiceInfoClick);
            purpose.setOnClickListener(vm::onPurposeClick);
            source.setOnClickListener(vm::onSourceClick);
            submit.setOnClickListener(vm::onGoodsSubmit);
            // The retry handler comes from the calculator's error screen as it is at the first
            // bind.
            errorRetry.setOnClickListener(vm.getCalculator().getErrorScreen()::onRetryClick);
        }
        updateRegistration(0, vm.getDomesticAmountField());
        updateRegistration(1, vm.getForeignAmountField());
        updateRegistration(2, vm.getRateDisplay());
        updateRegistration(3, vm.getNetAmountField());
        updateRegistration(4, vm.getTransactionFeeField());
        updateRegistration(5, vm.getDiscountText());
        updateRegistration(6, vm.getPricingRows());
        updateRegistration(7, vm.getBeneDetailsField());
        updateRegistration(8, vm.getPurposeField());
        updateRegistration(9, vm.getSourceIncomeLabel());
        updateRegistration(10, vm.getLimitExceeded());
        updateRegistration(11, vm.getCouponListVisible());
        updateRegistration(12, vm.getCalculator().getVisible());
        updateRegistration(13, vm.getCalculator().getMessage());
        updateRegistration(14, vm.getCalculator().getRetryVisible());
        // A null flag counts as false, so each of these views stays hidden until its flag holds
        // TRUE.
        show(errorArea, vm.getCalculator().getVisible().get());
        errorMessage.setText(vm.getCalculator().getMessage().get());
        show(errorRetry, vm.getCalculator().getRetryVisible().get());
        // The flag is set only while the two amount texts are written, so any watcher fired by
        // these setText calls runs with it set. setText skips the write, and so the watchers, when
        // the view already shows that text.
        vm.setProgrammaticChange(true);
        setText(edtSend, vm.getDomesticAmountField().get());
        setText(edtDomestic, vm.getForeignAmountField().get());
        vm.setProgrammaticChange(false);
        rate.setText(vm.getRateDisplay().get());
        // Net amount and discount go through text(), which turns null into empty text and any
        // other value into its toString().
        netAmount.setText(text(vm.getNetAmountField().get()));
        fee.setText(vm.getTransactionFeeField().get());
        discount.setText(text(vm.getDiscountText().get()));
        Object rows = vm.getPricingRows().get();
        // The adapter is swapped only when a different one arrives; values that are not adapters
        // are ignored, and so is the same adapter given again.
        if (rows instanceof RecyclerView.Adapter && pricingList.getAdapter() != rows) {
            pricingList.setAdapter((RecyclerView.Adapter<?>) rows);
        }
        beneDetails.setText(vm.getBeneDetailsField().get());
        purpose.setText(vm.getPurposeField().get());
        source.setText(vm.getSourceIncomeLabel().get());
        show(limitError, vm.getLimitExceeded().get());
        show(couponList, vm.getCouponListVisible().get());
        // The terms are read on each rebind without being observed, and a null message keeps the
        // text already shown.
        if (vm.getTermsMessage().get() != null) {
            terms.setText(vm.getTermsMessage().get());
        }
    }
}
