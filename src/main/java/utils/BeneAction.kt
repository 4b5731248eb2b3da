/*
 * Two lowercase constants; their name strings keep this exact spelling.
 */
package utils

/**
 * What a beneficiary is picked for: updating its details, or sending money to it.
 */
enum class BeneAction {
    bene_update,
    remit
}
