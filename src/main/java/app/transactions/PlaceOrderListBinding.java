/*
 * Binds the rate alert list screen to its view model in two stages. setViewModel wires the
 * one-time parts (the list adapter, item taps and the add button) and then invalidates. bindViews
 * runs after each invalidation, registers isEmpty in the only slot and shows the empty text only
 * while isEmpty holds true. The menu and overlay are only exposed.
 */
package app.transactions;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.modernexchnage.omn.R;

import databinding.BaseBinding;
import viewmodels.PlaceOrderListViewModel;

/**
 * The binding of activity_place_order_list: the rate alerts (tap opens one), the empty text, and
 * the menu with its overlay and add button.
 */
public class PlaceOrderListBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final ListView lvPlaceOrders;
    public final TextView emptyText;
    public final View overlay;
    public final FloatingActionMenu menu;
    public final FloatingActionButton fabAddRateAlert;
    private PlaceOrderListViewModel model;

    public PlaceOrderListBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        toolbarLayout = new OverviewToolbarBinding(root);
        lvPlaceOrders = root.findViewById(R.id.lv_place_orders);
        emptyText = root.findViewById(R.id.empty_text);
        overlay = root.findViewById(R.id.overlay);
        menu = root.findViewById(R.id.menu);
        fabAddRateAlert = root.findViewById(R.id.fab_add_rate_alert);
        invalidateAll();
    }

    public PlaceOrderListViewModel getViewModel() {
        return model;
    }

    public void setViewModel(PlaceOrderListViewModel viewModel) {
        this.model = viewModel;
        // viewModel must not be null, because its adapter is read at once. The null check in
        // bindViews only covers the time before the first call.
        lvPlaceOrders.setAdapter(viewModel.getAdapter());
        // The ListView position goes to the model unchanged; parent, view and id are dropped.
        lvPlaceOrders.setOnItemClickListener((parent, view, position, id) -> viewModel.onItemClick(position));
        fabAddRateAlert.setOnClickListener(viewModel::onAddClick);
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (model == null) {
            return;
        }
        updateRegistration(0, model.isEmpty);
        emptyText.setVisibility(model.isEmpty.get() ? View.VISIBLE : View.GONE);
    }
}
