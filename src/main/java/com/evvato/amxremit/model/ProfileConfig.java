package com.evvato.amxremit.model;

/**
 * The settings the server sends with the user's profile.
 */
public class ProfileConfig {
    /**
     * Minutes a newly added beneficiary waits before money can be sent to it
     */
    private String newBeneTransactionTimeLimit;

    public String getNewBeneTransactionTimeLimit() {
        return newBeneTransactionTimeLimit;
    }
}
