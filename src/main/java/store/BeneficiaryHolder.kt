/*
 * One process-wide instance holds the last selected model in its Store. select overwrites the
 * model, and null clears it. Readers call store.getBeneficiary, which returns the model until the
 * next select, since nothing here resets it.
 */
package store

import com.evvato.amxremit.model.BeneficiaryModel

/**
 * The beneficiary chosen on the list, kept for the screen opened next (details and edit).
 */
class BeneficiaryHolder private constructor() {
    val store = Store()

    /**
     * Keeps the model for the next screen
     */
    fun select(model: BeneficiaryModel?) {
        store.setBeneficiary(model)
    }

    /**
     * Where the selection is kept
     */
    class Store {
        private var beneficiary: BeneficiaryModel? = null

        fun getBeneficiary(): BeneficiaryModel? = beneficiary

        fun setBeneficiary(model: BeneficiaryModel?) {
            beneficiary = model
        }
    }

    companion object {
        val instance = BeneficiaryHolder()
    }
}
