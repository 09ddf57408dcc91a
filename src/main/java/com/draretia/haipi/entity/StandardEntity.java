/*
 * A spec option with a name and two int flags, isCheck and canCancel, that can pass between
 * Android components as a Parcelable or be Java-serialized. Equality and hashing use the spec name
 * alone, so the flag values never affect set or list lookups.
 */
package com.draretia.haipi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StandardEntity implements Parcelable, Serializable {

	/**
	 * 规格名称
	 */
	private String standard;
	/**
	 * 是否被选中默认为0,被选中为1
	 */
	private int isCheck;
	/**
	 * 是否可取消,可以取消为1,不可以取消为0
	 */
	private int canCancel;

	public StandardEntity(String standard, int isCheck, int canCancel) {
		this.standard = standard;
		this.isCheck = isCheck;
		this.canCancel = canCancel;
	}

	/**
	 * Both flags stay at the int default of 0, which by the field notes means unchecked and not
	 * cancelable.
	 */
	public StandardEntity(String standard) {
		this.standard = standard;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		// Writes standard, then canCancel, then isCheck; the Parcel constructor reads in this same
		// order, and swapping either side would swap the two ints.
		arg0.writeString(standard);
		arg0.writeInt(canCancel);
		arg0.writeInt(isCheck);
	}

	/**
	 * 实现从Parcel容器中读取传递数据值的构造函数 因为我们之前有写入顺序，所以这里也要按照顺序来读取
	 */
	public StandardEntity(Parcel in) {
		standard = in.readString();
		canCancel = in.readInt();
		isCheck = in.readInt();
	}

	/**
	 * Android finds this static field by name to rebuild instances from a Parcel and to make typed
	 * arrays.
	 */
	public static final Parcelable.Creator<StandardEntity> CREATOR = new Creator<StandardEntity>() {

		@Override
		public StandardEntity[] newArray(int size) {
			return new StandardEntity[size];
		}

		@Override
		public StandardEntity createFromParcel(Parcel in) {
			return new StandardEntity(in);
		}
	};

	@Override
	public boolean equals(Object o) {
		// Only standard decides equality, matching hashCode, which gives 0 for a null name so
		// equal entities hash alike.
		StandardEntity entity = (StandardEntity) o;
		return standard.equals(entity.getStandard());
	}

	@Override
	public int hashCode() {
		return standard != null ? standard.hashCode() : 0;
	}

}
