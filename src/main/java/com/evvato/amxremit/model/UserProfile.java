/*
 * Holds the signed-in user's profile: tenant, hot points, notification settings, support contacts,
 * several flags and a nested ProfileConfig. Tenant, hot points and the three notification values
 * can be set; the rest have only getters and keep whatever the fields were filled with. The
 * notification values and the VAT percentage are Strings, so any arithmetic needs parsing first.
 */
package com.evvato.amxremit.model;

import java.util.ArrayList;

/**
 * The user's profile as the server sends it and the session stores it.
 */
public class UserProfile {
    private String tenant;
    private String tenantCode;
    /**
     * Starts as an empty list, so a profile whose list was never filled still returns a list
     * rather than null; setHotPoints can still replace it with null.
     */
    private ArrayList<HotPointsModel> hotPoints = new ArrayList<>();
    private String notifyRangeLong;
    private String notifyRangeShort;
    private String notificationGap;
    private String customerId;
    private String supportPhone;
    private String supportEmail;
    /**
     * A boxed Boolean: in Java, unboxing a null one throws NullPointerException, so compare it
     * against Boolean.TRUE or check for null first.
     */
    private Boolean securityQuestionSet;
    /**
     * A primitive, so it reads false when never filled, unlike the boxed flags.
     */
    private boolean addEnabled;
    private ProfileConfig config;

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public ArrayList<HotPointsModel> getHotPoints() {
        return hotPoints;
    }

    public void setHotPoints(ArrayList<HotPointsModel> hotPoints) {
        this.hotPoints = hotPoints;
    }

    public String getNotifyRangeLong() {
        return notifyRangeLong;
    }

    public void setNotifyRangeLong(String notifyRangeLong) {
        this.notifyRangeLong = notifyRangeLong;
    }

    public String getNotifyRangeShort() {
        return notifyRangeShort;
    }

    public void setNotifyRangeShort(String notifyRangeShort) {
        this.notifyRangeShort = notifyRangeShort;
    }

    public String getNotificationGap() {
        return notificationGap;
    }

    public void setNotificationGap(String notificationGap) {
        this.notificationGap = notificationGap;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    /**
     * Whether the user has set security questions; null when the server didn't say
     */
    public Boolean getSecurityQuestionSet() {
        return securityQuestionSet;
    }

    public boolean isAddEnabled() {
        return addEnabled;
    }

    public ProfileConfig getConfig() {
        return config;
    }

    private String vatPercentage;
    private boolean bpiPayoutAgent;
    /**
     * Boxed like securityQuestionSet, so it can be null as well as true or false, and unboxing a
     * null value throws.
     */
    private Boolean agreed;

    public String getVatPercentage() {
        return vatPercentage;
    }

    public boolean isBpiPayoutAgent() {
        return bpiPayoutAgent;
    }

    /**
     * Whether the customer has agreed to the remittance terms (has sent before)
     */
    public Boolean getAgreed() {
        return agreed;
    }

}
