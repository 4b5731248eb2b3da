package com.evvato.amxremit.model;

/**
 * A beneficiary's remittance defaults: currencies, beneficiary details, a pending order and the last transaction.
 */
public class DefaultRemitModel implements java.io.Serializable {
    private CurrencyModel domCurrencyModel;
    private CurrencyModel forCurrencyModel;
    private BeneficiaryDTOModel beneficiaryDTOModel;
    private PlaceOrderModel placeOrderModel;
    private TransactionHistoryDTOModel transactionHistoryDTOModel;
    private String loyalityPointState;
    private int sourceOfIncomeId;

    public CurrencyModel getDomCurrencyModel() {
        return domCurrencyModel;
    }

    public void setDomCurrencyModel(CurrencyModel domCurrencyModel) {
        this.domCurrencyModel = domCurrencyModel;
    }

    public CurrencyModel getForCurrencyModel() {
        return forCurrencyModel;
    }

    public void setForCurrencyModel(CurrencyModel forCurrencyModel) {
        this.forCurrencyModel = forCurrencyModel;
    }

    public BeneficiaryDTOModel getBeneficiaryDTOModel() {
        return beneficiaryDTOModel;
    }

    public void setBeneficiaryDTOModel(BeneficiaryDTOModel beneficiaryDTOModel) {
        this.beneficiaryDTOModel = beneficiaryDTOModel;
    }

    public PlaceOrderModel getPlaceOrderModel() {
        return placeOrderModel;
    }

    public void setPlaceOrderModel(PlaceOrderModel placeOrderModel) {
        this.placeOrderModel = placeOrderModel;
    }

    public TransactionHistoryDTOModel getTransactionHistoryDTOModel() {
        return transactionHistoryDTOModel;
    }

    public void setTransactionHistoryDTOModel(TransactionHistoryDTOModel transactionHistoryDTOModel) {
        this.transactionHistoryDTOModel = transactionHistoryDTOModel;
    }

    public String getLoyalityPointState() {
        return loyalityPointState;
    }

    public void setLoyalityPointState(String loyalityPointState) {
        this.loyalityPointState = loyalityPointState;
    }

    public int getSourceOfIncomeId() {
        return sourceOfIncomeId;
    }

    public void setSourceOfIncomeId(int sourceOfIncomeId) {
        this.sourceOfIncomeId = sourceOfIncomeId;
    }

    /**
     * A currency.
     */
    public static class CurrencyModel implements java.io.Serializable {
        private String quoteName;
        private int decimalNumber;
        private String countryId;
        private String currencyId;

        public String getQuoteName() {
            return quoteName;
        }

        public void setQuoteName(String quoteName) {
            this.quoteName = quoteName;
        }

        public int getDecimalNumber() {
            return decimalNumber;
        }

        public void setDecimalNumber(int decimalNumber) {
            this.decimalNumber = decimalNumber;
        }

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public String getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(String currencyId) {
            this.currencyId = currencyId;
        }
    }

    /**
     * The beneficiary's details.
     */
    public static class BeneficiaryDTOModel implements java.io.Serializable {
        private String idNo;
        private String benificaryName;
        private String relationShipName;
        private String bankName;
        private String bankLocalName;
        private String bankShortNames;
        private String bankBranchName;
        private String bankAccountNumber;
        private String accountNumber;
        private boolean isUpiBene;
        private String beneficiaryAccountSeqId;
        private String beneficiaryRelationShipSeqId;
        private String beneficaryMasterSeqId;

        public String getIdNo() {
            return idNo;
        }

        public void setIdNo(String idNo) {
            this.idNo = idNo;
        }

        public String getBenificaryName() {
            return benificaryName;
        }

        public void setBenificaryName(String benificaryName) {
            this.benificaryName = benificaryName;
        }

        public String getRelationShipName() {
            return relationShipName;
        }

        public void setRelationShipName(String relationShipName) {
            this.relationShipName = relationShipName;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankLocalName() {
            return bankLocalName;
        }

        public void setBankLocalName(String bankLocalName) {
            this.bankLocalName = bankLocalName;
        }

        public String getBankShortNames() {
            return bankShortNames;
        }

        public void setBankShortNames(String bankShortNames) {
            this.bankShortNames = bankShortNames;
        }

        public String getBankBranchName() {
            return bankBranchName;
        }

        public void setBankBranchName(String bankBranchName) {
            this.bankBranchName = bankBranchName;
        }

        public String getBankAccountNumber() {
            return bankAccountNumber;
        }

        public void setBankAccountNumber(String bankAccountNumber) {
            this.bankAccountNumber = bankAccountNumber;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public boolean isUpiBene() {
            return isUpiBene;
        }

        public void setUpiBene(boolean isUpiBene) {
            this.isUpiBene = isUpiBene;
        }

        public String getBeneficiaryAccountSeqId() {
            return beneficiaryAccountSeqId;
        }

        public void setBeneficiaryAccountSeqId(String beneficiaryAccountSeqId) {
            this.beneficiaryAccountSeqId = beneficiaryAccountSeqId;
        }

        public String getBeneficiaryRelationShipSeqId() {
            return beneficiaryRelationShipSeqId;
        }

        public void setBeneficiaryRelationShipSeqId(String beneficiaryRelationShipSeqId) {
            this.beneficiaryRelationShipSeqId = beneficiaryRelationShipSeqId;
        }

        public String getBeneficaryMasterSeqId() {
            return beneficaryMasterSeqId;
        }

        public void setBeneficaryMasterSeqId(String beneficaryMasterSeqId) {
            this.beneficaryMasterSeqId = beneficaryMasterSeqId;
        }

        public boolean getIsUpiBene() {
            return isUpiBene;
        }
    }

    /**
     * The last transaction to this beneficiary.
     */
    public static class TransactionHistoryDTOModel implements java.io.Serializable {
        private String localTrnxAmount;

        public String getLocalTrnxAmount() {
            return localTrnxAmount;
        }

        public void setLocalTrnxAmount(String localTrnxAmount) {
            this.localTrnxAmount = localTrnxAmount;
        }
    }
}
