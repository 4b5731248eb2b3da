/*
 * Builds the bindable state for one row of the beneficiary list and handles taps on it. The
 * constructor derives name, initial, bank and account lines, currency, amount, favourite and edit
 * flags, transparency and an alternating row colour from the BeneficiaryModel. A tap either clears
 * an existing selection or picks the beneficiary. Repeat-remit beneficiaries first ask the server
 * for their relation records and open the repeat-remittance screen when any exist; otherwise the
 * choice is stored in AppStorage and passed to the BeneficiaryItemListener. selectAction marks the
 * row selected and keeps the letter it replaced so a later tap can restore it.
 */
package app.beneficiary2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;

import com.evvato.amxremit.AppController;
import com.evvato.amxremit.AppNavigator;
import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.apiclient.ApiCallbacks;
import com.evvato.amxremit.apiclient.ApiError;
import com.evvato.amxremit.apiclient.ApiResponse;
import com.evvato.amxremit.interfaces.ViewModel;
import com.evvato.amxremit.model.BeneficiaryModel;
import com.modernexchnage.omn.R;

import org.json.JSONArray;

import listeners.BeneficiaryItemListener;
import requests.BeneficiaryRelationRequest;
import app.analytics.AppStorage;
import utils.AppUtils;
import utils.LoadingDialog;

public class BeneficiaryItemViewModel implements ViewModel {

    public ObservableField<String> backgroundColor = new ObservableField<>();
    public ObservableField<String> nameText = new ObservableField<>();
    public ObservableField<String> initialText = new ObservableField<>();
    public ObservableField<String> bankText = new ObservableField<>();
    public ObservableField<Boolean> isUpiBene = new ObservableField<>(false);

    public ObservableField<String> accountDetailsText = new ObservableField<>();
    public ObservableField<String> currencyText = new ObservableField<>();
    public ObservableField<String> amountText = new ObservableField<>();
    public ObservableField<Boolean> isFavourite = new ObservableField<>(false);
    public ObservableField<Boolean> isEditable = new ObservableField<>(false);
    private LinearLayout layout = null;
    /**
     * Holds the selection step as a Runnable; running it sets isSelected and notifies the listener
     * with true.
     */
    public ObservableField<Runnable> selectAction = new ObservableField<>();
    public ObservableField<Drawable> backgroundDrawable = new ObservableField<>();

    private boolean isSelected = false;
    /**
     * Letter shown before the check mark replaced it; onItemClick restores it upper-cased on
     * deselect.
     */
    String originalInitial = "";
    private BeneficiaryItemListener listener;
    private BeneficiaryModel beneficiary;
    private int position;
    private BaseActivity activity;
    /**
     * When true, the row starts with the check mark and selected background, but isSelected and
     * originalInitial stay unset. The first tap therefore chooses the beneficiary instead of
     * deselecting.
     */
    private boolean selectedOnLoad;
    public final ObservableField<Float> alpha = new ObservableField<>(1f);

