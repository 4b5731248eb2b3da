/*
 * Describes one priced way to send a remittance and is almost entirely read-only. It holds the
 * exchange-rate breakup, the routing path with its delivery estimate, the provider chain, bonus
 * details, error and promotion messages, fees and loyalty figures. Only the rate breakup, the
 * customer's choice and the bonus flag can change after the object is built. Every type here,
 * including ExRateBreakup, implements java.io.Serializable, because Java serialization also writes
 * each non-null field's object.
 */
package com.evvato.amxremit.model;

/**
 * One pricing option for a remittance: rates, fees, routing and the service provider.
 */
public class DynamicPricingModel implements java.io.Serializable {
    private ExRateBreakup exRateBreakup;
    private TrnxRoutingPaths trnxRoutingPaths;
    private ServiceProviderDto serviceProviderDto;
    private BonusAmountDetails bonusAmountDetails;
    /**
     * errorMessage is a plain string, while mapErrorMessage carries a message with a subtitle;
     * either one can be null.
     */
    private String errorMessage;
    private MapErrorMessage mapErrorMessage;
    /**
     * The promotion discount, transaction fee, other charges and bank rebate are each held twice,
     * as a double and as a string. These are separate fields, so nothing here keeps the two forms
     * in step. A missing number reads as 0.0, and a missing string reads as null.
     */
    private double promotionDiscount;
    private String promotionDiscountStr;
    private String promotionErrorMessage;
    private String couponDiscount;
    private double txnFee;
    private String txnFeeStr;
    private double otherCharges;
    private String otherChargesStr;
    private double bankRebateComm;
    private String bankRebateCommStr;
    /**
     * The net fee total, like couponDiscount, exists only as a string with no numeric twin.
     */
    private String totalNetTrnxFeesStr;
    private String loyalityPointState;
    private double totalLoyalityPoints;
    private double loyalityAmountAvailableForTxn;
    private double betterRateAmountSlab;
    private boolean isBetterRateAvailable;
    private String customerChoice;
    private boolean fcBonusApplied;

    public ExRateBreakup getExRateBreakup() {
        return exRateBreakup;
    }

    /**
     * Replaces the breakup reference outright without modifying the old object, so anyone holding
     * the previous reference keeps the old amounts.
     */
    public void setExRateBreakup(ExRateBreakup exRateBreakup) {
        this.exRateBreakup = exRateBreakup;
    }

    public TrnxRoutingPaths getTrnxRoutingPaths() {
        return trnxRoutingPaths;
    }

    /**
     * Reaching payOutCountryInfo takes three hops: serviceProviderDto, then
     * serviceProviderPriceDTO, then serviceProviderPartnerDataInfo. Each getter returns its field
     * as is, so any level of that chain can be null.
     */
    public ServiceProviderDto getServiceProviderDto() {
        return serviceProviderDto;
    }

