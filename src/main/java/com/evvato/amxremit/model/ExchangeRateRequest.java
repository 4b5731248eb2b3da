/*
 * Gathers the inputs of a rate request through setters: a beneficiary id, a local and a foreign
 * amount kept as strings, whether to use loyalty points, and a bank-rule field id. beneId and
 * additionalBankRuleFiledId have setters but no getters, so they reach a reader only through the
 * object itself, for instance when it is serialized.
 */
package com.evvato.amxremit.model;

/**
 * What a rate request asks for.
 */
public class ExchangeRateRequest implements java.io.Serializable {
    private String beneId;
    private String localAmount;
    private String foreignAmount;
    /**
     * Stays false until setAvailLoyalityPoints(true) is called.
     */
    private boolean availLoyalityPoints;
    private String additionalBankRuleFiledId;

    public void setBeneId(String beneId) {
        this.beneId = beneId;
    }

    public String getLocalAmount() {
        return localAmount;
    }

    public void setLocalAmount(String localAmount) {
        this.localAmount = localAmount;
    }

    public String getForeignAmount() {
        return foreignAmount;
    }

    public void setForeignAmount(String foreignAmount) {
        this.foreignAmount = foreignAmount;
    }

    public boolean isAvailLoyalityPoints() {
        return availLoyalityPoints;
    }

    public void setAvailLoyalityPoints(boolean availLoyalityPoints) {
        this.availLoyalityPoints = availLoyalityPoints;
    }

    public void setAdditionalBankRuleFiledId(String additionalBankRuleFiledId) {
        this.additionalBankRuleFiledId = additionalBankRuleFiledId;
    }
}
