/*
 * Holds one selectable value of a product attribute and carries it through Parcel: its value ID
 * and name, two SKU flags held as ints, a custom-input flag, the owning attribute's ID and name,
 * and a value with value ID for custom entries. Each constructor fills a different subset of
 * fields, and fields it skips stay null, 0 or false. Equality and hashing use only name, so two
 * values with the same name count as one in sets and list lookups.
 */
package com.draretia.haipi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AttrValues implements Parcelable {
    private String attrValueID; // 所属属性值ID
    private String name; // 属性值名称
    /**
     * Kept as an int rather than a boolean and written with writeInt as is, so any number, not
     * just 0 or 1, survives the Parcel round trip.
     */
    private int isCheck; // 该属性值当前SKU是否支持
    private int canCancel; // 该属性值当前SKU是否可以取消选择。
    private boolean isCustom; // 自定义输入
    private String attributeID;
    private String attributeName;
    private String value;
    private String valueID;//自定义属性上存值的valueID字段

    /**
     * Fills the ID, name, custom flag and owning attribute, and leaves isCheck and canCancel at 0
     * and value and valueID null.
     */
    public AttrValues(String attrValueID, String name, boolean isCustom, String attributeID, String attributeName) {
        this.attrValueID = attrValueID;
        this.name = name;
        this.isCustom = isCustom;
        this.attributeID = attributeID;
        this.attributeName = attributeName;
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

    public AttrValues() {

    }

    public AttrValues(String attrValueID, String name) {
        super();
        this.attrValueID = attrValueID;
        this.name = name;
    }

    /**
     * Sets only name, which is all that equals and hashCode look at, so an instance built this way
     * compares equal to any other with the same name.
     */
    public AttrValues(String name) {
        super();
        this.name = name;
    }

    public String getAttrValueID() {
        return attrValueID;
    }

    public void setAttrValueID(String attrValueID) {
        this.attrValueID = attrValueID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(int canCancel) {
        this.canCancel = canCancel;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.attrValueID);
        parcel.writeString(this.name);
        parcel.writeInt(this.isCheck);
        parcel.writeInt(this.canCancel);
        // isCustom is the only field turned into 1 or 0; isCheck and canCancel above are written
        // as their raw int values.
        parcel.writeInt(this.isCustom ? 1 : 0);
        parcel.writeString(this.attributeID);
        parcel.writeString(this.attributeName);
        parcel.writeString(value);
        parcel.writeString(valueID);
    }

    public static final Parcelable.Creator<AttrValues> CREATOR = new Parcelable.Creator<AttrValues>() {
        @Override
        public AttrValues createFromParcel(Parcel in) {
            return new AttrValues(in);
        }

        @Override
        public AttrValues[] newArray(int size) {
            return new AttrValues[size];
        }
    };
    /**
     * Must read in writeToParcel's order: two strings, three ints, then four strings.
     */
    public AttrValues(Parcel in) {
        attrValueID = in.readString();
        name = in.readString();
        isCheck = in.readInt();
        canCancel = in.readInt();
        isCustom = in.readInt() == 1;
        attributeID = in.readString();
        attributeName = in.readString();
        value = in.readString();
        valueID = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttrValues)) return false;
        AttrValues m = (AttrValues) o;
        // Example: two instances named "Red" with different attrValueID are equal, and a null name
        // equals only another null name.
        return name == null ? m.name == null : name.equals(m.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
