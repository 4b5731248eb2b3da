/*
 * Keeps the five filter tabs of the beneficiary filter sheet in step with a view model. The
 * constructor looks up the tabs and invalidates, setViewModel swaps the model and invalidates
 * again, and bindViews does the work. Each pass registers two observable fields per tab through
 * tab, copies their current colours onto the views and points every click at the model. Until a
 * model is set, bindViews returns at once and the tabs keep their layout look.
 */
package app.transactions;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;

import com.modernexchnage.omn.R;

import app.beneficiary2.BeneficiaryFilterViewModel;
import databinding.BaseBinding;

/**
 * The binding of bottom_sheet_filter_bene_dialog: five filter tabs, each with the text colour and
 * background its view model gives it, each reporting its click.
 */
public class FilterDialogBinding extends BaseBinding {
    public final TextView allTab;
    public final TextView activeTab;
    public final TextView disableTab;
    public final TextView inactiveTab;
    public final TextView favouriteTab;
    private BeneficiaryFilterViewModel model;

    public FilterDialogBinding(DataBindingComponent component, View root) {
        // Ten slots: each of the five tabs registers its text colour and its background, two
        // apiece, in slots 0 through 9.
        super(component, root, 10);
        allTab = root.findViewById(R.id.tab_all);
        activeTab = root.findViewById(R.id.tab_active);
        disableTab = root.findViewById(R.id.tab_disable);
        inactiveTab = root.findViewById(R.id.tab_inactive);
        favouriteTab = root.findViewById(R.id.tab_favourite);
        invalidateAll();
    }

    public void setViewModel(BeneficiaryFilterViewModel viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (model == null) {
            return;
        }
        tab(0, allTab, model.allTabTextColor, model.allTabBackground);
        tab(2, activeTab, model.activeTabTextColor, model.activeTabBackground);
        tab(4, disableTab, model.disableTabTextColor, model.disableTabBackground);
        tab(6, inactiveTab, model.inactiveTabTextColor, model.inactiveTabBackground);
        tab(8, favouriteTab, model.favouriteTabTextColor, model.favouriteTabBackground);
        allTab.setOnClickListener(model::onAllFilterClick);
        activeTab.setOnClickListener(model::onActiveFilterClick);
        disableTab.setOnClickListener(model::onDisableFilterClick);
        inactiveTab.setOnClickListener(model::onInactiveFilterClick);
        favouriteTab.setOnClickListener(model::onFavouriteFilterClick);
    }

    /**
     * slot is the even slot for the text colour and slot + 1 is the background, so tab(8, ...)
     * fills slots 8 and 9, the last of the ten. A null value leaves the view's previous colour in
     * place rather than clearing it.
     */
    private void tab(int slot, TextView view, ObservableField<Integer> textColor, ObservableField<Integer> background) {
        updateRegistration(slot, textColor);
        updateRegistration(slot + 1, background);
        if (textColor.get() != null) {
            // The value goes straight to setTextColor, so the field holds a colour value, not a
            // resource id.
            view.setTextColor(textColor.get());
        }
        if (background.get() != null) {
            view.setBackgroundColor(background.get());
        }
    }
}
