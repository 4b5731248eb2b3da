/*
 * Holds one beneficiary's names, bank, account, country, currency, amounts, flags and error
 * statuses, read-only once built, and moves it across a Parcel. writeToParcel writes thirty
 * strings, then five booleans as bytes, then the error list. The protected constructor reads them
 * back in exactly that order, and CREATOR calls that constructor when Android rebuilds the object.
 * Each BeneficiaryErrorstatus in the list goes through its own CREATOR, and PlaceOrderModel nests
 * one of these objects through the same mechanism.
 */
package com.evvato.amxremit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One beneficiary as the server lists it (names, bank, account, country and currency, flags and
 * error statuses). Parcelable, so a screen can hand it back in an Intent.
 */
public class BeneficiaryModel implements Parcelable {
    private String idNo;
    private String benificaryName;
    private String firstName;
    private String secondName;
    private String thirdName;
    private String fourthName;
    private String fiftheName;
    private String firstNameLocal;
    private String secondNameLocal;
    private String thirdNameLocal;
    private String bankAccountNumber;
    private String accountNumber;
    private String bankShortNames;
    private String bankName;
    private String bankLocalName;
    private String bankBranchName;
    private String currencyQuoteName;
    private String countryName;
    private String benificaryBankCountryName;
    private String relationShipName;
    private String serviceGroupName;
    /**
     * isActive is a string rather than a boolean, and it passes through the Parcel unchanged as
     * text.
     */
    private String isActive;
    private String isMyFavouriteBene;
    private String beneficiaryRelationShipSeqId;
    private String beneficaryMasterSeqId;
    private String countryId;
    private String currencyId;
    /**
     * Both transaction amounts are kept as strings, so any arithmetic has to parse them first and
     * handle a null or non-numeric value there.
     */
    private String localTrnxAmount;
    private String fcTrnxAmount;
    private String createdDate;
    /**
     * The five booleans default to false when never set, and they are parcelled as single bytes
     * after all the strings.
     */
    private boolean isUpiBene;
    private boolean isDisableEditBene;
    private boolean isRepeatRemitBene;
    private boolean beneNameEdit;
    private boolean updateNeeded;
    /**
     * May be null. writeTypedList then writes a -1 count, and createTypedArrayList reads that back
     * as null, so a null list survives a round trip as null rather than as an empty list.
     */
    private ArrayList<BeneficiaryErrorstatus> errorstatusList;

    public BeneficiaryModel() {
    }

    /**
     * Every read must match writeToParcel position for position, because a Parcel holds values
     * without names. For example, if a new string were written right after idNo but not read here,
     * benificaryName would receive the new value, firstName would receive benificaryName, and so
     * on down the list. readString returns null where writeString wrote null.
     */
    protected BeneficiaryModel(Parcel in) {
        idNo = in.readString();
        benificaryName = in.readString();
        firstName = in.readString();
        secondName = in.readString();
        thirdName = in.readString();
        fourthName = in.readString();
        fiftheName = in.readString();
        firstNameLocal = in.readString();
        secondNameLocal = in.readString();
        thirdNameLocal = in.readString();
        bankAccountNumber = in.readString();
        accountNumber = in.readString();
        bankShortNames = in.readString();
        bankName = in.readString();
        bankLocalName = in.readString();
        bankBranchName = in.readString();
        currencyQuoteName = in.readString();
        countryName = in.readString();
        benificaryBankCountryName = in.readString();
        relationShipName = in.readString();
        serviceGroupName = in.readString();
        isActive = in.readString();
        isMyFavouriteBene = in.readString();
        beneficiaryRelationShipSeqId = in.readString();
        beneficaryMasterSeqId = in.readString();
        countryId = in.readString();
        currencyId = in.readString();
        localTrnxAmount = in.readString();
        fcTrnxAmount = in.readString();
        createdDate = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes 1 for true and 0 for false, so
        // true becomes 1 and then true again.
        isUpiBene = in.readByte() != 0;
        isDisableEditBene = in.readByte() != 0;
        isRepeatRemitBene = in.readByte() != 0;
        beneNameEdit = in.readByte() != 0;
        updateNeeded = in.readByte() != 0;
        errorstatusList = in.createTypedArrayList(BeneficiaryErrorstatus.CREATOR);
    }

    public String getIdNo() {
        return idNo;
    }

