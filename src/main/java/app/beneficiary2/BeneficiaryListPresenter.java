/*
 * Drives a beneficiary list screen: it fetches the beneficiaries from the server, keeps the full
 * list plus derived active, filtered and on-screen lists, and publishes row view models through
 * observable fields for data binding. The constructor starts the first load and installs a text
 * watcher, so typing searches whichever list is currently on screen. Filter, selection, favourite,
 * enable/disable and remit actions arrive through button handlers and listener callbacks.
 * Favourite, toggle and remit each send a server request; favourite and toggle reload the list on
 * success, and remit goes through a verification request before navigating. A caller that launched
 * the screen with the place-order flag instead gets the chosen beneficiary back as the activity
 * result.
 */
package app.beneficiary2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;

import app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsLogger;
import app.analytics.AppStorage;
import app.transactions.BeneficiaryDetailsBinding;
import app.transactions.FilterDialogBinding;

import com.evvato.amxremit.AppController;
import com.evvato.amxremit.AppNavigator;
import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.SessionManager;
import com.evvato.amxremit.apiclient.ApiCallbacks;
import com.evvato.amxremit.apiclient.ApiError;
import com.evvato.amxremit.apiclient.ApiResponse;
import com.evvato.amxremit.beneficiaryManagement.activity.BeneficiaryListActivity;
import com.evvato.amxremit.interfaces.DashboardCallback;
import com.evvato.amxremit.interfaces.FlashbarButtonClickListener;
import com.evvato.amxremit.model.BeneficiaryModel;
import com.evvato.amxremit.model.ScoredResult;
import com.evvato.amxremit.model.SmartSearch;
import com.evvato.amxremit.model.TransitionModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.modernexchnage.omn.R;

import requests.BeneListRequest;
import requests.FavouriteRequest;
import verification.BeneVerifyRequest;
import store.BeneficiaryHolder;
import utils.AppUtils;
import utils.BeneAction;
import utils.LoadingDialog;
import adapter.BeneficiaryAdapter;
import listeners.BeneficiaryDetailListener;
import listeners.BeneficiaryFilterListener;
import listeners.BeneficiaryItemListener;
import beneupdate.ToggleBeneRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Business Logic/Mediator for the BeneficiaryList
 * */

public class BeneficiaryListPresenter implements BeneficiaryItemListener, BeneficiaryDetailListener {

    /**
     * Several callbacks cast this to BeneficiaryListActivity to show or hide its toolbar, so the
     * presenter must be built with that activity type whenever those paths can run.
     */
    private BaseActivity activity;
    /**
     * Every model parsed from the last successful list response; it is cleared at the start of
     * each loadBeneficiaries and is the source for every filter.
     */
    private ArrayList<BeneficiaryModel> beneficiaryList = new ArrayList<>();
    /**
     * Result of the last filter choice; it is cleared and refilled in place, so displayedList may
     * point at it and see the change.
     */
    private ArrayList<BeneficiaryModel> filteredList = new ArrayList<>();
    /**
     * Beneficiaries whose isActive is "Y" and that have no error statuses, rebuilt on each load;
     * this is what the screen shows right after loading.
     */
    private ArrayList<BeneficiaryModel> activeList = new ArrayList<>();
    /**
     * Points at whichever list is on screen, activeList or filteredList, without copying it;
     * searches run over this list.
     */
    private ArrayList<BeneficiaryModel> displayedList = new ArrayList<>();

    public final ObservableField<Boolean> observableEmpty = new ObservableField<>();
    public final ObservableField<TextWatcher> observableSearchText = new ObservableField<>();
    /**
     * A new adapter is set on every redraw, so the bound view picks up the rows through the field
     * change.
     */
    public final ObservableField<BeneficiaryAdapter> observableAdapter = new ObservableField<>();

    /**
     * Row view models shared by every adapter created here; each redraw clears and refills this
     * same list.
     */
    private ArrayList<BeneficiaryItemViewModel> items = new ArrayList<>();
    /**
     * Last beneficiary selected, deselected or sent to remit; showDetails opens the sheet for it.
     */
    public BeneficiaryModel selectedBeneficiary = null;
    public boolean hasSelection = false;
    /**
     * Details sheet from the last showDetails call, kept so the favourite and toggle paths can
     * dismiss it; null until the sheet is first opened.
     */
    private BottomSheetDialog detailsDialog = null;

    private DashboardCallback dashboardCallback = null;
    /**
     * Created on the first remit and only given the beneficiary id there.
     */
    private TransitionModel transitionModel = null;

    /**
     * Stays false unless the session reports that adding is enabled.
     */
    public final ObservableField<Boolean> observableShowAdd = new ObservableField<>(false);