    public BeneficiaryItemViewModel(final BaseActivity activity, final BeneficiaryModel beneficiary, BeneficiaryItemListener listener, int position, boolean selectedOnLoad) {

        this.activity = activity;
        this.beneficiary = beneficiary;

        this.listener = listener;
        this.position = position;
        this.selectedOnLoad = selectedOnLoad;


        backgroundDrawable.set(ContextCompat.getDrawable(activity, R.drawable.unselected_bg_row));
        // Marks the row as selected and notifies the listener
        selectAction.set(new Runnable() {
            @Override
            public void run() {
                isSelected = true;
                // initialText must already hold a value here, because toString is called on it.
                // The constructor sets it for UPI rows and for rows with a usable name.
                originalInitial = initialText.get().toString();
                initialText.set("✓");
                backgroundDrawable.set(ContextCompat.getDrawable(activity, R.drawable.selected_bg_row));
                listener.onBeneficiarySelectionChanged(beneficiary, true, position);
            }
        });
        // UPI rows show the bank account number as the name and its first character, upper-cased,
        // as the initial. The account number must be non-empty or substring fails.
        if (beneficiary.getIsUpiBene()) {
            nameText.set(beneficiary.getBankAccountNumber());
            initialText.set((beneficiary.getBankAccountNumber().substring(0, 1).toUpperCase()));
        } else if (!TextUtils.isEmpty(this.beneficiary.getBenificaryName()) && !this.beneficiary.getBenificaryName().equalsIgnoreCase("null")) {

            // In Arabic right-to-left mode, the local first, second and third names are joined
            // with single spaces, skipping null parts; for example, "A", null, "C" gives "A C".
            if (AppController.isArabicRTL && this.beneficiary.getFirstNameLocal() != null) {
                String nameLocal = "";
                if (this.beneficiary.getFirstNameLocal() != null) {
                    nameLocal = this.beneficiary.getFirstNameLocal();
                }
                if (this.beneficiary.getSecondNameLocal() != null) {
                    nameLocal = nameLocal + " " + this.beneficiary.getSecondNameLocal();
                }
                if (this.beneficiary.getThirdNameLocal() != null) {
                    nameLocal = nameLocal + " " + this.beneficiary.getThirdNameLocal();
                }
                nameText.set((nameLocal));
            } else {
                nameText.set(AppUtils.instance.formatName(this.beneficiary.getBenificaryName()));
            }

            // The initial still comes from the beneficiary name even when local names are shown;
            // the guard above ensures that name is non-empty.
            initialText.set((this.beneficiary.getBenificaryName().substring(0, 1).toUpperCase()));
        }
        if (this.selectedOnLoad) {
            initialText.set("✓");
            backgroundDrawable.set(ContextCompat.getDrawable(activity, R.drawable.selected_bg_row));
        }

        // The local bank name wins over the short name. For example, short name "abc" and account
        // "123" give "ABC, 123", and a missing account leaves "ABC, ".
        StringBuilder bankNameText = new StringBuilder();

        if (this.beneficiary.getBankLocalName() != null) {
            bankNameText.append(this.beneficiary.getBankLocalName());
            bankNameText.append(", ");
        } else if (!TextUtils.isEmpty(beneficiary.getBankShortNames()) && !beneficiary.getBankShortNames().equalsIgnoreCase("null")) {
            bankNameText.append(this.beneficiary.getBankShortNames().toUpperCase());
            bankNameText.append(", ");
        }
        if (!TextUtils.isEmpty(beneficiary.getAccountNumber()) && !beneficiary.getAccountNumber().equalsIgnoreCase("null")) {
            bankNameText.append(this.beneficiary.getAccountNumber());
        }
        // For UPI rows the second line shows the beneficiary name, since the account number
        // already fills nameText.
        if (beneficiary.getIsUpiBene()) {
            bankText.set(this.beneficiary.getBenificaryName());
        } else if (!TextUtils.isEmpty(bankNameText.toString())) {
            bankText.set((bankNameText.toString()));
        }
        isUpiBene.set(beneficiary.getIsUpiBene());
        // Joined as account, space, bank name, comma, branch, for example "123 Bank, Main"; an
        // empty result leaves the field unset.
        StringBuilder accountDetail = new StringBuilder();
        if (!TextUtils.isEmpty(beneficiary.getAccountNumber()) && !beneficiary.getAccountNumber().equalsIgnoreCase("null")) {
            accountDetail.append(this.beneficiary.getAccountNumber());
            accountDetail.append(" ");
        }
        if (this.beneficiary.getBankName() != null) {
            accountDetail.append(this.beneficiary.getBankName());
        }
        if (this.beneficiary.getBankBranchName() != null) {
            accountDetail.append(", ");
            accountDetail.append(this.beneficiary.getBankBranchName());
        }
        if (!TextUtils.isEmpty(accountDetail.toString())) {
            accountDetailsText.set((accountDetail.toString()));
        }
        if (beneficiary.getCurrencyQuoteName() != null && !beneficiary.getCurrencyQuoteName().equalsIgnoreCase("null")) {
            currencyText.set(beneficiary.getCurrencyQuoteName());
        }
        if (beneficiary.getFcTrnxAmount() != null) {
            amountText.set(beneficiary.getFcTrnxAmount().toString());
        }

        // Colour index derived from the sum of the name's characters
        int sumChar = 0;
        if (!TextUtils.isEmpty(nameText.get())) {
            char[] array = nameText.get().toCharArray();
            for (char c : array) {
                sumChar = sumChar + c;
            }
        }
        // Example: name "Ab" sums 65 + 98 = 163, giving index 3; an empty name gives 0.
        int remainder = sumChar % 10;
        AppUtils.instance.getColorForIndex(remainder);
        if (beneficiary.isMyFavouriteBene() != null && !beneficiary.isMyFavouriteBene().equalsIgnoreCase("null") && beneficiary.isMyFavouriteBene().equalsIgnoreCase("Y")) {
            isFavourite.set(true);
        }

        // The disable-edit flag overrides the name-edit flag, so editing needs disable-edit false
        // and name-edit true.
        if (beneficiary.getIsDisableEditBene()) {
            isEditable.set(false);
        } else if (beneficiary.isBeneNameEdit()) {
            isEditable.set(true);
        } else {
            isEditable.set(false);
        }

        // Disabled ("D") rows are dimmed to half opacity. Both branches pick the row colour by
        // position parity, so even and odd positions alternate the same way.
        if (beneficiary.getIsActive() != null && beneficiary.getIsActive().equals("D")) {
            alpha.set(0.5f);
            if (position % 2 == 0) {
                backgroundColor.set("#1b9d3a");
            } else {
                backgroundColor.set("#1fb5aa");
            }
        } else {
            if (position % 2 == 0) {
                backgroundColor.set("#1b9d3a");
            } else {
                backgroundColor.set("#1fb5aa");
            }
        }


    }

