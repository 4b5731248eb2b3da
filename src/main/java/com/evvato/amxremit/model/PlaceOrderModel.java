/*
 * Moves an order across a Parcel. writeToParcel writes the id, then the nested BeneficiaryModel,
 * then five strings, and the protected constructor reads them back in that same order; CREATOR is
 * how Android calls that constructor. Every value except the beneficiary is a string, so amounts
 * and rates must be parsed before any arithmetic.
 */
package com.evvato.amxremit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A rate alert (place order): the amount to send to a beneficiary once the exchange rate reaches
 * the target rate, and what the beneficiary then receives, as the server keeps it. Parcelable, so
 * the list can hand it to the edit screen. A default remittance holds the one it carries out.
 */
public class PlaceOrderModel implements Parcelable {
    private String placeOrderId;
    private BeneficiaryModel beneficiary;
    private String payAmount;
    private String targetRate;
    private String receiveAmount;
    private String srlId;
    /**
     * This is a String here, while DefaultRemitModel holds its sourceOfIncomeId as an int.
     */
    private String sourceOfIncomeId;

    public PlaceOrderModel() {
    }

    /**
     * The read order must mirror writeToParcel exactly. For example, reading payAmount before the
     * beneficiary would take the class name that writeParcelable wrote as the amount.
     */
    protected PlaceOrderModel(Parcel in) {
        placeOrderId = in.readString();
        // writeParcelable records the class name, so reading needs a class loader that can load
        // BeneficiaryModel; a null beneficiary written there reads back as null.
        beneficiary = in.readParcelable(BeneficiaryModel.class.getClassLoader());
        payAmount = in.readString();
        targetRate = in.readString();
        receiveAmount = in.readString();
        srlId = in.readString();
        sourceOfIncomeId = in.readString();
    }

    /** The server's id of the order; null for one not saved yet */
    public String getPlaceOrderId() {
        return placeOrderId;
    }

    public BeneficiaryModel getBeneficiary() {
        return beneficiary;
    }

    /** The amount to send, in the domestic currency */
    public String getPayAmount() {
        return payAmount;
    }

    /** The exchange rate (beneficiary's currency per unit of the domestic one) the order waits for */
    public String getTargetRate() {
        return targetRate;
    }

    /** What the beneficiary receives at the target rate */
    public String getReceiveAmount() {
        return receiveAmount;
    }

    public String getSrlId() {
        return srlId;
    }

    public String getSourceOfIncomeId() {
        return sourceOfIncomeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeOrderId);
        // Passing the flags on means the nested BeneficiaryModel is written with the same write
        // flags as this object.
        dest.writeParcelable(beneficiary, flags);
        dest.writeString(payAmount);
        dest.writeString(targetRate);
        dest.writeString(receiveAmount);
        dest.writeString(srlId);
        dest.writeString(sourceOfIncomeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaceOrderModel> CREATOR = new Creator<PlaceOrderModel>() {
        @Override
        public PlaceOrderModel createFromParcel(Parcel in) {
            return new PlaceOrderModel(in);
        }

        @Override
        public PlaceOrderModel[] newArray(int size) {
            return new PlaceOrderModel[size];
        }
    };
}
