/*
 * Groups what a remittance to one beneficiary starts from: two currencies, the beneficiary's
 * details, a rate-alert order, the last transaction's amount, a loyalty state and a
 * source-of-income id. All fields are read-only here, and the types implement java.io.Serializable
 * so the whole object can be written with Java serialization. The nested classes are static, so
 * their instances carry no hidden reference to an outer object that serialization would otherwise
 * have to write too. No serialVersionUID is declared, so the JVM derives one from the class shape,
 * and adding or removing a field makes previously serialized copies unreadable.
 */
package com.evvato.amxremit.model;

/**
 * A beneficiary's remittance defaults: currencies, beneficiary details, a pending order and the last transaction.
 */
public class DefaultRemitModel implements java.io.Serializable {
    /**
     * decimalNumber is kept per currency, so amounts in the two currencies may need different
     * numbers of decimal places.
     */
    private CurrencyModel domCurrencyModel;
    private CurrencyModel forCurrencyModel;
    private BeneficiaryDTOModel beneficiaryDTOModel;
    private PlaceOrderModel placeOrderModel;
    private TransactionHistoryDTOModel transactionHistoryDTOModel;
    private String loyalityPointState;
    /**
     * This is an int here, while PlaceOrderModel keeps its sourceOfIncomeId as a String, so
     * comparing the two needs a conversion; it reads 0 when never set.
     */
    private int sourceOfIncomeId;

    public CurrencyModel getDomCurrencyModel() {
        return domCurrencyModel;
    }

    public CurrencyModel getForCurrencyModel() {
        return forCurrencyModel;
    }

    public BeneficiaryDTOModel getBeneficiaryDTOModel() {
        return beneficiaryDTOModel;
    }

    public PlaceOrderModel getPlaceOrderModel() {
        return placeOrderModel;
    }

    public TransactionHistoryDTOModel getTransactionHistoryDTOModel() {
        return transactionHistoryDTOModel;
    }

    public String getLoyalityPointState() {
        return loyalityPointState;
    }

    public int getSourceOfIncomeId() {
        return sourceOfIncomeId;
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

        public int getDecimalNumber() {
            return decimalNumber;
        }

        public String getCountryId() {
            return countryId;
        }

        public String getCurrencyId() {
            return currencyId;
        }
    }

    /**
     * The beneficiary's details.
     */
    public static class BeneficiaryDTOModel implements java.io.Serializable {
        /**
         * Unlike BeneficiaryModel, this type is Serializable rather than Parcelable and adds
         * beneficiaryAccountSeqId, so moving data between the two means copying it field by field.
         */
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

        public String getBenificaryName() {
            return benificaryName;
        }

        public String getRelationShipName() {
            return relationShipName;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankLocalName() {
            return bankLocalName;
        }

        public String getBankShortNames() {
            return bankShortNames;
        }

        public String getBankBranchName() {
            return bankBranchName;
        }

        public String getBankAccountNumber() {
            return bankAccountNumber;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getBeneficiaryAccountSeqId() {
            return beneficiaryAccountSeqId;
        }

        public String getBeneficiaryRelationShipSeqId() {
            return beneficiaryRelationShipSeqId;
        }

        public String getBeneficaryMasterSeqId() {
            return beneficaryMasterSeqId;
        }

        public boolean getIsUpiBene() {
            return isUpiBene;
        }
    }

    /**
     * The last transaction to this beneficiary.
     */
    public static class TransactionHistoryDTOModel implements java.io.Serializable {
        /**
         * Kept as a string, like BeneficiaryModel's localTrnxAmount, so it must be parsed before
         * any arithmetic.
         */
        private String localTrnxAmount;

        public String getLocalTrnxAmount() {
            return localTrnxAmount;
        }
    }
}
