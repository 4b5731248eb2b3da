/*
 * Colours the five tabs of the beneficiary filter bar and reports which tab the user taps. The
 * constructor compares the current filter case-insensitively with the five filter string
 * resources. The matching tab gets white text on the primary colour, and every other tab gets
 * black text on white. Tap handlers send the matching resource string to the
 * BeneficiaryFilterListener and leave the colours untouched, so the highlight reflects only the
 * filter passed at construction.
 */
package app.beneficiary2;

import android.view.View;

import androidx.databinding.ObservableField;

import com.evvato.amxremit.BaseActivity;
import com.modernexchnage.omn.R;

import listeners.BeneficiaryFilterListener;

public class BeneficiaryFilterViewModel {

    /**
     * Text colours hold resolved colour values from Resources.getColor, not resource ids, so the
     * layout can bind them directly.
     */
    public final ObservableField<Integer> allTabTextColor = new ObservableField<>();
    public final ObservableField<Integer> activeTabTextColor = new ObservableField<>();
    public final ObservableField<Integer> disableTabTextColor = new ObservableField<>();
    public final ObservableField<Integer> inactiveTabTextColor = new ObservableField<>();
    public final ObservableField<Integer> favouriteTabTextColor = new ObservableField<>();
    /**
     * Background colours pair with the text colours above: the highlighted tab gets colorPrimary
     * behind white text, the rest white behind black.
     */
    public final ObservableField<Integer> activeTabBackground = new ObservableField<>();
    public final ObservableField<Integer> disableTabBackground = new ObservableField<>();
    public final ObservableField<Integer> inactiveTabBackground = new ObservableField<>();
    public final ObservableField<Integer> favouriteTabBackground = new ObservableField<>();
    public final ObservableField<Integer> allTabBackground = new ObservableField<>();
    private BeneficiaryFilterListener listener;
    private BaseActivity activity;


