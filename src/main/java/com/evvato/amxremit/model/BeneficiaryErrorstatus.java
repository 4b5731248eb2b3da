/*
 * Carries one error code and its description and passes them through a Parcel. The protected
 * constructor reads the two strings in the order writeToParcel writes them. Android uses CREATOR
 * to rebuild instances, including the ones inside BeneficiaryModel's error list.
 */
package com.evvato.amxremit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One error status the server reports on a beneficiary (a code and its description).
 */
public class BeneficiaryErrorstatus implements Parcelable {
    private String errorCode;
    private String errorDesc;

    public BeneficiaryErrorstatus() {
    }

    /**
     * Reads must follow writeToParcel's order, errorCode first and then errorDesc; swapping either
     * side swaps the two values.
     */
    protected BeneficiaryErrorstatus(Parcel in) {
        errorCode = in.readString();
        errorDesc = in.readString();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeneficiaryErrorstatus> CREATOR = new Creator<BeneficiaryErrorstatus>() {
        @Override
        public BeneficiaryErrorstatus createFromParcel(Parcel in) {
            return new BeneficiaryErrorstatus(in);
        }

        @Override
        public BeneficiaryErrorstatus[] newArray(int size) {
            return new BeneficiaryErrorstatus[size];
        }
    };
}
