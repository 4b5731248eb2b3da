/*
 * Groups the values passed on to the send-money page. Only the beneficiary id and model have
 * setters. The transaction id and domestic amount have getters alone, so they stay null unless the
 * fields are filled directly. Unlike the other models it isn't Serializable, so it can't be put in
 * an Intent as a Serializable extra.
 */
package com.evvato.amxremit.model;

/**
 * What one screen hands the send-money page: the chosen beneficiary (its id and model), the
 * transaction id and the domestic amount.
 */
public class TransitionModel {
    private String beneId;
    private String mTransactionId;
    private String mDomCurrency;
    private BeneficiaryModel beneficiaryModel;

    public String getBeneId() {
        return beneId;
    }

    public void setBeneId(String beneId) {
        this.beneId = beneId;
    }

    public String getmTransactionId() {
        return mTransactionId;
    }

    public String getmDomCurrency() {
        return mDomCurrency;
    }

    public BeneficiaryModel getBeneficiaryModel() {
        return beneficiaryModel;
    }

    public void setBeneficiaryModel(BeneficiaryModel beneficiaryModel) {
        this.beneficiaryModel = beneficiaryModel;
    }
}