    public String getBenificaryName() {
        return benificaryName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getFourthName() {
        return fourthName;
    }

    public String getFiftheName() {
        return fiftheName;
    }

    public String getFirstNameLocal() {
        return firstNameLocal;
    }

    public String getSecondNameLocal() {
        return secondNameLocal;
    }

    public String getThirdNameLocal() {
        return thirdNameLocal;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBankShortNames() {
        return bankShortNames;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankLocalName() {
        return bankLocalName;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public String getCurrencyQuoteName() {
        return currencyQuoteName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getBenificaryBankCountryName() {
        return benificaryBankCountryName;
    }

    public String getRelationShipName() {
        return relationShipName;
    }

    public String getServiceGroupName() {
        return serviceGroupName;
    }

    public String getIsActive() {
        return isActive;
    }

    /**
     * Returns the raw string field despite its is-prefix, so callers test its text rather than a
     * boolean.
     */
    public String isMyFavouriteBene() {
        return isMyFavouriteBene;
    }

    public String getBeneficiaryRelationShipSeqId() {
        return beneficiaryRelationShipSeqId;
    }

    public String getBeneficaryMasterSeqId() {
        return beneficaryMasterSeqId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public String getLocalTrnxAmount() {
        return localTrnxAmount;
    }

    public String getFcTrnxAmount() {
        return fcTrnxAmount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public boolean getIsUpiBene() {
        return isUpiBene;
    }

    public boolean getIsDisableEditBene() {
        return isDisableEditBene;
    }

    public boolean getIsRepeatRemitBene() {
        return isRepeatRemitBene;
    }

    public boolean isBeneNameEdit() {
        return beneNameEdit;
    }

    public boolean isUpdateNeeded() {
        return updateNeeded;
    }

    /**
     * Returns the model's own list, not a copy, so a caller's changes show up in this object and
     * in any later parcel of it.
     */
    public List<BeneficiaryErrorstatus> getErrorstatusList() {
        return errorstatusList;
    }

    /**
     * The writing order defines the Parcel layout that the protected constructor reads, so keep
     * both methods in step whenever fields change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idNo);
        dest.writeString(benificaryName);
        dest.writeString(firstName);
        dest.writeString(secondName);
        dest.writeString(thirdName);
        dest.writeString(fourthName);
        dest.writeString(fiftheName);
        dest.writeString(firstNameLocal);
        dest.writeString(secondNameLocal);
        dest.writeString(thirdNameLocal);
        dest.writeString(bankAccountNumber);
        dest.writeString(accountNumber);
        dest.writeString(bankShortNames);
        dest.writeString(bankName);
        dest.writeString(bankLocalName);
        dest.writeString(bankBranchName);
        dest.writeString(currencyQuoteName);
        dest.writeString(countryName);
        dest.writeString(benificaryBankCountryName);
        dest.writeString(relationShipName);
        dest.writeString(serviceGroupName);
        dest.writeString(isActive);
        dest.writeString(isMyFavouriteBene);
        dest.writeString(beneficiaryRelationShipSeqId);
        dest.writeString(beneficaryMasterSeqId);
        dest.writeString(countryId);
        dest.writeString(currencyId);
        dest.writeString(localTrnxAmount);
        dest.writeString(fcTrnxAmount);
        dest.writeString(createdDate);
        // Each boolean goes out as one byte, 1 for true and 0 for false, which matches the != 0
        // test in the constructor.
        dest.writeByte((byte) (isUpiBene ? 1 : 0));
        dest.writeByte((byte) (isDisableEditBene ? 1 : 0));
        dest.writeByte((byte) (isRepeatRemitBene ? 1 : 0));
        dest.writeByte((byte) (beneNameEdit ? 1 : 0));
        dest.writeByte((byte) (updateNeeded ? 1 : 0));
        // Each element is written through BeneficiaryErrorstatus.writeToParcel, and the
        // constructor rebuilds the elements with that class's CREATOR.
        dest.writeTypedList(errorstatusList);
    }

    /**
     * 0 declares that the parcel carries no file descriptors; every field here is a string, a
     * boolean or a list of string pairs.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by its name to rebuild objects, and PlaceOrderModel's
     * readParcelable reaches it that way.
     */
    public static final Creator<BeneficiaryModel> CREATOR = new Creator<BeneficiaryModel>() {
        @Override
        public BeneficiaryModel createFromParcel(Parcel in) {
            return new BeneficiaryModel(in);
        }

        @Override
        public BeneficiaryModel[] newArray(int size) {
            return new BeneficiaryModel[size];
        }
    };
}
