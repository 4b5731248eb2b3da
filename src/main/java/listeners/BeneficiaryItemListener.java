/*
 * Implementers supply onItemSelected, onRemitSelected and onItemAction. The defaults forward the
 * row view model's calls with the same arguments, including the row's index, so overriding a
 * default bypasses the matching onItem method.
 */
package listeners;

import com.evvato.amxremit.model.BeneficiaryModel;

/**
 * What a beneficiary row reports: selected or deselected, chosen for sending money, or opened for
 * editing. The default methods are the names the row view model calls.
 */
public interface BeneficiaryItemListener {
    void onItemSelected(BeneficiaryModel model, boolean selected, int index);

    void onRemitSelected(BeneficiaryModel model);

    void onItemAction(BeneficiaryModel model);

    default void onBeneficiarySelectionChanged(BeneficiaryModel model, boolean selected, int index) {
        onItemSelected(model, selected, index);
    }

    default void onBeneficiaryChosen(BeneficiaryModel model) {
        onRemitSelected(model);
    }

    default void onEditBeneficiary(BeneficiaryModel model) {
        onItemAction(model);
    }
}
