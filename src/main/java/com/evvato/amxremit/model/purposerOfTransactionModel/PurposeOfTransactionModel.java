package com.evvato.amxremit.model.purposerOfTransactionModel;

/**
 * A purpose of transaction the customer can pick.
 */
public class PurposeOfTransactionModel implements java.io.Serializable {
    private String id;
    private String localName;
    private String displayName;
    private Detail purposeDetail;
    private Info purposeInfo;
    private BankRule bankRule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Detail getPurposeDetail() {
        return purposeDetail;
    }

    public void setPurposeDetail(Detail purposeDetail) {
        this.purposeDetail = purposeDetail;
    }

    public Info getPurposeInfo() {
        return purposeInfo;
    }

    public void setPurposeInfo(Info purposeInfo) {
        this.purposeInfo = purposeInfo;
    }

    public BankRule getBankRule() {
        return bankRule;
    }

    public void setBankRule(BankRule bankRule) {
        this.bankRule = bankRule;
    }

    /**
     * The description of a purpose.
     */
    public static class Detail implements java.io.Serializable {
        private String description;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    /**
     * The code of a purpose.
     */
    public static class Info implements java.io.Serializable {
        private String id;
        private String code;
        private String description;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * The bank rule a purpose answers.
     */
    public static class BankRule implements java.io.Serializable {
        private String bankRuleFiledId;
        private String additionalBankRuleFiledId;

        public String getBankRuleFiledId() {
            return bankRuleFiledId;
        }

        public void setBankRuleFiledId(String bankRuleFiledId) {
            this.bankRuleFiledId = bankRuleFiledId;
        }

        public String getAdditionalBankRuleFiledId() {
            return additionalBankRuleFiledId;
        }

        public void setAdditionalBankRuleFiledId(String additionalBankRuleFiledId) {
            this.additionalBankRuleFiledId = additionalBankRuleFiledId;
        }
    }

    public String localName() {
        return localName;
    }

    public Detail detail() {
        return purposeDetail;
    }
}
