/*
 * Binds a TransactionHistoryViewModel to the transaction-history screen and keeps the views in
 * step with it. The constructor takes the views from the inflated layout and keeps them in fields.
 * A long dirty mask records what has changed: one bit for each of 22 observed field slots, bit 22
 * for a new view model and bit 23 for a full invalidate. Field callbacks set bits through
 * onFieldChange, and setViewModel and invalidateAll set the high bits. executeBindings takes and
 * clears the mask under the lock, re-reads only the flagged view-model fields, re-registers them,
 * writes the values into the views, and then runs the included toolbar and errors bindings.
 */
package app.transactions;

import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.evvato.amxremit.widgets.CustomButton;
import com.evvato.amxremit.widgets.CustomTextView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.modernexchnage.omn.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import activelist.ActiveListAdapter;
import bindingadapters.RecyclerViewAdapters;
import bindingadapters.ViewAdapters;
import bindingsupport.CompoundButtonBindings;
import bindingsupport.TextViewBindings;
import errors.ErrorHolder;
import errors.ErrorModel;
import pendinglist.PendingListAdapter;
import transactionlist.TopListAdapter;
import transactionlist.TransactionListAdapter;
import viewmodels.TransactionHistoryViewModel;

public class TransactionHistoryBinding extends BaseTransactionHistoryBinding {

    /**
     * Included-layout table. Slot 1 (the app bar) hosts layout_toolbar at binding slot 35, and
     * slot 2 (the summary layout) hosts layout_errors at slot 36. Both are filled in the static
     * block below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    /**
     * Maps view ids that carry no binding expressions to slots 37 to 45 of the bindings array, so
     * mapBindings can find those views by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * The click-listener instances are created lazily in executeBindings and then reused on every
     * later pass. On each pass, bind() points them at the current view model.
     */
    @Nullable
    private BackClickListener mBackListener;
    @Nullable
    private ShareClickListener mShareListener;
    @Nullable
    private FilterClickListener mFilterListener;
    @Nullable
    private ExportClickListener mExportListener;
    @Nullable
    private RetryClickListener mRetryListener;
    @Nullable
    private SortClickListener mSortListener;
    @Nullable
    private DetailClickListener mDetailListener;
    @Nullable
    private DownloadClickListener mDownloadListener;
    @Nullable
    private ToggleClickListener mToggleListener;
    @Nullable
    private MenuClickListener mMenuListener;
    @Nullable
    private RefreshClickListener mRefreshListener;
    @Nullable
    private ItemClickListener mItemListener;
    // One bit per observed field (0..21), then the view model bit and the invalidate-all bit
    private long mDirtyFlags = -1;
    /**
     * Views held only by this class; the base class holds the rest. Each one is cast from a fixed
     * slot of the bindings array in the constructor, so the slot numbers must stay in line with
     * the layout.
     */
    @NonNull
    private final RelativeLayout headerLayout;
    @NonNull
    private final RecyclerView pendingList;
    @NonNull
    private final RecyclerView activeList;
    @NonNull
    private final LinearLayout filterContainer;
    @NonNull
    private final CustomTextView filterLabel;
    @NonNull
    private final LinearLayout sortContainer;
    @NonNull
    private final CustomTextView sortLabel;
    @NonNull
    private final RelativeLayout summaryLayout;
    @NonNull
    private final LinearLayout titleContainer;
    /**
     * The included errors binding from slot 36. Its error model is set in executeBindings, and its
     * own pending work runs at the end of each pass.
     */
    @NonNull
    private final LayoutErrorsBinding errorsLayout;
    @NonNull
    private final CustomTextView titleLabel;
    @NonNull
    private final LinearLayout subtitleContainer;
    @NonNull
    private final CustomTextView subtitleLabel;
    @NonNull
    private final LinearLayout exportOption;
    @NonNull
    private final LinearLayout itemOption;
    @NonNull
    private final LinearLayout detailOption;
    @NonNull
    private final LinearLayout refreshOption;
    @NonNull
    private final FloatingActionButton sortFab;
    @NonNull
    private final RecyclerView transactionList;

