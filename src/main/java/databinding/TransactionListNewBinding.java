/*
 * Binds the transactions screen to a TransactionListPresenter. There are four RecyclerViews, each
 * inside its own refresh container, and a RadioGroup of tabs chooses which container shows. The
 * arrays lists and refreshLayouts, the presenter's adapters and TAB_IDS all use the same order
 * (transactions, online, remittance, enet), and bindViews relies on those indexes matching. The
 * only registered observable is the presenter's selected tab, so a tab change reruns bindViews,
 * which updates visibility and the checked radio button.
 */
package databinding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.modernexchnage.omn.R;

import app.transactions.OverviewToolbarBinding;
import viewmodel.TransactionListPresenter;

/**
 * The binding of activity_transaction_list_new: the four lists and their tabs, the help menu and
 * its overlay, and the toolbar.
 */
public class TransactionListNewBinding extends BaseBinding {
    /**
     * Index i means tab i everywhere: the radio id at i maps to lists[i] and refreshLayouts[i],
     * and i is the value onTabSelected receives.
     */
    private static final int[] TAB_IDS = {R.id.tab_transactions, R.id.tab_online, R.id.tab_remittance, R.id.tab_enet};
    public final OverviewToolbarBinding toolbarLayout;
    public final RadioGroup tabs;
    public final RecyclerView[] lists;
    public final View[] refreshLayouts;
    public final FloatingActionMenu menu;
    public final FloatingActionButton helpButton;
    public final View overlay;
    private TransactionListPresenter presenter;

    public TransactionListNewBinding(DataBindingComponent component, View root) {
        // One observable slot is reserved: 0 is the presenter's selected tab.
        super(component, root, 1);
        toolbarLayout = new OverviewToolbarBinding(root);
        tabs = root.findViewById(R.id.tabs);
        lists = new RecyclerView[]{root.findViewById(R.id.transaction_list), root.findViewById(R.id.online_list),
                root.findViewById(R.id.remittance_list), root.findViewById(R.id.enet_list)};
        refreshLayouts = new View[]{root.findViewById(R.id.swipe_cont), root.findViewById(R.id.swipe_cont_online_appl),
                root.findViewById(R.id.swipe_cont_remit_appl), root.findViewById(R.id.swip_enet_cont)};
        // Each list gets a vertical linear layout manager once, here; bindViews only swaps
        // adapters.
        for (RecyclerView list : lists) {
            list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        }
        menu = root.findViewById(R.id.menu);
        helpButton = root.findViewById(R.id.help_button);
        overlay = root.findViewById(R.id.menu_overlay);
        invalidateAll();
    }

    public TransactionListPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(TransactionListPresenter presenter) {
        this.presenter = presenter;
        invalidateAll();
    }

    @Override
    protected void bindViews() {
        TransactionListPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        updateRegistration(0, presenter.getSelectedTab());
        RecyclerView.Adapter<?>[] adapters = {presenter.getTransactionAdapter(), presenter.getOnlineAdapter(),
                presenter.getRemittanceAdapter(), presenter.getEnetAdapter()};
        int selected = presenter.getSelectedTab().get();
        for (int i = 0; i < lists.length; i++) {
            // The comparison is by identity, so an adapter that is already set is not set again,
            // which would make the RecyclerView drop and rebind all its rows.
            if (lists[i].getAdapter() != adapters[i]) {
                lists[i].setAdapter(adapters[i]);
            }
            // Exactly one container is visible. For example, selected 2 shows
            // swipe_cont_remit_appl and hides the other three. selected must be 0 to 3, or
            // TAB_IDS[selected] below throws.
            refreshLayouts[i].setVisibility(i == selected ? View.VISIBLE : View.GONE);
        }
        // The listener is removed while check() sets the button, so binding the presenter's own
        // tab does not call onTabSelected and trigger another rebind.
        tabs.setOnCheckedChangeListener(null);
        tabs.check(TAB_IDS[selected]);
        // Maps the checked radio id back to its index; an id not in TAB_IDS calls nothing.
        tabs.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) {
                    presenter.onTabSelected(i);
                }
            }
        });
    }
}
