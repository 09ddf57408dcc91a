/*
 * Holds one product attribute choice and carries it between Android components through Parcel: the
 * attribute ID and name, a custom flag, and the chosen value with its value ID. writeToParcel and
 * the Parcel constructor must handle the five fields in the same order, because a Parcel is read
 * back by position. Equality matches on value and lets an empty attribute ID on either side match
 * any ID.
 */
package com.draretia.haipi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AliAttribute implements Parcelable {
    private String attributeID;
    private String attributeName;
    private boolean isCustom;
    private String value;
    private String valueID;

    public AliAttribute() {
    }

    public String getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(String attributeID) {
        this.attributeID = attributeID;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueID() {
        return valueID;
    }

    public void setValueID(String valueID) {
        this.valueID = valueID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.attributeID);
        parcel.writeString(this.attributeName);
        // The flag is written as 1 or 0 with writeInt, and the Parcel constructor turns it back
        // into a boolean with == 1.
        parcel.writeInt(this.isCustom ? 1 : 0);
        parcel.writeString(this.value);
        parcel.writeString(this.valueID);
    }
    public static final Parcelable.Creator<AliAttribute> CREATOR = new Parcelable.Creator<AliAttribute>() {
        @Override
        public AliAttribute createFromParcel(Parcel in) {
            return new AliAttribute(in);
        }

        @Override
        public AliAttribute[] newArray(int size) {
            return new AliAttribute[size];
        }
    };
    /**
     * Reads fields in the exact order writeToParcel wrote them; changing the order on one side
     * only shifts every later value into the wrong field.
     */
    public AliAttribute(Parcel in) {
        attributeID = in.readString();
        attributeName = in.readString();
        isCustom = in.readInt() == 1;
        value = in.readString();
        valueID = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        AliAttribute m = (AliAttribute) o;
        // Example: IDs "" and "12" with both values "red" are equal, because an empty ID on either
        // side skips the ID check; IDs "12" and "13" with the same value are not equal.
        return (TextUtils.isEmpty(attributeID) || TextUtils.isEmpty(m.getAttributeID()) || attributeID.equals(m.getAttributeID())) && TextUtils.equals(value, m.value);

    }

    @Override
    public int hashCode() {
        // Hashes only value, because equals can match objects whose IDs differ, so value is the
        // one part that every equal pair shares.
        return value == null ? 0 : value.hashCode();
    }
}