    static {
        // 46 is the size of the bindings array. It must equal the count passed to mapBindings in
        // the public constructor, or the slot casts would index past the array.
        includes = new ViewDataBinding.IncludedLayouts(46);
        // Each call gives the hosting view's slot, the layout name, the slot the included binding
        // lands in and its layout resource.
        includes.setIncludes(1, new String[]{"layout_toolbar"}, new int[]{35}, new int[]{R.layout.layout_toolbar});
        includes.setIncludes(2, new String[]{"layout_errors"}, new int[]{36}, new int[]{R.layout.layout_errors});
        // Ids listed here let mapBindings place views that have no binding tag into the upper
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_top_button, 37);
        sViewsWithIds.put(R.id.view_from_to, 38);
        sViewsWithIds.put(R.id.view_download, 39);
        sViewsWithIds.put(R.id.text_download, 40);
        sViewsWithIds.put(R.id.lottieAnimationView, 41);
        sViewsWithIds.put(R.id.transactionListId, 42);
        sViewsWithIds.put(R.id.bottom_header, 43);
        sViewsWithIds.put(R.id.menu_overlay, 44);
        sViewsWithIds.put(R.id.menu_yellow, 45);
    }

    /**
     * mapBindings walks the view tree once and fills a 46-slot Object array. It holds views, and
     * for slots 35 and 36 it holds the included bindings. The private constructor then casts each
     * slot to its field.
     */
    public TransactionHistoryBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 46, includes, sViewsWithIds));
    }

    /**
     * The 22 passed to super is the number of local observable slots (0 to 21). It sizes the
     * registration table that updateRegistration and onFieldChange index into.
     */
    private TransactionHistoryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 22,
                (AppBarLayout) bindings[1],
                (FloatingActionButton) bindings[34],
                (RadioButton) bindings[27],
                (RelativeLayout) bindings[19],
                (LinearLayout) bindings[43],
                (CustomButton) bindings[7],
                (CustomButton) bindings[8],
                (CustomButton) bindings[9],
                (RelativeLayout) bindings[14],
                (LinearLayout) bindings[37],
                (RecyclerView) bindings[6],
                (LottieAnimationView) bindings[41],
                (RelativeLayout) bindings[44],
                (FloatingActionMenu) bindings[45],
                (RadioButton) bindings[26],
                (FloatingActionButton) bindings[33],
                (RelativeLayout) bindings[24],
                (SegmentedGroup) bindings[25],
                (SwipeRefreshLayout) bindings[12],
                (SwipeRefreshLayout) bindings[10],
                (SwipeRefreshLayout) bindings[5],
                (SwipeRefreshLayout) bindings[3],
                (CustomTextView) bindings[40],
                (OverviewToolbarBinding) bindings[35],
                (RadioButton) bindings[42],
                (ConstraintLayout) bindings[39],
                (LinearLayout) bindings[38]);
        // Clears the tags the layout put on bound views to locate them during mapping. Once the
        // views sit in fields the tags are not needed.
        this.appBarLayout.setTag(null);
        this.retryFab.setTag(null);
        this.secondTabRadio.setTag(null);
        this.datePanel.setTag(null);
        this.downloadButton.setTag(null);
        this.filterButton.setTag(null);
        this.toggleButton.setTag(null);
        this.optionsPanel.setTag(null);
        this.topList.setTag(null);
        this.headerLayout = (RelativeLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.pendingList = (RecyclerView) bindings[11];
        this.pendingList.setTag(null);
        this.activeList = (RecyclerView) bindings[13];
        this.activeList.setTag(null);
        this.filterContainer = (LinearLayout) bindings[15];
        this.filterContainer.setTag(null);
        this.filterLabel = (CustomTextView) bindings[16];
        this.filterLabel.setTag(null);
        this.sortContainer = (LinearLayout) bindings[17];
        this.sortContainer.setTag(null);
        this.sortLabel = (CustomTextView) bindings[18];
        this.sortLabel.setTag(null);
        this.summaryLayout = (RelativeLayout) bindings[2];
        this.summaryLayout.setTag(null);
        this.titleContainer = (LinearLayout) bindings[20];
        this.titleContainer.setTag(null);
        this.errorsLayout = (LayoutErrorsBinding) bindings[36];
        // Marks the errors binding as contained in this one, so its rebinds are driven from this
        // binding.
        setContainedBinding(this.errorsLayout);
        this.titleLabel = (CustomTextView) bindings[21];
        this.titleLabel.setTag(null);
        this.subtitleContainer = (LinearLayout) bindings[22];
        this.subtitleContainer.setTag(null);
        this.subtitleLabel = (CustomTextView) bindings[23];
        this.subtitleLabel.setTag(null);
        this.exportOption = (LinearLayout) bindings[28];
        this.exportOption.setTag(null);
        this.itemOption = (LinearLayout) bindings[29];
        this.itemOption.setTag(null);
        this.detailOption = (LinearLayout) bindings[30];
        this.detailOption.setTag(null);
        this.refreshOption = (LinearLayout) bindings[31];
        this.refreshOption.setTag(null);
        this.sortFab = (FloatingActionButton) bindings[32];
        this.sortFab.setTag(null);
        this.transactionList = (RecyclerView) bindings[4];
        this.transactionList.setTag(null);
        this.firstTabRadio.setTag(null);
        this.shareFab.setTag(null);
        this.tabsLayout.setTag(null);
        this.tabsGroup.setTag(null);
        this.activeRefreshLayout.setTag(null);
        this.pendingRefreshLayout.setTag(null);
        this.topRefreshLayout.setTag(null);
        this.transactionRefreshLayout.setTag(null);
        // The toolbar binding from slot 35 is held by the base class but is linked to this binding
        // the same way.
        setContainedBinding(this.toolbar);
        // Stores this binding on the root view so it can be fetched back from the view later.
        setRootTag(root);
        // Overwrites the initial -1 mask with bit 23 alone and schedules the first full bind.
        // Every view is therefore written once even before a view model is set.
        invalidateAll();
    }

    /**
     * Slot 6 callback. A fieldId of 0 means the whole observable changed. That sets bit 0x40, the
     * bit executeBindings tests when re-reading the filter text for filterLabel. Returning true
     * makes the framework schedule a rebind; any other fieldId is ignored.
     */
    private boolean onChangeStatusFlag(ObservableField Status, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1 callback. It sets bit 0x2, which makes executeBindings re-read the title text and
     * rewrite titleLabel.
     */
    private boolean onChangeTitleFlag(ObservableField Title, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 13 callback. It sets bit 0x2000, which triggers a re-read of the transaction adapter
     * and a new adapter for transactionList.
     */
    private boolean onChangeLoadingFlag(ObservableField Loading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 17 callback; it sets bit 0x20000. This is the only slot bit outside the 0xfdffff test
     * that gates the read phase, so on its own it re-reads no view-model field.
     */
    private boolean onChangeErrorsFlag(OverviewToolbarBinding Errors, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 12 callback. It sets bit 0x1000, the panel-animation bit. Both the date panel and the
     * options panel are then rewritten, because both take that animation.
     */
    private boolean onChangeRefreshFlag(ObservableField Refresh, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 5 callback. It sets bit 0x20, which triggers a re-read of the sort text into sortLabel.
     */
    private boolean onChangeSortFlag(ObservableField Sort, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4 callback. It sets bit 0x10, which triggers a re-read of the subtitle text into
     * subtitleLabel.
     */
    private boolean onChangeFilterFlag(ObservableField Filter, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 16 callback. It sets bit 0x10000, which triggers a re-read of the active-list adapter
     * for activeList.
     */
    private boolean onChangeMenuFlag(ObservableField Menu, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2 callback. It sets bit 0x4, which triggers a re-read of date-panel visibility. The
     * panel animation is re-read with it, because the date panel needs both values.
     */
    private boolean onChangeDateFlag(ObservableField Date, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 19 callback. It sets bit 0x80000, which triggers a re-read of active-list visibility.
     * That value shows or hides both activeList and activeRefreshLayout.
     */
    private boolean onChangeDetailFlag(ObservableField Detail, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 20 callback. It sets bit 0x100000, which triggers a re-read of options-panel visibility
     * together with the panel animation.
     */
    private boolean onChangeAmountFlag(ObservableField Amount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 11 callback. It sets bit 0x800, which triggers a re-read of first-tab visibility for
     * firstTabRadio.
     */
    private boolean onChangeFooterFlag(ObservableField Footer, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 15 callback. It sets bit 0x8000, which triggers a re-read of top-list visibility for
     * topRefreshLayout.
     */
    private boolean onChangeDownloadFlag(ObservableField Download, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 callback. It sets bit 0x8, which triggers a re-read of the second tab's checked state
     * for secondTabRadio.
     */
    private boolean onChangeSummaryFlag(ObservableField Summary, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 0 callback. It sets bit 0x1, which triggers a re-read of pending-list visibility. That
     * value drives both pendingList and pendingRefreshLayout.
     */
    private boolean onChangeHeaderFlag(ObservableField Header, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 14 callback. It sets bit 0x4000, which triggers a re-read of the filter-selected flag
     * for filterButton.
     */
    private boolean onChangeListFlag(ObservableField List, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 9 callback. It sets bit 0x200, which triggers a re-read of tabs visibility for
     * tabsLayout.
     */
    private boolean onChangeActionFlag(ObservableField Action, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 18 callback. It sets bit 0x40000, which triggers a re-read of transaction-list
     * visibility for transactionRefreshLayout.
     */
    private boolean onChangeProgressFlag(ObservableField Progress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 8 callback. It sets bit 0x100, which triggers a re-read of sort-button visibility for
     * sortFab.
     */
    private boolean onChangeSearchFlag(ObservableField Search, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7 callback. It sets bit 0x80, which triggers a re-read of the tab change listener
     * attached to tabsGroup.
     */
    private boolean onChangeToolbarFlag(ObservableField Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 21 callback. It sets bit 0x200000, which triggers a re-read of the top-list adapter for
     * topList.
     */
    private boolean onChangeRetryFlag(ObservableField Retry, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 10 callback. It sets bit 0x400, which triggers a re-read of the pending-list adapter
     * for pendingList.
     */
    private boolean onChangeBadgeFlag(ObservableField Badge, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true when this binding has any dirty bit set, or when either included binding still
     * has work pending. The lock covers only the read of the local mask.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (errorsLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the mask with bit 23 alone, dropping any single-field bits, because bits 22 and 23
     * are part of every mask executeBindings tests. The next pass therefore re-reads every field
     * and rewrites every view. The included bindings are invalidated too before the rebind is
     * requested.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x800000L;
        }
        toolbar.invalidateAll();
        errorsLayout.invalidateAll();
        requestRebind();
    }

    /**
     * localFieldId is the slot number passed to updateRegistration in executeBindings. This switch
     * sends each slot to the callback that sets its dirty bit, for example slot 12 to 0x1000. Slot
     * numbers outside 0 to 21 return false, so no rebind follows.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeHeaderFlag((ObservableField) object, fieldId);
            case 1:
                return onChangeTitleFlag((ObservableField) object, fieldId);
            case 2:
                return onChangeDateFlag((ObservableField) object, fieldId);
            case 3:
                return onChangeSummaryFlag((ObservableField) object, fieldId);
            case 4:
                return onChangeFilterFlag((ObservableField) object, fieldId);
            case 5:
                return onChangeSortFlag((ObservableField) object, fieldId);
            case 6:
                return onChangeStatusFlag((ObservableField) object, fieldId);
            case 7:
                return onChangeToolbarFlag((ObservableField) object, fieldId);
            case 8:
                return onChangeSearchFlag((ObservableField) object, fieldId);
            case 9:
                return onChangeActionFlag((ObservableField) object, fieldId);
            case 10:
                return onChangeBadgeFlag((ObservableField) object, fieldId);
            case 11:
                return onChangeFooterFlag((ObservableField) object, fieldId);
            case 12:
                return onChangeRefreshFlag((ObservableField) object, fieldId);
            case 13:
                return onChangeLoadingFlag((ObservableField) object, fieldId);
            case 14:
                return onChangeListFlag((ObservableField) object, fieldId);
            case 15:
                return onChangeDownloadFlag((ObservableField) object, fieldId);
            case 16:
                return onChangeMenuFlag((ObservableField) object, fieldId);
            case 17:
                return onChangeErrorsFlag((OverviewToolbarBinding) object, fieldId);
            case 18:
                return onChangeProgressFlag((ObservableField) object, fieldId);
            case 19:
                return onChangeDetailFlag((ObservableField) object, fieldId);
            case 20:
                return onChangeAmountFlag((ObservableField) object, fieldId);
            case 21:
                return onChangeRetryFlag((ObservableField) object, fieldId);
        }
        return false;
    }

    /**
     * Only variable id 28 is accepted, the same id setViewModel announces. The value is cast to
     * TransactionHistoryViewModel, and any other id returns false with nothing changed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (28 == variableId) {
            setViewModel((TransactionHistoryViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model and sets bit 22, but reads nothing from it here. Reads, field registrations
     * and view writes all happen in the following executeBindings. A null model is accepted: that
     * pass unregisters every slot, clears the click listeners and resets the views to false or
     * null values.
     */
    @Override
    public void setViewModel(@Nullable TransactionHistoryViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x400000L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    /**
     * Runs in two phases. First, for each field whose bit (or bit 22 or 23) is set, it fetches the
     * ObservableField from the model, re-registers it under its slot and takes its value. Then it
     * writes only the views whose inputs were re-read. Example: a change on slot 5 sets 0x20, so
     * only the sort text is read and only sortLabel is rewritten.
     */
    @Override
    protected void executeBindings() {
        // The mask is copied and cleared in one locked step. A field change that lands during this
        // pass then sets a fresh bit for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so the whole pass uses a single view model even if setViewModel
        // runs again meanwhile.
        TransactionHistoryViewModel viewModel = this.viewModel;

        // These defaults (false or null) are what the views receive when the view model or one of
        // its fields is null.
        boolean viewModelPendingListVisible = false;
        String viewModelTitleText = null;
        boolean viewModelDatePanelVisible = false;
        boolean viewModelSecondTabChecked = false;
        String viewModelSubtitleText = null;
        String viewModelSortText = null;
        String viewModelFilterText = null;
        RadioGroup.OnCheckedChangeListener viewModelTabChangeListener = null;
        boolean viewModelSortFabVisible = false;
        boolean viewModelTabsVisible = false;
        PendingListAdapter viewModelPendingAdapter = null;
        boolean viewModelFirstTabVisible = false;
        Animation viewModelPanelAnimation = null;
        TransactionListAdapter viewModelTransactionAdapter = null;
        Boolean viewModelFilterSelected = null;
        boolean viewModelTopListVisible = false;
        ActiveListAdapter viewModelActiveAdapter = null;
        boolean viewModelTransactionListVisible = false;
        boolean viewModelActiveListVisible = false;
        boolean viewModelOptionsPanelVisible = false;
        TopListAdapter viewModelTopAdapter = null;
        ErrorModel viewModelErrorsErrors = null;
        BackClickListener viewModel_onBackButtonClickedOnClickListenerAndViewModel = null;
        ShareClickListener viewModel_onShareButtonClickedOnClickListenerAndViewModel = null;
        FilterClickListener viewModel_onFilterButtonClickedOnClickListenerAndViewModel = null;
        ExportClickListener viewModel_onExportButtonClickedOnClickListenerAndViewModel = null;
        RetryClickListener viewModel_onRetryButtonClickedOnClickListenerAndViewModel = null;
        SortClickListener viewModel_onSortButtonClickedOnClickListenerAndViewModel = null;
        DetailClickListener viewModel_onDetailButtonClickedOnClickListenerAndViewModel = null;
        DownloadClickListener viewModel_onDownloadButtonClickedOnClickListenerAndViewModel = null;
        ToggleClickListener viewModel_onToggleButtonClickedOnClickListenerAndViewModel = null;
        MenuClickListener viewModel_onMenuButtonClickedOnClickListenerAndViewModel = null;
        RefreshClickListener viewModel_onRefreshButtonClickedOnClickListenerAndViewModel = null;
        ItemClickListener viewModel_onItemClickedOnClickListenerAndViewModel = null;

        // 0xfdffff covers bits 0 to 23 except bit 17, so any dirty bit other than 17 enters the
        // read phase.
        if ((dirtyFlags & 0xfdffffL) != 0) {
            // Listeners and the error model depend on the view model alone, so they are rebuilt
            // only when bit 22 or 23 is set.
            if ((dirtyFlags & 0xc00000L) != 0) {
                ErrorHolder viewModelErrors = null;
                // With no view model, every listener local stays null. The setOnClickListener
                // calls below then clear the handlers on their views.
                if (viewModel != null) {

                    if (mBackListener == null) {
                        mBackListener = new BackClickListener();
                    }
                    // bind() stores the model in the reused instance and returns it, since the
                    // model is non-null here.
                    viewModel_onBackButtonClickedOnClickListenerAndViewModel = mBackListener.bind(viewModel);


                    // The error holder is read once per new view model and is not observed. A
                    // later change to its errorModel reaches the errors layout only on the next
                    // pass that sets bit 22 or 23.
                    viewModelErrors = viewModel.getErrorHolder();

                    if (mShareListener == null) {
                        mShareListener = new ShareClickListener();
                    }
                    viewModel_onShareButtonClickedOnClickListenerAndViewModel = mShareListener.bind(viewModel);


                    if (mFilterListener == null) {
                        mFilterListener = new FilterClickListener();
                    }
                    viewModel_onFilterButtonClickedOnClickListenerAndViewModel = mFilterListener.bind(viewModel);


                    if (mExportListener == null) {
                        mExportListener = new ExportClickListener();
                    }
                    viewModel_onExportButtonClickedOnClickListenerAndViewModel = mExportListener.bind(viewModel);


                    if (mRetryListener == null) {
                        mRetryListener = new RetryClickListener();
                    }
                    viewModel_onRetryButtonClickedOnClickListenerAndViewModel = mRetryListener.bind(viewModel);


                    if (mSortListener == null) {
                        mSortListener = new SortClickListener();
                    }
                    viewModel_onSortButtonClickedOnClickListenerAndViewModel = mSortListener.bind(viewModel);


                    if (mDetailListener == null) {
                        mDetailListener = new DetailClickListener();
                    }
                    viewModel_onDetailButtonClickedOnClickListenerAndViewModel = mDetailListener.bind(viewModel);


                    if (mDownloadListener == null) {
                        mDownloadListener = new DownloadClickListener();
                    }
                    viewModel_onDownloadButtonClickedOnClickListenerAndViewModel = mDownloadListener.bind(viewModel);


                    if (mToggleListener == null) {
                        mToggleListener = new ToggleClickListener();
                    }
                    viewModel_onToggleButtonClickedOnClickListenerAndViewModel = mToggleListener.bind(viewModel);


                    if (mMenuListener == null) {
                        mMenuListener = new MenuClickListener();
                    }
                    viewModel_onMenuButtonClickedOnClickListenerAndViewModel = mMenuListener.bind(viewModel);


                    if (mRefreshListener == null) {
                        mRefreshListener = new RefreshClickListener();
                    }
                    viewModel_onRefreshButtonClickedOnClickListenerAndViewModel = mRefreshListener.bind(viewModel);


                    if (mItemListener == null) {
                        mItemListener = new ItemClickListener();
                    }
                    viewModel_onItemClickedOnClickListenerAndViewModel = mItemListener.bind(viewModel);


                }
                if (viewModelErrors != null) {
                    viewModelErrorsErrors = viewModelErrors.errorModel;
                }
            }
            // Each block tests its own slot bit plus bits 22 and 23. Example: a change on slot 0
            // sets 0x1, 0x1 & 0xc00001 is nonzero, so pending-list visibility is re-read.
            if ((dirtyFlags & 0xc00001L) != 0) {

                ObservableField viewModelPendingListVisibleField = null;
                if (viewModel != null) {
                    viewModelPendingListVisibleField = viewModel.getPendingListVisible();
                }
                // Moves the slot-0 registration onto the field just fetched, or drops it when that
                // field is null. A change on the new field then reaches onFieldChange as slot 0,
                // and the old field stops triggering rebinds.
                updateRegistration(0, viewModelPendingListVisibleField);

                // safeUnbox turns a missing field or a null value into false, which hides the
                // pending list.
                viewModelPendingListVisible = ViewDataBinding.safeUnbox(viewModelPendingListVisibleField != null ? (Boolean) viewModelPendingListVisibleField.get() : null);
            }
            if ((dirtyFlags & 0xc00002L) != 0) {

                ObservableField viewModelTitleTextField = null;
                if (viewModel != null) {
                    viewModelTitleTextField = viewModel.getTitleText();
                }
                updateRegistration(1, viewModelTitleTextField);

                if (viewModelTitleTextField != null) {
                    viewModelTitleText = (String) viewModelTitleTextField.get();
                }
            }
            // The mask also has bit 0x1000, the panel animation. When only the animation changes,
            // date-panel visibility is still re-read, so the call below gets both current values.
            if ((dirtyFlags & 0xc01004L) != 0) {

                ObservableField viewModelDatePanelVisibleField = null;
                if (viewModel != null) {
                    viewModelDatePanelVisibleField = viewModel.getDatePanelVisible();
                }
                updateRegistration(2, viewModelDatePanelVisibleField);

                viewModelDatePanelVisible = ViewDataBinding.safeUnbox(viewModelDatePanelVisibleField != null ? (Boolean) viewModelDatePanelVisibleField.get() : null);
            }
            if ((dirtyFlags & 0xc00008L) != 0) {

                ObservableField viewModelSecondTabCheckedField = null;
                if (viewModel != null) {
                    viewModelSecondTabCheckedField = viewModel.getSecondTabChecked();
                }
                updateRegistration(3, viewModelSecondTabCheckedField);

                viewModelSecondTabChecked = ViewDataBinding.safeUnbox(viewModelSecondTabCheckedField != null ? (Boolean) viewModelSecondTabCheckedField.get() : null);
            }
            if ((dirtyFlags & 0xc00010L) != 0) {

                ObservableField viewModelSubtitleTextField = null;
                if (viewModel != null) {
                    viewModelSubtitleTextField = viewModel.getSubtitleText();
                }
                updateRegistration(4, viewModelSubtitleTextField);

                if (viewModelSubtitleTextField != null) {
                    viewModelSubtitleText = (String) viewModelSubtitleTextField.get();
                }
            }
            if ((dirtyFlags & 0xc00020L) != 0) {

                ObservableField viewModelSortTextField = null;
                if (viewModel != null) {
                    viewModelSortTextField = viewModel.getSortText();
                }
                updateRegistration(5, viewModelSortTextField);

                if (viewModelSortTextField != null) {
                    viewModelSortText = (String) viewModelSortTextField.get();
                }
            }
            if ((dirtyFlags & 0xc00040L) != 0) {

                ObservableField viewModelFilterTextField = null;
                if (viewModel != null) {
                    viewModelFilterTextField = viewModel.getFilterText();
                }
                updateRegistration(6, viewModelFilterTextField);

                if (viewModelFilterTextField != null) {
                    viewModelFilterText = (String) viewModelFilterTextField.get();
                }
            }
            if ((dirtyFlags & 0xc00080L) != 0) {

                ObservableField viewModelTabChangeListenerField = null;
                if (viewModel != null) {
                    viewModelTabChangeListenerField = viewModel.getTabChangeListener();
                }
                updateRegistration(7, viewModelTabChangeListenerField);

                if (viewModelTabChangeListenerField != null) {
                    viewModelTabChangeListener = (RadioGroup.OnCheckedChangeListener) viewModelTabChangeListenerField.get();
                }
            }
            if ((dirtyFlags & 0xc00100L) != 0) {

                ObservableField viewModelSortFabVisibleField = null;
                if (viewModel != null) {
                    viewModelSortFabVisibleField = viewModel.getSortFabVisible();
                }
                updateRegistration(8, viewModelSortFabVisibleField);

                viewModelSortFabVisible = ViewDataBinding.safeUnbox(viewModelSortFabVisibleField != null ? (Boolean) viewModelSortFabVisibleField.get() : null);
            }
            if ((dirtyFlags & 0xc00200L) != 0) {

                ObservableField viewModelTabsVisibleField = null;
                if (viewModel != null) {
                    viewModelTabsVisibleField = viewModel.getTabsVisible();
                }
                updateRegistration(9, viewModelTabsVisibleField);

                viewModelTabsVisible = ViewDataBinding.safeUnbox(viewModelTabsVisibleField != null ? (Boolean) viewModelTabsVisibleField.get() : null);
            }
            if ((dirtyFlags & 0xc00400L) != 0) {

                ObservableField viewModelPendingAdapterField = null;
                if (viewModel != null) {
                    viewModelPendingAdapterField = viewModel.getPendingAdapter();
                }
                updateRegistration(10, viewModelPendingAdapterField);

                if (viewModelPendingAdapterField != null) {
                    viewModelPendingAdapter = (PendingListAdapter) viewModelPendingAdapterField.get();
                }
            }
            if ((dirtyFlags & 0xc00800L) != 0) {

                ObservableField viewModelFirstTabVisibleField = null;
                if (viewModel != null) {
                    viewModelFirstTabVisibleField = viewModel.getFirstTabVisible();
                }
                updateRegistration(11, viewModelFirstTabVisibleField);

                viewModelFirstTabVisible = ViewDataBinding.safeUnbox(viewModelFirstTabVisibleField != null ? (Boolean) viewModelFirstTabVisibleField.get() : null);
            }
            // The panel animation feeds both panels, so it is re-read for bit 2 (date panel), bit
            // 12 (the animation itself) or bit 20 (options panel). That gives the combined mask
            // 0xd01004.
            if ((dirtyFlags & 0xd01004L) != 0) {

                ObservableField viewModelPanelAnimationField = null;
                if (viewModel != null) {
                    viewModelPanelAnimationField = viewModel.getPanelAnimation();
                }
                updateRegistration(12, viewModelPanelAnimationField);

                if (viewModelPanelAnimationField != null) {
                    viewModelPanelAnimation = (Animation) viewModelPanelAnimationField.get();
                }
            }
            if ((dirtyFlags & 0xc02000L) != 0) {

                ObservableField viewModelTransactionAdapterField = null;
                if (viewModel != null) {
                    viewModelTransactionAdapterField = viewModel.getTransactionAdapter();
                }
                updateRegistration(13, viewModelTransactionAdapterField);

                if (viewModelTransactionAdapterField != null) {
                    viewModelTransactionAdapter = (TransactionListAdapter) viewModelTransactionAdapterField.get();
                }
            }
            // Kept as a Boolean rather than unboxed, so a null value reaches setSelected
            // unchanged.
            if ((dirtyFlags & 0xc04000L) != 0) {

                ObservableField viewModelFilterSelectedField = null;
                if (viewModel != null) {
                    viewModelFilterSelectedField = viewModel.getFilterSelected();
                }
                updateRegistration(14, viewModelFilterSelectedField);

                if (viewModelFilterSelectedField != null) {
                    viewModelFilterSelected = (Boolean) viewModelFilterSelectedField.get();
                }
            }
            if ((dirtyFlags & 0xc08000L) != 0) {

                ObservableField viewModelTopListVisibleField = null;
                if (viewModel != null) {
                    viewModelTopListVisibleField = viewModel.getTopListVisible();
                }
                updateRegistration(15, viewModelTopListVisibleField);

                viewModelTopListVisible = ViewDataBinding.safeUnbox(viewModelTopListVisibleField != null ? (Boolean) viewModelTopListVisibleField.get() : null);
            }
            if ((dirtyFlags & 0xc10000L) != 0) {

                ObservableField viewModelActiveAdapterField = null;
                if (viewModel != null) {
                    viewModelActiveAdapterField = viewModel.getActiveAdapter();
                }
                updateRegistration(16, viewModelActiveAdapterField);

                if (viewModelActiveAdapterField != null) {
                    viewModelActiveAdapter = (ActiveListAdapter) viewModelActiveAdapterField.get();
                }
            }
            // There is no read for slot 17; the registrations jump from 16 to 18.
            if ((dirtyFlags & 0xc40000L) != 0) {

                ObservableField viewModelTransactionListVisibleField = null;
                if (viewModel != null) {
                    viewModelTransactionListVisibleField = viewModel.getTransactionListVisible();
                }
                updateRegistration(18, viewModelTransactionListVisibleField);

                viewModelTransactionListVisible = ViewDataBinding.safeUnbox(viewModelTransactionListVisibleField != null ? (Boolean) viewModelTransactionListVisibleField.get() : null);
            }
            if ((dirtyFlags & 0xc80000L) != 0) {

                ObservableField viewModelActiveListVisibleField = null;
                if (viewModel != null) {
                    viewModelActiveListVisibleField = viewModel.getActiveListVisible();
                }
                updateRegistration(19, viewModelActiveListVisibleField);

                viewModelActiveListVisible = ViewDataBinding.safeUnbox(viewModelActiveListVisibleField != null ? (Boolean) viewModelActiveListVisibleField.get() : null);
            }
            // Tests bit 20 and also bit 12, the animation bit, because the options panel is
            // written with both values.
            if ((dirtyFlags & 0xd01000L) != 0) {

                ObservableField viewModelOptionsPanelVisibleField = null;
                if (viewModel != null) {
                    viewModelOptionsPanelVisibleField = viewModel.getOptionsPanelVisible();
                }
                updateRegistration(20, viewModelOptionsPanelVisibleField);

                viewModelOptionsPanelVisible = ViewDataBinding.safeUnbox(viewModelOptionsPanelVisibleField != null ? (Boolean) viewModelOptionsPanelVisibleField.get() : null);
            }
            // 0xe00000 is bit 21 together with bits 22 and 23.
            if ((dirtyFlags & 0xe00000L) != 0) {

                ObservableField viewModelTopAdapterField = null;
                if (viewModel != null) {
                    viewModelTopAdapterField = viewModel.getTopAdapter();
                }
                updateRegistration(21, viewModelTopAdapterField);

                if (viewModelTopAdapterField != null) {
                    viewModelTopAdapter = (TopListAdapter) viewModelTopAdapterField.get();
                }
            }
        }
        // Click handlers are assigned on each new view model. The back listener goes to both
        // filterContainer and sortContainer, and the menu listener goes to both titleContainer and
        // subtitleContainer.
        if ((dirtyFlags & 0xc00000L) != 0) {

            this.retryFab.setOnClickListener(viewModel_onRetryButtonClickedOnClickListenerAndViewModel);
            this.downloadButton.setOnClickListener(viewModel_onDownloadButtonClickedOnClickListenerAndViewModel);
            this.filterButton.setOnClickListener(viewModel_onFilterButtonClickedOnClickListenerAndViewModel);
            this.toggleButton.setOnClickListener(viewModel_onToggleButtonClickedOnClickListenerAndViewModel);
            this.filterContainer.setOnClickListener(viewModel_onBackButtonClickedOnClickListenerAndViewModel);
            this.sortContainer.setOnClickListener(viewModel_onBackButtonClickedOnClickListenerAndViewModel);
            this.titleContainer.setOnClickListener(viewModel_onMenuButtonClickedOnClickListenerAndViewModel);
            // Passes the error model, or null when there is no view model or holder, to the
            // included errors binding.
            this.errorsLayout.setErrorModel(viewModelErrorsErrors);
            this.subtitleContainer.setOnClickListener(viewModel_onMenuButtonClickedOnClickListenerAndViewModel);
            this.exportOption.setOnClickListener(viewModel_onExportButtonClickedOnClickListenerAndViewModel);
            this.itemOption.setOnClickListener(viewModel_onItemClickedOnClickListenerAndViewModel);
            this.detailOption.setOnClickListener(viewModel_onDetailButtonClickedOnClickListenerAndViewModel);
            this.refreshOption.setOnClickListener(viewModel_onRefreshButtonClickedOnClickListenerAndViewModel);
            this.sortFab.setOnClickListener(viewModel_onSortButtonClickedOnClickListenerAndViewModel);
            this.shareFab.setOnClickListener(viewModel_onShareButtonClickedOnClickListenerAndViewModel);
        }
        // From here on, each view write is guarded by the same mask as the read that feeds it. A
        // view is touched only in a pass where its value was freshly read or reset to its default.
        if ((dirtyFlags & 0xc00008L) != 0) {

            CompoundButtonBindings.setChecked(this.secondTabRadio, viewModelSecondTabChecked);
        }
        // Date-panel visibility is applied together with the shared panel animation.
        if ((dirtyFlags & 0xc01004L) != 0) {

            ViewAdapters.setAnimatedVisibility(this.datePanel, viewModelDatePanelVisible, viewModelPanelAnimation);
        }
        if ((dirtyFlags & 0xc04000L) != 0) {

            ViewAdapters.setSelected(this.filterButton, viewModelFilterSelected);
        }
        // The same animation object is used for the options panel as for the date panel.
        if ((dirtyFlags & 0xd01000L) != 0) {

            ViewAdapters.setAnimatedVisibility(this.optionsPanel, viewModelOptionsPanelVisible, viewModelPanelAnimation);
        }
        // The top list gets a new adapter only when slot 21 or the view model changed.
        if ((dirtyFlags & 0xe00000L) != 0) {

            RecyclerViewAdapters.setAdapter(this.topList, viewModelTopAdapter);
        }
        // One visibility value controls both the pending list and its refresh layout, so the two
        // always change state together.
        if ((dirtyFlags & 0xc00001L) != 0) {

            ViewAdapters.setVisible(this.pendingList, viewModelPendingListVisible);
            ViewAdapters.setVisible(this.pendingRefreshLayout, viewModelPendingListVisible);
        }
        if ((dirtyFlags & 0xc00400L) != 0) {

            RecyclerViewAdapters.setAdapter(this.pendingList, viewModelPendingAdapter);
        }
        // One visibility value likewise controls the active list and its refresh layout.
        if ((dirtyFlags & 0xc80000L) != 0) {

            ViewAdapters.setVisible(this.activeList, viewModelActiveListVisible);
            ViewAdapters.setVisible(this.activeRefreshLayout, viewModelActiveListVisible);
        }
        if ((dirtyFlags & 0xc10000L) != 0) {

            RecyclerViewAdapters.setAdapter(this.activeList, viewModelActiveAdapter);
        }
        if ((dirtyFlags & 0xc00040L) != 0) {

            TextViewBindings.setText(this.filterLabel, viewModelFilterText);
        }
        if ((dirtyFlags & 0xc00020L) != 0) {

            TextViewBindings.setText(this.sortLabel, viewModelSortText);
        }
        if ((dirtyFlags & 0xc00002L) != 0) {

            TextViewBindings.setText(this.titleLabel, viewModelTitleText);
        }
        if ((dirtyFlags & 0xc00010L) != 0) {

            TextViewBindings.setText(this.subtitleLabel, viewModelSubtitleText);
        }
        if ((dirtyFlags & 0xc00100L) != 0) {

            ViewAdapters.setVisible(this.sortFab, viewModelSortFabVisible);
        }
        if ((dirtyFlags & 0xc02000L) != 0) {

            RecyclerViewAdapters.setAdapter(this.transactionList, viewModelTransactionAdapter);
        }
        if ((dirtyFlags & 0xc00800L) != 0) {

            ViewAdapters.setVisible(this.firstTabRadio, viewModelFirstTabVisible);
        }
        if ((dirtyFlags & 0xc00200L) != 0) {

            // tabsLayout goes through setShown rather than setVisible, unlike the other visibility
            // flags.
            ViewAdapters.setShown(this.tabsLayout, viewModelTabsVisible);
        }
        if ((dirtyFlags & 0xc00080L) != 0) {

            // The tab listener is read from the view model as an observable value rather than
            // created here. A null value is passed straight to tabsGroup.
            ViewAdapters.setOnCheckedChangeListener(this.tabsGroup, viewModelTabChangeListener);
        }
        if ((dirtyFlags & 0xc08000L) != 0) {

            ViewAdapters.setVisible(this.topRefreshLayout, viewModelTopListVisible);
        }
        if ((dirtyFlags & 0xc40000L) != 0) {

            ViewAdapters.setVisible(this.transactionRefreshLayout, viewModelTransactionListVisible);
        }
        // Runs any pending work of the two included bindings after this binding's own writes,
        // within the same pass.
        ViewDataBinding.executeBindingsOn(this.toolbar);
        ViewDataBinding.executeBindingsOn(this.errorsLayout);
    }

    /**
     * Click handler for filterContainer and sortContainer that forwards to onBackButtonClicked of
     * the last model passed to bind(). Because bind() returns null for a null model, a view never
     * receives an instance without a model behind it.
     */
    public static class BackClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onBackButtonClicked(view);
        }
        /**
         * Returns this for a non-null model and null otherwise. The caller hands the result
         * straight to setOnClickListener.
         */
        public BackClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for shareFab that forwards to onShareButtonClicked of the bound model.
     */
    public static class ShareClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onShareButtonClicked(view);
        }
        public ShareClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for filterButton that forwards to onFilterButtonClicked of the bound model.
     */
    public static class FilterClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onFilterButtonClicked(view);
        }
        public FilterClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for exportOption that forwards to onExportButtonClicked of the bound model.
     */
    public static class ExportClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onExportButtonClicked(view);
        }
        public ExportClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for retryFab that forwards to onRetryButtonClicked of the bound model.
     */
    public static class RetryClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onRetryButtonClicked(view);
        }
        public RetryClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for sortFab that forwards to onSortButtonClicked of the bound model.
     */
    public static class SortClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onSortButtonClicked(view);
        }
        public SortClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for detailOption that forwards to onDetailButtonClicked of the bound model.
     */
    public static class DetailClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onDetailButtonClicked(view);
        }
        public DetailClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for downloadButton that forwards to onDownloadButtonClicked of the bound
     * model.
     */
    public static class DownloadClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onDownloadButtonClicked(view);
        }
        public DownloadClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for toggleButton that forwards to onToggleButtonClicked of the bound model.
     */
    public static class ToggleClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onToggleButtonClicked(view);
        }
        public ToggleClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for titleContainer and subtitleContainer that forwards to onMenuButtonClicked
     * of the bound model.
     */
    public static class MenuClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onMenuButtonClicked(view);
        }
        public MenuClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for refreshOption that forwards to onRefreshButtonClicked of the bound model.
     */
    public static class RefreshClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onRefreshButtonClicked(view);
        }
        public RefreshClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    /**
     * Click handler for itemOption that forwards to onItemClicked of the bound model. Like the
     * other handlers, one instance is reused across passes and rebound each time the view model
     * changes.
     */
    public static class ItemClickListener implements View.OnClickListener {
        private TransactionHistoryViewModel value;
        @Override
        public void onClick(View view) {
            this.value.onItemClicked(view);
        }
        public ItemClickListener bind(TransactionHistoryViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
    }

}
