/*
 * Holds one selectable option from a dynamic API response, which Gson maps from
 * underscore-prefixed keys and which Android passes between components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them. CREATOR is
 * what the platform uses to rebuild instances, so these three pieces must change together.
 */
package com.evvato.amxremit.model.dynamicApiModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvato.amxremit.model.ValueModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewPossibleValueModel implements Parcelable {

    @Expose
    @SerializedName("_id")
    private long recordId;

    @Expose
    @SerializedName("_name")
    private String name;

    @Expose
    @SerializedName("_local_name")
    private String localName;

    @Expose
    @SerializedName("_code")
    private String code;

    @Expose
    @SerializedName("_value")
    private ValueModel value;

    public long getRecordId() {
        return recordId;
    }

    public String getName() {
        return name;
    }

    public ValueModel getValue() {
        return value;
    }

    /**
     * Each readValue restores the type tag that writeValue stored, so the fields must be read in
     * the same order they were written; swapping two lines would cast a value to the wrong type.
     */
    protected NewPossibleValueModel(Parcel in) {
        recordId = (Long) in.readValue(long.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        localName = (String) in.readValue(String.class.getClassLoader());
        code = (String) in.readValue(String.class.getClassLoader());
        value = (ValueModel) in.readValue(ValueModel.class.getClassLoader());

    }

    public NewPossibleValueModel() {
    }

    @Override
    public int describeContents() {
        // Zero, since none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes the primitive recordId to Long, which is why the constructor casts it
        // back to Long before unboxing.
        dest.writeValue(recordId);
        dest.writeValue(name);
        dest.writeValue(localName);
        dest.writeValue(code);
        dest.writeValue(value);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<NewPossibleValueModel> CREATOR = new Parcelable.Creator<NewPossibleValueModel>() {
        @Override
        public NewPossibleValueModel createFromParcel(Parcel in) {
            return new NewPossibleValueModel(in);
        }

        @Override
        public NewPossibleValueModel[] newArray(int size) {
            return new NewPossibleValueModel[size];
        }
    };

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(ValueModel value) {
        this.value = value;
    }
}
