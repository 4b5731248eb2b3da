/*
 * Holds a past transaction's local amount as a String; being Serializable, it can go into a Bundle
 * as it is.
 */
package com.evvato.amxremit.model;

/**
 * A past transaction.
 */
public class TransactionHistoryModel implements java.io.Serializable {
    private String localTrnxAmount;

    public String getLocalTrnxAmount() {
        return localTrnxAmount;
    }
}
