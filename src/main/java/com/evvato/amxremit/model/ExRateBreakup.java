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

    public void setDomXRate(double domXRate) {
        this.domXRate = domXRate;
    }

    public double getForXRate() {
        return forXRate;
    }

    public void setForXRate(double forXRate) {
        this.forXRate = forXRate;
    }

    public double getDomAmount() {
        return domAmount;
    }

    public void setDomAmount(double domAmount) {
        this.domAmount = domAmount;
    }

    public double getForAmount() {
        return forAmount;
    }

    public void setForAmount(double forAmount) {
        this.forAmount = forAmount;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }

    public double getForAmountWithBonus() {
        return forAmountWithBonus;
    }

    public void setForAmountWithBonus(double forAmountWithBonus) {
        this.forAmountWithBonus = forAmountWithBonus;
    }

    public String getForAmountWithBonusStr() {
        return forAmountWithBonusStr;
    }

    public void setForAmountWithBonusStr(String forAmountWithBonusStr) {
        this.forAmountWithBonusStr = forAmountWithBonusStr;
    }

    public String getForBonusAmountStr() {
        return forBonusAmountStr;
    }

    public void setForBonusAmountStr(String forBonusAmountStr) {
        this.forBonusAmountStr = forBonusAmountStr;
    }
}
