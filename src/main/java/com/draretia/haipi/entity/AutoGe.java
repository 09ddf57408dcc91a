/*
 * Pairs a starting quantity with a price and a text label, and carries them across Android
 * components through Parcel. writeToParcel writes an int, a double and a String, and the Parcel
 * constructor reads them back in that order. getCreator returns the same CREATOR that rebuilds
 * instances.
 */
package com.draretia.haipi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoGe implements Parcelable {

    private int startQuantity;
    private double price;
    private String autoText;

    public AutoGe() {
    }

    public int getStartQuantity() {
        return startQuantity;
    }

    public void setStartQuantity(int quantityBegin) {
        this.startQuantity = quantityBegin;
    }

    public static Creator<AutoGe> getCreator() {
        return CREATOR;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAutoText() {
        return autoText;
    }

    public void setAutoText(String autoText) {
        this.autoText = autoText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(startQuantity);
        parcel.writeDouble(price);
        parcel.writeString(autoText);
    }

    public static final Parcelable.Creator<AutoGe> CREATOR = new Parcelable.Creator<AutoGe>() {
        @Override
        public AutoGe createFromParcel(Parcel in) {
            return new AutoGe(in);
        }

        @Override
        public AutoGe[] newArray(int size) {
            return new AutoGe[size];
        }
    };
    /**
     * The read order must match writeToParcel (int, then double, then String); with a different
     * order, the double's bytes would be read as other fields.
     */
    public AutoGe(Parcel in) {
        startQuantity = in.readInt();
        price = in.readDouble();
        autoText = in.readString();
    }
}