    public BonusAmountDetails getBonusAmountDetails() {
        return bonusAmountDetails;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public MapErrorMessage getMapErrorMessage() {
        return mapErrorMessage;
    }

    public double getPromotionDiscount() {
        return promotionDiscount;
    }

    public String getPromotionDiscountStr() {
        return promotionDiscountStr;
    }

    public String getPromotionErrorMessage() {
        return promotionErrorMessage;
    }

    public String getCouponDiscount() {
        return couponDiscount;
    }

    public double getTxnFee() {
        return txnFee;
    }

    public String getTxnFeeStr() {
        return txnFeeStr;
    }

    public double getOtherCharges() {
        return otherCharges;
    }

    public String getOtherChargesStr() {
        return otherChargesStr;
    }

    public double getBankRebateComm() {
        return bankRebateComm;
    }

    public String getBankRebateCommStr() {
        return bankRebateCommStr;
    }

    public String getTotalNetTrnxFeesStr() {
        return totalNetTrnxFeesStr;
    }

    public String getLoyalityPointState() {
        return loyalityPointState;
    }

    public double getTotalLoyalityPoints() {
        return totalLoyalityPoints;
    }

    public double getLoyalityAmountAvailableForTxn() {
        return loyalityAmountAvailableForTxn;
    }

    public double getBetterRateAmountSlab() {
        return betterRateAmountSlab;
    }

    public boolean isBetterRateAvailable() {
        return isBetterRateAvailable;
    }

    public String getCustomerChoice() {
        return customerChoice;
    }

    /**
     * customerChoice is a free string, and this setter places no restriction on its value.
     */
    public void setCustomerChoice(String customerChoice) {
        this.customerChoice = customerChoice;
    }

    public void setFcBonusApplied(boolean fcBonusApplied) {
        this.fcBonusApplied = fcBonusApplied;
    }

    /**
     * The route a remittance takes.
     */
    public static class TrnxRoutingPaths implements java.io.Serializable {
        /**
         * All four routing ids are held as strings, not numbers.
         */
        private String routingBankId;
        private String serviceMasterId;
        private String remittanceModeId;
        private String deliveryModeId;
        private EstimatedDeliveryDetails estimatedDeliveryDetails;

        public String getRoutingBankId() {
            return routingBankId;
        }

        public String getServiceMasterId() {
            return serviceMasterId;
        }

        public String getRemittanceModeId() {
            return remittanceModeId;
        }

        public String getDeliveryModeId() {
            return deliveryModeId;
        }

        public EstimatedDeliveryDetails getEstimatedDeliveryDetails() {
            return estimatedDeliveryDetails;
        }
    }

    /**
     * When the money arrives.
     */
    public static class EstimatedDeliveryDetails implements java.io.Serializable {
        private String deliveryDuration;
        /**
         * completionTT is a long held apart from the deliveryDuration text, and nothing here
         * derives one from the other.
         */
        private long completionTT;

        public String getDeliveryDuration() {
            return deliveryDuration;
        }

        public long getCompletionTT() {
            return completionTT;
        }
    }

    /**
     * The service provider of an option.
     */
    public static class ServiceProviderDto implements java.io.Serializable {
        private String offerStartingDate;
        private ServiceProviderPriceDTO serviceProviderPriceDTO;

        public String getOfferStartingDate() {
            return offerStartingDate;
        }

        public ServiceProviderPriceDTO getServiceProviderPriceDTO() {
            return serviceProviderPriceDTO;
        }
    }

    /**
     * The provider price part.
     */
    public static class ServiceProviderPriceDTO implements java.io.Serializable {
        private ServiceProviderPartnerDataInfo serviceProviderPartnerDataInfo;

        public ServiceProviderPartnerDataInfo getServiceProviderPartnerDataInfo() {
            return serviceProviderPartnerDataInfo;
        }
    }

    /**
     * The payout partner information.
     */
    public static class ServiceProviderPartnerDataInfo implements java.io.Serializable {
        private String payOutCountryInfo;
        private String serviceInfoTitle;

        public String getPayOutCountryInfo() {
            return payOutCountryInfo;
        }

        public String getServiceInfoTitle() {
            return serviceInfoTitle;
        }
    }

    /**
     * The bonus on an option.
     */
    public static class BonusAmountDetails implements java.io.Serializable {
        private String label;
        /**
         * isBonusApplicable and displayAmount are independent fields, and nothing here clears the
         * amount when the bonus does not apply.
         */
        private boolean isBonusApplicable;
        private String displayAmount;

        public String getLabel() {
            return label;
        }

        public boolean isBonusApplicable() {
            return isBonusApplicable;
        }

        /** The bonus text as shown */
        public String displayAmount() {
            return displayAmount;
        }
    }

    /**
     * A titled message about an option.
     */
    public static class MapErrorMessage implements java.io.Serializable {
        private String message;
        private String subtitle;

        /**
         * These accessors are named without the get prefix, so bean-style introspection will not
         * see message or subtitle as properties.
         */
        public String message() {
            return message;
        }

        public String subtitle() {
            return subtitle;
        }
    }
}
