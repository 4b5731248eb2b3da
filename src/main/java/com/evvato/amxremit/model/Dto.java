/*
 * Carries one string id and exposes it read-only; ExchangeRateRequest has a setter for a field
 * with the same name.
 */
package com.evvato.amxremit.model;

/**
 * Bank rule data of the chosen purpose.
 */
public class Dto implements java.io.Serializable {
    private String additionalBankRuleFiledId;

    public String getAdditionalBankRuleFiledId() {
        return additionalBankRuleFiledId;
    }
}
