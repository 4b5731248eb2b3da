/*
 * Carries one history entry's document identity, date, beneficiary, bank, amount, status text and
 * collection-document references. Every value is a String, even the amount and the date, so
 * callers parse or format them themselves, and an absent value reads as null. There are only
 * getters, so nothing here changes a value once the fields are filled.
 */
package com.evvato.amxremit.model;

/**
 * One remittance or application as the server lists it (the status replies' transactionHistroyDTO).
 */
public class TransactionHistoryDTOModel {
    private String idno;
    private String kind;
    private String documentNumber;
    private String documentFinanceYear;
    private String documentDate;
    private String beneficaryName;
    private String bankName;
    private String localTrnxAmount;
    private String transactionStatusDesc;
    private String collectionDocumentCode;
    private String collectionDocumentNo;
    private String collectionDocumentFinYear;

    public String getIdno() {
        return idno;
    }

    /** REMITTANCE, ONLINE (online application), BRANCH (pay-at-branch application) or ENET (bank transfer) */
    public String getKind() {
        return kind;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDocumentFinanceYear() {
        return documentFinanceYear;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public String getBeneficaryName() {
        return beneficaryName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getLocalTrnxAmount() {
        return localTrnxAmount;
    }

    public String getTransactionStatusDesc() {
        return transactionStatusDesc;
    }

    public String getCollectionDocumentCode() {
        return collectionDocumentCode;
    }

    public String getCollectionDocumentNo() {
        return collectionDocumentNo;
    }

    public String getCollectionDocumentFinYear() {
        return collectionDocumentFinYear;
    }
}
