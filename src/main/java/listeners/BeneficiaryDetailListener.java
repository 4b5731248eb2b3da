/*
 * Implementers write the three onItem methods. The three defaults only forward the details view
 * model's calls to them with the arguments unchanged, so wasFavourite arrives as isToSet and
 * active arrives as enabling.
 */
package listeners;

import com.evvato.amxremit.model.BeneficiaryModel;

/**
 * What the beneficiary details sheet reports: the favourite star (with whether it was a
 * favourite), its send-money button, and the active switch. The default methods are the names the
 * details view model calls.
 */
public interface BeneficiaryDetailListener {
    void onItemFavourite(BeneficiaryModel model, boolean isToSet);

    void onItemRemit(BeneficiaryModel model);

    void onItemToggle(BeneficiaryModel model, boolean enabling);

    default void onFavouriteClick(BeneficiaryModel model, boolean wasFavourite) {
        onItemFavourite(model, wasFavourite);
    }

    default void onRemitClick(BeneficiaryModel model) {
        onItemRemit(model);
    }

    default void onActiveStatusChanged(BeneficiaryModel model, boolean active) {
        onItemToggle(model, active);
    }
}