    /**
     * A selected row is cleared and the listener told false. Otherwise the tap chooses the
     * beneficiary, with repeat-remit ones checked against the server first.
     */
    public void onItemClick(View view) {
        if (isSelected) {
            isSelected = false;
            initialText.set(originalInitial.toUpperCase());
            backgroundDrawable.set(ContextCompat.getDrawable(activity, R.drawable.unselected_bg_row));
            listener.onBeneficiarySelectionChanged(beneficiary, false, position);
        } else {
            if (beneficiary.getIsRepeatRemitBene()) {
                validateRepeatRemit(beneficiary.getBeneficiaryRelationShipSeqId());
            } else {
                chooseBeneficiary();
            }

        }
    }

    /**
     * Shows a loading dialog and hides it in both callbacks before acting. Only a SUCCESS status
     * with a non-empty array opens repeat remittance; an empty array, another status, a null meta
     * or an error all fall back to a plain choice.
     */
    private void validateRepeatRemit(final String relationSequenceId) {
        final LoadingDialog progressDialog = new LoadingDialog(activity);
        progressDialog.showLoading(activity.getResources().getString(R.string.label_loading));
        new BeneficiaryRelationRequest(relationSequenceId).execute(new ApiCallbacks.ResponseCallback<JSONArray, ApiError>() {
            @Override
            public void onResponse(JSONArray response, ApiResponse meta) {
                progressDialog.hideLoading();
                if (meta != null && meta.getStatus() != null && meta.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (response != null && response.length() != 0) {
                        openRepeatRemit(relationSequenceId);
                    } else {
                        chooseBeneficiary();
                    }
                } else {
                    chooseBeneficiary();
                }
            }

            @Override
            public void onError(ApiError error) {
                progressDialog.hideLoading();
                chooseBeneficiary();
            }

        });
    }

    /**
     * Stores the selection with the last flag false, unlike openRepeatRemit, which stores true,
     * then hands the beneficiary to the listener.
     */
    private void chooseBeneficiary() {
        AppStorage.instance.saveBeneficiarySelection(activity, beneficiary.getBeneficaryMasterSeqId(), beneficiary.getIsUpiBene(), false);
        listener.onBeneficiaryChosen(beneficiary);
    }

    public void onEditClick(View view) {
        listener.onEditBeneficiary(beneficiary);
    }

    /**
     * Saves country, currency and repeat-remit details, then the selection with the flag true,
     * before navigating. The relation id travels in the bundle under "beneRelSeqId".
     */
    public void openRepeatRemit(String beneficiaryRelationshipSeqId) {
        if (beneficiary != null) {
            AppStorage.instance.saveCountryCurrency(
                    activity,
                    String.valueOf(beneficiary.getCountryId()),
                    String.valueOf(beneficiary.getCurrencyId()),
                    beneficiary.getIsUpiBene()
            );
            AppStorage.instance.saveRepeatRemitInfo(
                    activity,
                    String.valueOf(beneficiary.getCountryId()),
                    String.valueOf(beneficiary.getCurrencyId()),
                    beneficiary.getIdNo(),
                    beneficiary.getIsUpiBene(),
                    beneficiary.getIsRepeatRemitBene()
            );
        }
        AppStorage.instance.saveBeneficiarySelection(activity, beneficiary.getBeneficaryMasterSeqId(), beneficiary.getIsUpiBene(), true);

        Bundle bundle = new Bundle();
        bundle.putString("beneRelSeqId", beneficiaryRelationshipSeqId);
        AppNavigator.instance.openRepeatRemittance(activity, bundle);
    }


    @Override
    public void close() {

    }
}
