/*
 * Turns one BeneficiaryModel into bindable display fields and relays the detail screen's
 * favourite, send-money and active-switch events to a BeneficiaryDetailListener. The constructor
 * records the favourite flag, installs the switch listener, then fills the fields. After that, the
 * switch handler and the click methods share isActive and isDisabled with what populateFields set.
 * Status "D" lets the first toggle reach the listener at once, while any other status makes the
 * first toggle only arm later ones.
 */
package app.beneficiary2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;

import com.evvato.amxremit.BaseActivity;
import com.evvato.amxremit.model.BeneficiaryModel;
import com.modernexchnage.omn.R;

import listeners.BeneficiaryDetailListener;

/**
 * Detail view of one beneficiary. Fills display fields from the model and forwards favourite,
 * send-money and active-switch events to the listener.
 */
public class BeneficiaryDetailViewModel {


    /**
     * Held for the whole life of the view model and passed back unchanged in every listener call.
     */
    private BeneficiaryModel beneficiary;

    public final ObservableField<Drawable> favouriteIcon = new ObservableField<>();
    public final ObservableField<String> nameText = new ObservableField<>();
    public final ObservableField<String> branchText = new ObservableField<>();
    public final ObservableField<String> relationText = new ObservableField<>();
    public final ObservableField<String> accountText = new ObservableField<>();

    public final ObservableField<String> bankShortNameText = new ObservableField<>();
    public final ObservableField<String> serviceGroupText = new ObservableField<>();
    /**
     * Starts true, so a beneficiary with a null or unknown status shows as active; only status "D"
     * turns it off.
     */
    public final ObservableField<Boolean> activeState = new ObservableField<>(true);
    public ObservableField<CompoundButton.OnCheckedChangeListener> activeCheckedListener = new ObservableField<>();
    BeneficiaryDetailListener listener;
    private boolean isActive = true;
    /**
     * Doubles as the arm flag of the active switch: once it is true, every toggle is reported to
     * the listener.
     */
    private boolean isDisabled = false;
    private BaseActivity activity;
    /**
     * Fixed at construction and sent with every favourite click; nothing here updates it after the
     * listener acts.
     */
    private boolean wasFavourite = false;


    public BeneficiaryDetailViewModel(BaseActivity baseActivity, BeneficiaryModel beneficiary, BeneficiaryDetailListener listener) {

        this.activity = baseActivity;
        this.beneficiary = beneficiary;
        this.listener = listener;


        // Needs an exact "Y", while populateFields chooses the icon with a case-insensitive match.
        if (beneficiary.isMyFavouriteBene() != null && beneficiary.isMyFavouriteBene().equals("Y")) {
            wasFavourite = true;
        }
        setupActiveSwitch();
        populateFields();
    }

    private void populateFields() {

        if (beneficiary.isMyFavouriteBene() != null && beneficiary.isMyFavouriteBene().equalsIgnoreCase("Y")) {

            favouriteIcon.set(ContextCompat.getDrawable(activity, R.drawable.ic_fav_circular));
        } else {

            favouriteIcon.set(ContextCompat.getDrawable(activity, R.drawable.ic_not_fav_circular));

        }
        // A blank name or the literal text "null" leaves nameText unset rather than showing that
        // word.
        if (!TextUtils.isEmpty(beneficiary.getBenificaryName()) && !beneficiary.getBenificaryName().equalsIgnoreCase("null")) {
            nameText.set(beneficiary.getBenificaryName());
        }
        if (beneficiary.getBankBranchName() != null) {
            branchText.set(beneficiary.getBankBranchName());
        }

        if (beneficiary.getRelationShipName() != null) {
            relationText.set(beneficiary.getRelationShipName());
        }

        if (beneficiary.getAccountNumber() != null) {
            accountText.set(beneficiary.getAccountNumber());
        }

        if (beneficiary.getBankShortNames() != null) {
            bankShortNameText.set(beneficiary.getBankShortNames());
        }

        if (beneficiary.getServiceGroupName() != null) {
            serviceGroupText.set(beneficiary.getServiceGroupName());
        }

        // Only "Y" and "D" change state. For example, status "N" keeps the defaults, so the switch
        // shows on and isDisabled stays false.
        if (beneficiary.getIsActive() != null && beneficiary.getIsActive().equalsIgnoreCase("Y")) {
            activeState.set(true);
            isActive = true;
        } else if (beneficiary.getIsActive() != null && beneficiary.getIsActive().equalsIgnoreCase("D")) {
            activeState.set(false);
            isActive = false;
            isDisabled = true;
        }
    }


    public void onFavouriteClick(View view) {
        listener.onFavouriteClick(beneficiary, wasFavourite);
    }

    public void onRemitClick(View view) {
        listener.onRemitClick(beneficiary);

    }


    public void setupActiveSwitch() {

        activeCheckedListener.set(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    isActive = isChecked;
                } else {
                    isActive = isChecked;
                }
                // The first change only arms the switch unless the beneficiary was disabled
                if (isDisabled) {
                    listener.onActiveStatusChanged(beneficiary, isActive);
                } else {
                    isDisabled = true;
                }
            }
        });
    }

}
