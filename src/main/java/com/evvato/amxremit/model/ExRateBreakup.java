/*
 * Holds one quote's two exchange rates, its domestic, foreign and net amounts, and the foreign
 * amount with bonus both as a number and as text. All fields are read-only and default to 0.0 or
 * null. Nothing here derives one value from another, so netAmount is only what was supplied.
 */
package com.evvato.amxremit.model;

/**
 * The amounts and rates of one price quote.
 */
public class ExRateBreakup implements java.io.Serializable {
    private double domXRate;
    private double forXRate;
    private double domAmount;
    private double forAmount;
    private double netAmount;
    private double forAmountWithBonus;
    private String forAmountWithBonusStr;
    private String forBonusAmountStr;

    public double getDomXRate() {
        return domXRate;
    }

    public double getForXRate() {
        return forXRate;
    }

    public double getDomAmount() {
        return domAmount;
    }

    public double getForAmount() {
        return forAmount;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public double getForAmountWithBonus() {
        return forAmountWithBonus;
    }

    public String getForAmountWithBonusStr() {
        return forAmountWithBonusStr;
    }

    public String getForBonusAmountStr() {
        return forBonusAmountStr;
    }
}
