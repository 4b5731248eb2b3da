/*
 * Describes one transaction purpose: its id, its local and display names, a nested description, a
 * code and the bank-rule field ids it answers. Every nested class is Serializable too, which Java
 * serialization needs before the whole object can be serialized. localName() and detail() return
 * the same fields as getLocalName() and getPurposeDetail(), and Detail's description() matches
 * getDescription(), so either spelling gives the same value.
 */
package com.evvato.amxremit.model.purposerOfTransactionModel;

/**
 * A purpose of transaction the customer can pick.
 */
public class PurposeOfTransactionModel implements java.io.Serializable {
    private String id;
    private String localName;
    private String displayName;
    private Detail purposeDetail;
    /**
     * Info carries its own id, separate from this purpose's id field.
     */
    private Info purposeInfo;
    private BankRule bankRule;

    public String getId() {
        return id;
    }

    public String getLocalName() {
        return localName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Detail getPurposeDetail() {
        return purposeDetail;
    }

    public Info getPurposeInfo() {
        return purposeInfo;
    }

    public BankRule getBankRule() {
        return bankRule;
    }

    /**
     * The description of a purpose.
     */
    public static class Detail implements java.io.Serializable {
        private String description;

        public String getDescription() {
            return description;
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

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The bank rule a purpose answers.
     */
    public static class BankRule implements java.io.Serializable {
        /**
         * Both ids are plain strings; nothing here checks their format.
         */
        private String bankRuleFiledId;
        private String additionalBankRuleFiledId;

        public String getBankRuleFiledId() {
            return bankRuleFiledId;
        }

        public String getAdditionalBankRuleFiledId() {
            return additionalBankRuleFiledId;
        }
    }

    public String localName() {
        return localName;
    }

    public Detail detail() {
        return purposeDetail;
    }
}
