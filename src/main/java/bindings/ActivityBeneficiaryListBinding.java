/*
 * Drives the beneficiary list screen from BeneficiaryListPresenter. setViewModel stores the
 * presenter and invalidates. bindViews registers seven observable fields in slots 0 to 6 and
 * applies them: the list adapter, the add button, the help menu icon, the search bar, the loading
 * and empty states, and the search text watcher. The adapter and the watcher are only replaced
 * when the presenter hands out a different object. The click handlers of the filter button and the
 * menu buttons are set again on every pass.
 */
package bindings;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.modernexchnage.omn.R;

import app.beneficiary2.BeneficiaryListPresenter;
import app.transactions.OverviewToolbarBinding;
import databinding.BaseBinding;

/**
 * The binding of activity_beneficiary_list: the search bar and filter, the list, the loading and
 * empty states, and the support menu (call, WhatsApp, register, history, new beneficiary, link).
 */
public class ActivityBeneficiaryListBinding extends BaseBinding {
    public final OverviewToolbarBinding toolbarLayout;
    public final View searchBar;
    public final EditText searchText;
    public final View filterButton;
    public final RecyclerView beneList;
    public final ProgressBar loading;
    public final TextView emptyText;
    public final View back;
    public final FloatingActionMenu open;
    public final FloatingActionButton fabAddBene;
    public final FloatingActionButton fabCall;
    public final FloatingActionButton fabWhatsapp;
    public final FloatingActionButton fabRegister;
    public final FloatingActionButton fabHistory;
    public final FloatingActionButton fabNewBene;
    public final FloatingActionButton fabLink;
    private BeneficiaryListPresenter model;
    private TextWatcher searchWatcher;

    public ActivityBeneficiaryListBinding(DataBindingComponent component, View root) {
        // Seven slots, one for each observable field registered in bindViews.
        super(component, root, 7);
        toolbarLayout = new OverviewToolbarBinding(root);
        searchBar = root.findViewById(R.id.search_bar);
        searchText = root.findViewById(R.id.search_text);
        filterButton = root.findViewById(R.id.filter_button);
        beneList = root.findViewById(R.id.bene_list);
        loading = root.findViewById(R.id.loading);
        emptyText = root.findViewById(R.id.empty_text);
        back = root.findViewById(R.id.back);
        open = root.findViewById(R.id.open);
        fabAddBene = root.findViewById(R.id.fab_add_bene);
        fabCall = root.findViewById(R.id.fab_call);
        fabWhatsapp = root.findViewById(R.id.fab_whatsapp);
        fabRegister = root.findViewById(R.id.fab_register);
        fabHistory = root.findViewById(R.id.fab_history);
        fabNewBene = root.findViewById(R.id.fab_new_bene);
        fabLink = root.findViewById(R.id.fab_link);
        invalidateAll();
    }

    public BeneficiaryListPresenter getViewModel() {
        return model;
    }

    public void setViewModel(BeneficiaryListPresenter viewModel) {
        this.model = viewModel;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        if (model == null) {
            return;
        }
        updateRegistration(0, model.observableAdapter);
        updateRegistration(1, model.observableShowAdd);
        updateRegistration(2, model.observableHelpIcon);
        updateRegistration(3, model.observableShowFilter);
        updateRegistration(4, model.observableLoading);
        updateRegistration(5, model.observableEmpty);
        updateRegistration(6, model.observableSearchText);
        // The adapter is compared by identity, so a rebind caused by another field leaves the list
        // alone. Calling setAdapter again with the same adapter would still make the RecyclerView
        // drop the views it holds and lay them out afresh.
        if (beneList.getAdapter() != model.observableAdapter.get()) {
            beneList.setAdapter(model.observableAdapter.get());
        }
        show(fabAddBene, model.observableShowAdd.get());
        // The help icon replaces the drawable of the menu's own icon view; a null drawable clears
        // it.
        open.getMenuIconView().setImageDrawable(model.observableHelpIcon.get());
        show(searchBar, model.observableShowFilter.get());
        show(loading, model.observableLoading.get());
        show(emptyText, model.observableEmpty.get());
        // The watcher is swapped only when the presenter gives a new one. The old one is removed
        // first so the field never carries two; otherwise each keystroke would reach every watcher
        // ever added. Both checks compare references, so an equal but distinct watcher still
        // counts as new.
        if (searchWatcher != model.observableSearchText.get()) {
            if (searchWatcher != null) {
                searchText.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = model.observableSearchText.get();
            searchText.addTextChangedListener(searchWatcher);
        }
        // Set on every pass, so the buttons always call the presenter currently bound.
        filterButton.setOnClickListener(model::onFilterClick);
        fabCall.setOnClickListener(model::onCallClick);
        fabWhatsapp.setOnClickListener(model::onWhatsappClick);
        fabRegister.setOnClickListener(model::onRegisterClick);
        fabHistory.setOnClickListener(model::onRemitHistoryClick);
        fabNewBene.setOnClickListener(model::onNewBeneClick);
        fabLink.setOnClickListener(model::onLinkClick);
    }
}
