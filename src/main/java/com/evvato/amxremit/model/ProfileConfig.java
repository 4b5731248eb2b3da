/*
 * Holds profile settings as read-only fields. The new-beneficiary wait and the maximum amount are
 * both strings that must be parsed before use. The three feature flags read false when they are
 * not supplied.
 */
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

    /**
     * Stays null unless supplied, so any parse of it needs a null check first.
     */
    private String maxDomAmountLimit;
    private boolean priorityEnabled;
    private boolean bonusEnabled;
    private boolean feeWaiverEnabled;

    /**
     * The most the customer may send at once, in the local currency
     */
    public String getMaxDomAmountLimit() {
        return maxDomAmountLimit;
    }

    /**
     * The send-money page's three options: priority, bonus and fee waiver
     */
    public boolean isPriorityEnabled() {
        return priorityEnabled;
    }

    public boolean isBonusEnabled() {
        return bonusEnabled;
    }

    public boolean isFeeWaiverEnabled() {
        return feeWaiverEnabled;
    }
}