    /**
     * currentFilter must not be null, because equalsIgnoreCase is called on it. A value matching
     * none of the five filter strings leaves every colour field null.
     */
    public BeneficiaryFilterViewModel(BaseActivity activity, String currentFilter, BeneficiaryFilterListener listener) {
        this.activity = activity;
        this.listener = listener;

        // Matching is against the localised resource text, so the caller must pass the same string
        // the click handlers emit, for example the text of R.string.all_filter.
        if (currentFilter.equalsIgnoreCase(activity.getResources().getString(R.string.all_filter))) {
            allTabTextColor.set(activity.getResources().getColor(R.color.white));
            activeTabTextColor.set(activity.getResources().getColor(R.color.black));
            disableTabTextColor.set(activity.getResources().getColor(R.color.black));
            inactiveTabTextColor.set(activity.getResources().getColor(R.color.black));
            favouriteTabTextColor.set(activity.getResources().getColor(R.color.black));

            activeTabBackground.set(activity.getResources().getColor(R.color.white));
            disableTabBackground.set(activity.getResources().getColor(R.color.white));
            inactiveTabBackground.set(activity.getResources().getColor(R.color.white));
            favouriteTabBackground.set(activity.getResources().getColor(R.color.white));
            // In the "all" case only this background is colorPrimary; the other four stay white.
            allTabBackground.set(activity.getResources().getColor(R.color.colorPrimary));


        } else if (currentFilter.equalsIgnoreCase(activity.getResources().getString(R.string.active_filter))) {
            // Active filter: the active tab alone is inverted to white text on colorPrimary.
            allTabTextColor.set(activity.getResources().getColor(R.color.black));
            activeTabTextColor.set(activity.getResources().getColor(R.color.white));
            disableTabTextColor.set(activity.getResources().getColor(R.color.black));
            inactiveTabTextColor.set(activity.getResources().getColor(R.color.black));
            favouriteTabTextColor.set(activity.getResources().getColor(R.color.black));

            // The background block makes the same choice as the text block just above, so the two
            // must be changed together.
            activeTabBackground.set(activity.getResources().getColor(R.color.colorPrimary));
            disableTabBackground.set(activity.getResources().getColor(R.color.white));
            inactiveTabBackground.set(activity.getResources().getColor(R.color.white));
            favouriteTabBackground.set(activity.getResources().getColor(R.color.white));
            allTabBackground.set(activity.getResources().getColor(R.color.white));


        } else if (currentFilter.equalsIgnoreCase(activity.getResources().getString(R.string.disable_filter))) {
            // Disable filter: the disable tab is the inverted one.
            allTabTextColor.set(activity.getResources().getColor(R.color.black));
            activeTabTextColor.set(activity.getResources().getColor(R.color.black));
            disableTabTextColor.set(activity.getResources().getColor(R.color.white));
            inactiveTabTextColor.set(activity.getResources().getColor(R.color.black));
            favouriteTabTextColor.set(activity.getResources().getColor(R.color.black));

            activeTabBackground.set(activity.getResources().getColor(R.color.white));
            disableTabBackground.set(activity.getResources().getColor(R.color.colorPrimary));
            inactiveTabBackground.set(activity.getResources().getColor(R.color.white));
            favouriteTabBackground.set(activity.getResources().getColor(R.color.white));
            allTabBackground.set(activity.getResources().getColor(R.color.white));


        } else if (currentFilter.equalsIgnoreCase(activity.getResources().getString(R.string.inactive_filter))) {
            // Inactive filter: the inactive tab is the inverted one.
            allTabTextColor.set(activity.getResources().getColor(R.color.black));
            activeTabTextColor.set(activity.getResources().getColor(R.color.black));
            disableTabTextColor.set(activity.getResources().getColor(R.color.black));
            inactiveTabTextColor.set(activity.getResources().getColor(R.color.white));
            favouriteTabTextColor.set(activity.getResources().getColor(R.color.black));

            activeTabBackground.set(activity.getResources().getColor(R.color.white));
            disableTabBackground.set(activity.getResources().getColor(R.color.white));
            inactiveTabBackground.set(activity.getResources().getColor(R.color.colorPrimary));
            favouriteTabBackground.set(activity.getResources().getColor(R.color.white));
            allTabBackground.set(activity.getResources().getColor(R.color.white));


        } else if (currentFilter.equalsIgnoreCase(activity.getResources().getString(R.string.favourite_filter))) {
            // Favourite filter: the favourite tab is the inverted one.
            allTabTextColor.set(activity.getResources().getColor(R.color.black));
            activeTabTextColor.set(activity.getResources().getColor(R.color.black));
            disableTabTextColor.set(activity.getResources().getColor(R.color.black));
            inactiveTabTextColor.set(activity.getResources().getColor(R.color.black));
            favouriteTabTextColor.set(activity.getResources().getColor(R.color.white));

            activeTabBackground.set(activity.getResources().getColor(R.color.white));
            disableTabBackground.set(activity.getResources().getColor(R.color.white));
            inactiveTabBackground.set(activity.getResources().getColor(R.color.white));
            favouriteTabBackground.set(activity.getResources().getColor(R.color.colorPrimary));
            allTabBackground.set(activity.getResources().getColor(R.color.white));


        }
    }

    /**
     * Each tap handler sends the localised text of its filter resource. That same text is what the
     * constructor expects as currentFilter.
     */
    public void onActiveFilterClick(View view) {
        listener.onFilterSelected(activity.getResources().getString(R.string.active_filter));

    }

    /**
     * Reports the disable filter; the tab colours here stay as they are.
     */
    public void onDisableFilterClick(View view) {
        listener.onFilterSelected(activity.getResources().getString(R.string.disable_filter));
    }

    /**
     * Reports the inactive filter; the tab colours here stay as they are.
     */
    public void onInactiveFilterClick(View view) {
        listener.onFilterSelected(activity.getResources().getString(R.string.inactive_filter));
    }

    /**
     * Reports the favourite filter; the tab colours here stay as they are.
     */
    public void onFavouriteFilterClick(View view) {
        listener.onFilterSelected(activity.getResources().getString(R.string.favourite_filter));
    }

    /**
     * Reports the all filter; the tab colours here stay as they are.
     */
    public void onAllFilterClick(View view) {
        listener.onFilterSelected(activity.getResources().getString(R.string.all_filter));
    }
}