    public final ObservableField<Drawable> observableHelpIcon;
    public final ObservableField<Boolean> observableShowFilter = new ObservableField<>(true);
    public final ObservableField<Boolean> observableLoading = new ObservableField<>(false);
    /**
     * True only when the launching intent carries the place-order extra set to true; it switches
     * onRemitSelected to returning a result.
     */
    private boolean isFromPlaceOrder;

    /**
     * Name of the current filter, compared case-insensitively with the filter resource strings;
     * the constructor and each successful load set it to the active filter, and
     * filterBeneficiaries changes it only when the filter matches something.
     */
    private String activeFilter = "Active";


    /**
     * Fields are assigned before loadBeneficiaries runs, because its response callback reads the
     * activity and the filter resources.
     */
    public BeneficiaryListPresenter(BaseActivity activity, DashboardCallback dashboardCallback) {
        this.observableHelpIcon = new ObservableField<>();
        this.activity = activity;
        this.dashboardCallback = dashboardCallback;
        activeFilter = activity.getResources().getString(R.string.active_filter);
        // Both hasExtra and the extra's value are checked, so the flag keeps its default false
        // unless the extra is present and true.
        if (this.activity.getIntent() != null&&this.activity.getIntent().hasExtra("isFromPlaceOrder")&&this.activity.getIntent().getBooleanExtra("isFromPlaceOrder",false)) {
                this.isFromPlaceOrder = this.activity.getIntent().getBooleanExtra("isFromPlaceOrder", false);
        }

        // The right-to-left language setting chooses the mirrored help icon.
        if (AppController.isArabicRTL) {
            observableHelpIcon.set(ContextCompat.getDrawable(activity, R.drawable.ic_help_png_selected_ar));
        } else {
            // default help icon
            observableHelpIcon.set(ContextCompat.getDrawable(activity, R.drawable.ic_help_png));
        }

        if (SessionManager.Companion.get(this.activity).isAddEnabled()) {
            observableShowAdd.set(true);
        }
        // The request is only sent here; the lists fill later when the response callback runs.
        loadBeneficiaries();
        observableSearchText.set(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchBeneficiaries(editable.toString());
            }
        });
    }

    /**
     * Routes a verified action: bene_update without a model opens the add or update screen
     * depending on isBankEmpty, and remit records the id and opens the remit screen with the
     * naturalised flag and country. Any other combination does nothing. For remit,
     * beneficiaryModel must not be null because its id is read.
     */
    private void performBeneAction(String actionType, Boolean saveBene, BeneficiaryModel beneficiaryModel, boolean isBankEmpty, boolean isNaturalizedKuwaitCountries, String countryName) {
        if (actionType.equals(BeneAction.bene_update.name()) && beneficiaryModel == null) {
            if (isBankEmpty) {
                AppNavigator.navigationHelper.openAddBene(activity);
            } else {
                AppNavigator.navigationHelper.openUpdateBene(activity);
            }
        } else if (actionType.equals(BeneAction.remit.name())) {
            if (transitionModel == null)
                transitionModel = new TransitionModel();
            transitionModel.setBeneId(beneficiaryModel.getIdNo());
            AppNavigator.navigationHelper.openRemit(activity, beneficiaryModel.getIdNo(), isNaturalizedKuwaitCountries, countryName);
        }
    }

    /**
     * The id is parsed as an integer for the event; a non-numeric id makes parseInt throw, and the
     * catch then drops the whole event.
     */
    private void sendBeneStatusEvent(String idNo, String status, String eventName) {
        try {
            Map<String, Object> param = new HashMap<>();
            Map<String, String> userProperty = new HashMap<>();
            param.put("bene_id", Integer.parseInt(idNo));
            param.put("status", status);
            AnalyticsLogger.logEvent(activity, param, userProperty, eventName);
        } catch (Exception ex) {
            // analytics failures are ignored
        }
    }

    /**
     * Builds a chat link from the support number resource with a fixed opening text and hands it
     * to whatever app handles ACTION_VIEW.
     */
    private void openWhatsappSupport() {
        String num = activity.getResources().getString(R.string.whatsapp_support_number);
        String url = "https://wa.me/" + num + "?text=Init Beneficiary List";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }


    /**
     * Rebuilds rows from activeList with running indexes and nothing selected, and makes
     * activeList the displayed list. A new adapter is set in both branches, so an empty activeList
     * also replaces the old rows.
     */
    private void showAllItems() {
        if (items.size() > 0)
            items.clear();
        int count = 0;

        for (BeneficiaryModel model : activeList) {
            items.add(new BeneficiaryItemViewModel(activity, model, this, count, false));
            count++;
        }
        displayedList = activeList;
        if (items.size() > 0) {
            observableAdapter.set(new BeneficiaryAdapter(items));
        } else {
            observableAdapter.set(new BeneficiaryAdapter(items));
        }
    }

    /**
     * Used for search results: it redraws rows but leaves displayedList unchanged, so the next
     * search runs over the full displayed list, not over the previous hits. With an empty list the
     * old adapter stays.
     */
    private void showItems(ArrayList<BeneficiaryModel> list) {
        if (items.size() > 0)
            items.clear();
        int count = 0;
        for (BeneficiaryModel model : list) {
            items.add(new BeneficiaryItemViewModel(activity, model, this, count, false));
            count++;
        }
        if (items.size() > 0) {
            observableAdapter.set(new BeneficiaryAdapter(items));
            observableAdapter.get().notifyDataSetChanged();
        }
    }

    /**
     * Rows built here all get index 0. displayedList becomes filteredList, so later searches and
     * selections use the filter result; the adapter is replaced only when rows exist, and
     * filterBeneficiaries calls this only then.
     */
    private void showFilteredItems() {
        if (items.size() > 0)
            items.clear();
        for (BeneficiaryModel model : filteredList) {
            items.add(new BeneficiaryItemViewModel(activity, model, this, 0, false));
        }
        displayedList = filteredList;
        if (items.size() > 0) {
            observableAdapter.set(new BeneficiaryAdapter(items));
        }
    }

    /**
     * The keys must match the map keys built in buildSearchMap, or that field is never searched.
     * Hits keep the order SmartSearch returns; with no hit a toast is shown and the current rows
     * stay on screen.
     */
    private void searchBeneficiaries(String which) {
        List<String> keys = new ArrayList<>();
        keys.add("benificaryName");
        keys.add("bankAccountNumber");
        keys.add("bankShortNames");
        keys.add("bankName");
        keys.add("currencyQuoteName");
        keys.add("countryName");

        List<ScoredResult<BeneficiaryModel>> results = SmartSearch.INSTANCE.search(
                displayedList,
                which,
                keys,
                item -> buildSearchMap(item)
        );

        ArrayList<BeneficiaryModel> filter = new ArrayList<>();
        for (ScoredResult<BeneficiaryModel> result : results) {
            filter.add(result.getItem());
        }
        if (!filter.isEmpty()) {
            showItems(filter);
        } else {
            AppUtils.Companion.showToast(activity, "Search result not found");
        }
    }

    /**
     * Refills filteredList from beneficiaryList by the chosen filter name. Example: A is active
     * with no errors, B is active and needs update with one error, C has isActive "N"; the active
     * filter gives [A], inactive gives [B], disable gives [C], and all gives [A, B, C]. A name
     * that matches no filter leaves the list empty.
     */
    private void filterBeneficiaries(String which) {
        if (filteredList.size() > 0)
            filteredList.clear();

        if (which.equalsIgnoreCase(activity.getResources().getString(R.string.active_filter))) {
            for (BeneficiaryModel model : beneficiaryList) {
                if (model.getIsActive() != null && model.getIsActive().equals("Y")) {
                    if (model.getErrorstatusList() != null) {
                        // An empty error list counts the same as a null one, so the model still
                        // passes as active.
                        if (!(model.getErrorstatusList().size() > 0)) {
                            filteredList.add(model);
                        }
                    } else {
                        filteredList.add(model);
                    }
                }
            }
        } else if (which.equalsIgnoreCase(activity.getResources().getString(R.string.disable_filter))) {
            for (BeneficiaryModel model : beneficiaryList) {
                // A null isActive is excluded here as well as from the active filter, so such
                // models appear only under the all filter.
                if (model.getIsActive() != null && !model.getIsActive().equals("Y")) {
                    filteredList.add(model);
                }
            }
        } else if (which.equalsIgnoreCase(activity.getResources().getString(R.string.inactive_filter))) {
            for (BeneficiaryModel model : beneficiaryList) {
                // The inactive filter selects models that are still marked active but need an
                // update and carry at least one error status.
                if (model.isUpdateNeeded() && model.getErrorstatusList() != null && model.getErrorstatusList().size() > 0 && model.getIsActive() != null && model.getIsActive().equals("Y")) {
                    filteredList.add(model);
                }
            }
        } else if (which.equalsIgnoreCase(activity.getResources().getString(R.string.favourite_filter))) {
            for (BeneficiaryModel model : beneficiaryList) {
                if (model.isMyFavouriteBene() != null && model.isMyFavouriteBene().equals("Y")) {
                    filteredList.add(model);
                }
            }
        } else if (which.equalsIgnoreCase(activity.getResources().getString(R.string.all_filter))) {
            for (BeneficiaryModel model : beneficiaryList) {
                filteredList.add(model);
            }
        }
        // On an empty result, activeFilter keeps its previous value and the previous rows stay
        // visible.
        if (filteredList.size() > 0) {
            activeFilter = which;
            showFilteredItems();
        } else {
            AppUtils.Companion.showToast(activity, "Search result not found");
        }
    }

    /**
     * Sends a verification request for the action name, with the loading dialog handed to the
     * request. Only a SUCCESS status goes on to performBeneAction with the same arguments; any
     * other response shows the server message or the general error.
     */
    private void verifyAndProceed(final String which, Boolean saveBene, final BeneficiaryModel beneficiaryModel, boolean isBankEmpty, boolean isNaturalizedKuwaitCountries, String countryName) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.label_loading));
        new BeneVerifyRequest(which).call(activity, dialog, new ApiCallbacks.ApiCallback() {

            public void handleError(ApiError error) {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    AppUtils.Companion.showToast(activity, error.getMessage());
                } else {
                    AppUtils.Companion.showToast(activity, activity.getString(R.string.error_general));
                }
            }

            public void handleResponse(JSONArray data, ApiResponse response) {
                // The dialog is dismissed before any branch, so it closes whatever the status is.
                dialog.dismiss();

                if (response != null && response.getStatus() != null && response.getStatus().equals("SUCCESS")) {
                    performBeneAction(which, saveBene, beneficiaryModel, isBankEmpty, isNaturalizedKuwaitCountries, countryName);
                } else if (response != null) {
                    if (TextUtils.isEmpty(response.getMessage()))
                        AppUtils.Companion.showToast(activity, activity.getString(R.string.error_general));
                    else
                        AppUtils.Companion.showToast(activity, response.getMessage());
                } else {
                    AppUtils.Companion.showToast(activity, activity.getString(R.string.error_general));
                }
            }

            // The generic callback payloads are cast here; the request must deliver an ApiError on
            // failure and a JSONArray on success, or the cast throws.
            @Override
            public void onError(Object error) {
                handleError((ApiError) error);
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                handleResponse((JSONArray) data, response);
            }
        });
    }

    /**
     * Keys here must equal the key list in searchBeneficiaries. A null field gives a null value
     * for its key.
     */
    private static Map buildSearchMap(BeneficiaryModel item) {
        Map<String, String> map = new HashMap<>();

        map.put("benificaryName", item.getBenificaryName());
        map.put("bankAccountNumber", item.getBankAccountNumber());
        map.put("bankShortNames", item.getBankShortNames());
        map.put("bankName", item.getBankName());
        map.put("currencyQuoteName", item.getCurrencyQuoteName());
        map.put("countryName", item.getCountryName());

        return map;
    }

    /**
     * When the number holds several parts separated by "/", only the part before the first slash
     * is dialled; "111/222" dials "111". Without CALL_PHONE permission the method returns and
     * nothing happens.
     */
    private void callNumber(String num) {
        if (num.contains("/")) {
            String numToCall = num.split("/")[0];
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + numToCall));
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + num));
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * On a SUCCESS status, remove chooses the message and the event status: false logs FAVOURITE,
     * true logs UNFAVOURITE. The list is reloaded only after the user presses OK on the success
     * flashbar.
     */
    public void setFavourite(BeneficiaryModel model, boolean remove) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.label_loading));
        new FavouriteRequest(model).execute(new ApiCallbacks.ApiCallback() {
            public void handleError(ApiError error) {
                dialog.dismiss();
            }

            public void handleResponse(JSONObject data, ApiResponse response) {
                dialog.dismiss();
                if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("SUCCESS")) {
                    String msg = "";
                    if (!remove) {
                        msg = activity.getString(R.string.beneficiary_set_fav_success);
                        sendBeneStatusEvent(model.getBeneficaryMasterSeqId(), "FAVOURITE", AnalyticsEvent.EVENT_BENE_STAR_ENABLE_DISABLE.name());
                    } else {
                        msg = activity.getString(R.string.beneficiary_remove_fav_success);
                        sendBeneStatusEvent(model.getBeneficaryMasterSeqId(), "UNFAVOURITE", AnalyticsEvent.EVENT_BENE_STAR_ENABLE_DISABLE.name());
                    }
                    AppUtils.Companion.showFlashbar(activity, activity.getResources().getString(R.string.label_success), msg, activity.getResources().getString(R.string.btn_ok), null, new FlashbarButtonClickListener() {
                        @Override
                        public void onPositiveBtnClicked() {

                            // Closing the details sheet and toolbar before the reload keeps them
                            // from showing the old favourite state.
                            if (detailsDialog != null)
                                detailsDialog.dismiss();
                            ((BeneficiaryListActivity) activity).hideToolbar();
                            loadBeneficiaries();
                        }

                        @Override
                        public void onNegativeBtnClicked() {

                        }
                    });
                } else if (response != null && response.getMessage() != null)
                    AppUtils.Companion.showToast(activity, response.getMessage());
                else
                    AppUtils.Companion.showToast(activity, activity.getResources().getString(R.string.error_general));
            }

            @Override
            public void onError(Object error) {
                handleError((ApiError) error);
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                handleResponse((JSONObject) data, response);
            }
        });
    }

    /**
     * Without permission, the first tap only asks for it and places no call; the user must tap
     * again after granting.
     */
    public void onCallClick(View view) {

        if (checkCallPermission()) {

            if (SessionManager.Companion.get(activity).getSupportPhone() != null) {
                callNumber(SessionManager.Companion.get(activity).getSupportPhone());
            }
        }
    }

    public void onWhatsappClick(View view) {
        openWhatsappSupport();
    }

    public void onRegisterClick(View view) {
        AppNavigator.navigationHelper.openRegister(activity);
    }

    /**
     * Opens the remit history with a bundle whose "PB" entry is set to "EX".
     */
    public void onRemitHistoryClick(View view) {
        Bundle data = new Bundle();
        data.putString("PB", "EX");
        AppNavigator.navigationHelper.openRemitHistory(activity, data);
    }

    /**
     * The sheet's view model gets activeFilter so it can mark the current choice; picking a value
     * closes the sheet before filtering.
     */
    public void onFilterClick(View view) {


        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.TransparentDialog);
        final BeneficiaryFilterViewModel viewModel = new BeneficiaryFilterViewModel(activity, activeFilter, new BeneficiaryFilterListener() {
            @Override
            public void onFilterSelected(String value) {
                dialog.dismiss();
                filterBeneficiaries(value);
            }

        });
        FilterDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.bottom_sheet_filter_bene_dialog, null, false);
        binding.setViewModel(viewModel);
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    public void onNewBeneClick(View view) {
        AppNavigator.navigationHelper.openNewBene(activity);
    }

    public void onLinkClick(View view) {
        AppNavigator.navigationHelper.openLink(activity);
    }

    /* Beneficiary selection listener
     * */
    @Override
    public void onItemSelected(BeneficiaryModel model, boolean selected, int index) {
        // The toolbar follows the selection state, then every row is rebuilt with only the row
        // whose id matches (ignoring case) marked as selected.
        if (selected) {
            ((BeneficiaryListActivity) activity).showToolbar();
        } else {
            ((BeneficiaryListActivity) activity).hideToolbar();
        }
        // Set even when the row is being deselected, so selectedBeneficiary keeps the last touched
        // model.
        selectedBeneficiary = model;
        if (items.size() > 0)
            items.clear();
        int count = 0;
        // The row source follows activeFilter: the active filter redraws from activeList, any
        // other filter from filteredList. Example: with the active filter and rows with ids "7",
        // "12", "30", selecting "12" gives indexes 0, 1, 2 with only index 1 selected.
        if (activeFilter.equalsIgnoreCase(activity.getResources().getString(R.string.active_filter))) {
            for (BeneficiaryModel bmodel : activeList) {
                if (bmodel.getIdNo().equalsIgnoreCase(model.getIdNo())) {
                    items.add(new BeneficiaryItemViewModel(activity, bmodel, this, count, true));
                } else {
                    items.add(new BeneficiaryItemViewModel(activity, bmodel, this, count, false));
                }
                count++;
            }
            displayedList = activeList;
        } else {
            for (BeneficiaryModel bmodel : filteredList) {
                if (bmodel.getIdNo().equalsIgnoreCase(model.getIdNo())) {
                    items.add(new BeneficiaryItemViewModel(activity, bmodel, this, count, true));
                } else {
                    items.add(new BeneficiaryItemViewModel(activity, bmodel, this, count, false));
                }
                count++;
            }
            displayedList = filteredList;
        }
        if (items.size() > 0) {
            observableAdapter.set(new BeneficiaryAdapter(items));
            observableAdapter.get().notifyDataSetChanged();
        }
    }

    /**
     * The model is placed in the shared holder before navigation; the details screen is opened
     * without any argument, so the holder is how the model reaches it.
     */
    @Override
    public void onItemAction(BeneficiaryModel model) {
        BeneficiaryHolder.Companion.getInstance().select(model);
        AppNavigator.navigationHelper.openBeneDetails(activity);
    }

    /**
     * Goes straight to verification with the remit action, without the waiting-time and
     * error-status checks of onRemitSelected.
     */
    @Override
    public void onItemRemit(BeneficiaryModel model) {
        selectedBeneficiary = model;
        verifyAndProceed(BeneAction.remit.name(), false, selectedBeneficiary, false, false, model.getCountryName());
    }

    /**
     * Any open details sheet is dismissed first, and the server call runs only when the user
     * confirms with Yes.
     */
    @Override
    public void onItemToggle(BeneficiaryModel model, boolean enabling) {
        if (detailsDialog != null)
            detailsDialog.dismiss();
        String msg;
        if (enabling)
            msg = activity.getString(R.string.enable_beneficiary);
        else
            msg = activity.getString(R.string.disable_beneficiary);
        AppUtils.Companion.showFlashbar(activity, activity.getResources().getString(R.string.label_alert), msg, activity.getResources().getString(R.string.btn_yes), activity.getResources().getString(R.string.btn_no), new FlashbarButtonClickListener() {
            @Override
            public void onPositiveBtnClicked() {
                toggleBeneficiary(model, enabling);
            }

            @Override
            public void onNegativeBtnClicked() {

            }
        });

    }


    @Override
    public void onRemitSelected(BeneficiaryModel model) {

        // Country, currency and beneficiary details are stored before any check, so they are saved
        // even when the checks below stop the remit.
        if (model != null) {
            AppStorage.INSTANCE.saveCountryAndCurrency(activity, String.valueOf(model.getCountryId()), String.valueOf(model.getCurrencyId()), model.getIsUpiBene());
            AppStorage.INSTANCE.saveBeneDetails(activity, String.valueOf(model.getCountryId()), String.valueOf(model.getCurrencyId()), model.getIdNo(), model.getIsUpiBene(), model.getIsRepeatRemitBene());
        }


        // A null model or a non-numeric id throws inside the try, and the event is then skipped.
        try {
            Map<String, Object> params = new HashMap<>();
            Map<String, String> userProperty = new HashMap<>();
            params.put("bene_id", Integer.parseInt(model.getIdNo()));
            AnalyticsLogger.logEvent(activity, params, userProperty, AnalyticsEvent.EVENT_BENE_REMIT_SELECTED.name());
        } catch (Exception ex) {
            // analytics failures are ignored
        }
        // A place-order caller gets the model back under the "bene" extra with result code 101 and
        // the screen closes; none of the checks below apply.
        if (isFromPlaceOrder){
            Intent result = new Intent();
            result.putExtra("bene", model);
            activity.setResult(101, result);
            this.activity.finish();
        } else {
            // One minute is the default waiting time for a new beneficiary when the user config
            // gives none.
            String newBeneTransactionTimeLimit = "1";

            if (SessionManager.Companion.get(activity).getUserConfig() != null && SessionManager.Companion.get(activity).getUserConfig().getConfig() != null && SessionManager.Companion.get(activity).getUserConfig().getConfig().getNewBeneTransactionTimeLimit() != null) {
                newBeneTransactionTimeLimit = SessionManager.Companion.get(activity).getUserConfig().getConfig().getNewBeneTransactionTimeLimit();
            }

            // createdDate is read as epoch milliseconds to compare with the current time. Example:
            // a limit of "5" gives 300000 ms; created at T and now T+120000, the countdown alert
            // shows 180000 ms left.
            if (model.getCreatedDate() != null) {
                long createdTime = Long.valueOf(model.getCreatedDate());
                long currentTime = System.currentTimeMillis();
                long benePendingTime = 60 * 1000 * (Integer.parseInt(newBeneTransactionTimeLimit));

                if (currentTime < createdTime + benePendingTime) {
                    LoadingDialog dialog = new LoadingDialog(activity);

                    dialog.showCountdownAlert(activity.getResources().getString(R.string.label_alert), createdTime + benePendingTime - currentTime, activity.getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                } else if (model.getIsActive() == null || model.getIsActive().equals("Y")) {
                    // For a model needing update with errors, every BLACK_LISTED_CUSTOMER error
                    // (matched ignoring case) adds its description with a branch notice. Without
                    // such an error, the master sequence id is saved and a message about disabling
                    // and adding again is shown. The flashbar's OK does nothing further.
                    if (model.isUpdateNeeded() && model.getErrorstatusList() != null && model.getErrorstatusList().size() > 0) {
                        StringBuilder msg = new StringBuilder();
                        boolean isBlocked = false;
                        for (int i = 0; i < model.getErrorstatusList().size(); i++) {
                            if (model.getErrorstatusList().get(i).getErrorCode().equalsIgnoreCase("BLACK_LISTED_CUSTOMER")) {
                                isBlocked = true;
                                msg.append(model.getErrorstatusList().get(i).getErrorDesc() + ". Please correct information by going to your nearest branch.");

                            }
                        }
                        if (!isBlocked) {
                            AppStorage.INSTANCE.saveBeneMasterSeqId(activity, model.getBeneficaryMasterSeqId());
                            msg.append("You can disable the beneficiary with missing details and Add the same beneficiary with updated details");
                        }
                        AppUtils.Companion.showFlashbar(activity, activity.getResources().getString(R.string.label_alert), msg.toString(), activity.getResources().getString(R.string.btn_ok), null, new FlashbarButtonClickListener() {

                            @Override
                            public void onPositiveBtnClicked() {


                            }

                            @Override
                            public void onNegativeBtnClicked() {

                            }
                        });
                    } else {
                        // The edit flag chooses the arguments: when editing is disabled, the remit
                        // opens with the naturalised flag false and the country name; otherwise
                        // with the flag true and the bank country name.
                        if (model.getIsDisableEditBene()) {
                            selectedBeneficiary = model;
                            verifyAndProceed(BeneAction.remit.name(), false, selectedBeneficiary, false, false, model.getCountryName());
                        } else {
                            selectedBeneficiary = model;
                            verifyAndProceed(BeneAction.remit.name(), false, selectedBeneficiary, false, true, model.getBenificaryBankCountryName());
                        }
                    }
                }
            } else {
                // Without a created date there is no waiting check; errors are joined as each
                // description followed by ". ", and the name-edit flag chooses whether the
                // naturalised flag is true.
                if (model.getIsActive() == null || model.getIsActive().equals("Y")) {
                    if (model.isUpdateNeeded() && model.getErrorstatusList() != null && model.getErrorstatusList().size() > 0) {
                        StringBuilder msg = new StringBuilder();
                        for (int i = 0; i < model.getErrorstatusList().size(); i++) {
                            msg.append(model.getErrorstatusList().get(i).getErrorDesc() + ". ");
                        }
                        AppUtils.Companion.showFlashbar(activity, activity.getResources().getString(R.string.label_alert), msg.toString(), activity.getResources().getString(R.string.btn_ok), null, new FlashbarButtonClickListener() {

                            @Override
                            public void onPositiveBtnClicked() {


                            }

                            @Override
                            public void onNegativeBtnClicked() {

                            }
                        });
                    } else {
                        if (model.isBeneNameEdit()) {
                            selectedBeneficiary = model;
                            verifyAndProceed(BeneAction.remit.name(), false, selectedBeneficiary, false, true, model.getCountryName());
                        } else {
                            selectedBeneficiary = model;
                            verifyAndProceed(BeneAction.remit.name(), false, selectedBeneficiary, false, false, model.getCountryName());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemFavourite(BeneficiaryModel model, boolean isToSet) {
        setFavourite(model, isToSet);
    }

    /**
     * With no selection, the id read throws inside the try and the event is skipped, and the null
     * check below keeps the sheet from opening; the toolbar is hidden either way.
     */
    public void showDetails() {
        try {
            Map<String, Object> params = new HashMap<>();
            Map<String, String> userProperty = new HashMap<>();
            params.put("bene_id", selectedBeneficiary.getIdNo());
            AnalyticsLogger.logEvent(activity, params, userProperty, AnalyticsEvent.EVENT_BENE_VIEW_DETAIL.name());
        } catch (Exception ex) {
            // analytics failures are ignored
        }
        ((BeneficiaryListActivity) activity).hideToolbar();
        if (selectedBeneficiary != null) {
            // The details sheet is kept in detailsDialog, so setFavourite and onItemToggle can
            // dismiss it.
            detailsDialog = new BottomSheetDialog(activity, R.style.TransparentDialog);
            final BeneficiaryDetailViewModel viewModel = new BeneficiaryDetailViewModel(activity, selectedBeneficiary, this);
            BeneficiaryDetailsBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.bottom_sheet_bene_details_dialog, null, false);
            binding.setViewModel(viewModel);
            detailsDialog.setContentView(binding.getRoot());
            detailsDialog.show();
        }
    }

    /**
     * When permission is missing it requests CALL_PHONE with request code 1 and returns false
     * right away, without waiting for the user's answer.
     */
    public boolean checkCallPermission() {
        int permissionCheck = activity.checkSelfPermission(
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return false;
        }
        return true;
    }

    /**
     * Both beneficiaryList and activeList are cleared before the request is sent, while
     * filteredList keeps its old contents. observableLoading is true until either callback runs.
     */
    public void loadBeneficiaries() {
        observableLoading.set(true);
        if (beneficiaryList.size() > 0)
            beneficiaryList.clear();

        if (activeList.size() > 0)
            activeList.clear();

        new BeneListRequest(false).execute(new ApiCallbacks.ApiCallback() {
            public void handleError(ApiError error) {
                // On a failed request only the loading flag is cleared, leaving both lists empty.
                observableLoading.set(false);
            }

            public void handleResponse(JSONArray data, ApiResponse response) {
                observableLoading.set(false);
                final Gson gson = new Gson();
                if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("SUCCESS")) {
                    // The raw array is saved in the session before parsing, so it is stored even
                    // if some elements fail to parse.
                    SessionManager.Companion.get(activity).saveBeneficiaries(data);
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            // An element that is not a JSON object is logged and skipped; the rest
                            // still load.
                            BeneficiaryModel model = gson.fromJson(data.getJSONObject(i).toString(), BeneficiaryModel.class);
                            beneficiaryList.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each successful load resets the filter to active, which matches the rows
                    // shown next.
                    activeFilter = activity.getResources().getString(R.string.active_filter);
                    // These rules must stay the same as the active filter in filterBeneficiaries,
                    // since onItemSelected treats activeList as that filter's rows.
                    for (BeneficiaryModel model : beneficiaryList) {
                        if (model.getIsActive() != null && model.getIsActive().equals("Y")) {
                            if (model.getErrorstatusList() != null) {
                                if (!(model.getErrorstatusList().size() > 0)) {
                                    activeList.add(model);
                                }
                            } else {
                                activeList.add(model);
                            }
                        }
                    }
                    // With no beneficiaries at all, showAllItems is not called and the adapter is
                    // not replaced.
                    if (beneficiaryList.size() > 0)
                        showAllItems();
                } else if (response != null && response.getMessage() != null)
                    AppUtils.Companion.showToast(activity, response.getMessage());
                else
                    AppUtils.Companion.showToast(activity, activity.getResources().getString(R.string.error_general));
            }

            @Override
            public void onError(Object error) {
                handleError((ApiError) error);
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                handleResponse((JSONArray) data, response);
            }
        });
    }

    /**
     * Sends ENABLE or DISABLE with the remark resource. Only the VERIFY_SUCCESS status reloads the
     * list; the other statuses show a wait time, a lock alert or a message.
     */
    public void toggleBeneficiary(BeneficiaryModel model, boolean isToEnable) {
        final String status;
        if (isToEnable) {
            status = "ENABLE";
        } else {
            status = "DISABLE";
        }
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setMessage(activity.getResources().getString(R.string.label_loading));
        new ToggleBeneRequest(model, status, activity.getResources().getString(R.string.remark)).execute(dialog, activity, new ApiCallbacks.ApiCallback() {

            public void handleError(ApiError error) {
                dialog.dismiss();
            }

            public void handleResponse(JSONObject data, ApiResponse response) {
                dialog.dismiss();
                // The event is logged and the toolbar hidden for any response, before its status
                // is checked.
                sendBeneStatusEvent(model.getIdNo(), status, AnalyticsEvent.EVENT_BENE_ENABLE_DISABLE.name());
                ((BeneficiaryListActivity) activity).hideToolbar();
                if (response != null && response.getStatus() != null && response.getStatus().equalsIgnoreCase("VERIFY_SUCCESS")) {
                    loadBeneficiaries();

                } else if (response != null && response.getStatus() != null && response.getStatus().equals("SEND_OTP_LIMIT_WAIT")) {
                    // The wait time is the text after the first ":" in the detail; a detail of
                    // "WAIT:30" shows "Please try after 30 seconds".
                    String detail = response.getDetail();
                    String waitTime = detail.split(":")[1];
                    AppUtils.Companion.showToast(activity, "Please try after " + waitTime + " seconds");
                } else if (response != null && response.getStatus() != null && (response.getStatus().equals("SEND_OTP_LIMIT_EXCEEDED") || response.getStatus().equalsIgnoreCase("OTP_ATTEMPT_EXCEEDED"))) {
                    final LoadingDialog alertDialog = new LoadingDialog(activity);
                    String title = activity.getResources().getString(R.string.label_alert);
                    // The lock message is formatted with the support phone and email from the
                    // session, and the dialog's button closes it and opens the support screen.
                    String message = String.format(activity.getString(R.string.account_lock_dialog_message), SessionManager.Companion.get(activity).getSupportPhone(), SessionManager.Companion.get(activity).getSupportEmail());
                    alertDialog.showAlertDialog(title, message, SessionManager.Companion.get(activity).getSupportPhone(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            AppNavigator.navigationHelper.openSupport(activity);
                        }
                    }, true);
                } else if (response != null && response.getMessage() != null) {
                    AppUtils.Companion.showToast(activity, response.getMessage());
                } else {
                    AppUtils.Companion.showToast(activity, activity.getResources().getString(R.string.error_general));
                }
            }

            @Override
            public void onError(Object error) {
                handleError((ApiError) error);
            }

            @Override
            public void onResponse(Object data, ApiResponse response) {
                handleResponse((JSONObject) data, response);
            }
        });
    }
}
