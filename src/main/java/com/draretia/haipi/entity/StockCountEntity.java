/*
 * A spec row for stock entry: a spec label, a count, wholesale and retail prices, stock, a cancel
 * flag, a custom flag, entered attribute values, an attribute id and name, two category names with
 * their ids, and a cargo number. It passes between Android components as a Parcelable, and the
 * Parcel constructor reads the fields in the order writeToParcel writes them. equals has two
 * modes. When either of this entity's category names is empty it matches on type alone; when both
 * are set it matches the names and their ids in either order.
 */
package com.draretia.haipi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class StockCountEntity implements Parcelable {

	/**
	 * 规格类型
	 */
	private String type;
	/**
	 * 规格下商品数量
	 */
	private int count;
	/**
	 * 平台批发价
	 */
	private double pifaPrice;
	/**
	 * 库存默认为0
	 */
	private int stock;
	/**
	 * 是否可取消
	 */
	private int canCancel;
	/**
	 * 是否是自定义输入规格，默认否
	 */
	private boolean isCustom;
	/**
	 * 规格下已输入的属性数据
	 */
	private ArrayList<AttrValues> attrValues;
	/**
	 * 属性ID
	 */
	private String attributeID;
	/**
	 * 属性名称
	 */
	private String attributeName;

	/**
	 * 规格选中的一级分类名
	 */
	private String type1;
	/**
	 * 规格选中的二级分类名
	 */
	private String type2;

	/**
	 * 货号
	 */
	private String cargoNumber;
	/**
	 * 海皮分类属性一级分类 ID
	 */
	private String type1Id;
	/**
	 * 海皮分类属性二级分类 ID
	 */
	private String type2Id;

	/**
	 * 规格商品--------零售价
	 */
	private double retailPrice;

	/**
	 * Sets only type and attrValues; the numbers stay 0, isCustom false and the other strings
	 * null, so equals takes its type-only branch until both category names are set.
	 */
	public StockCountEntity(String type, ArrayList<AttrValues> attrValues) {
		this.type = type;
		this.attrValues = attrValues;
	}

	/**
	 * Leaves every field at its default; type stays null until setType is called.
	 */
	public StockCountEntity() {

	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPifaPrice() {
		return pifaPrice;
	}

	public void setPifaPrice(double pifaPrice) {
		this.pifaPrice = pifaPrice;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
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

	public void setCustom(boolean isCustom) {
		this.isCustom = isCustom;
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

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public ArrayList<AttrValues> getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(ArrayList<AttrValues> attrValues) {
		this.attrValues = attrValues;
	}

	/**
	 * Reads all fifteen fields at the same positions writeToParcel writes them. isCustom comes
	 * back true only for 1, and attrValues is rebuilt with the AttrValues class loader so its
	 * elements can be unmarshalled.
	 */
	public StockCountEntity(Parcel in) {
		type = in.readString();
		count = in.readInt();
		pifaPrice = in.readDouble();
		stock = in.readInt();
		canCancel = in.readInt();
		isCustom = in.readInt() == 1;
		attrValues = in.readArrayList(AttrValues.class.getClassLoader());
		attributeID = in.readString();
		attributeName = in.readString();
		type1 = in.readString();
		type2 = in.readString();
		cargoNumber = in.readString();
		type1Id = in.readString();
		type2Id = in.readString();
		retailPrice = in.readDouble();
	}

	/**
	 * Android finds this static field by name; getCreator hands back the same instance.
	 */
	public static final Parcelable.Creator<StockCountEntity> CREATOR = new Creator<StockCountEntity>() {

		@Override
		public StockCountEntity[] newArray(int size) {
			return new StockCountEntity[size];
		}

		@Override
		public StockCountEntity createFromParcel(Parcel in) {
			return new StockCountEntity(in);
		}
	};

	public static Parcelable.Creator<StockCountEntity> getCreator() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

	public String getCargoNumber() {
		return cargoNumber;
	}

	public void setCargoNumber(String cargoNumber) {
		this.cargoNumber = cargoNumber;
	}

	public String getType1Id() {
		return type1Id;
	}

	public void setType1Id(String type1Id) {
		this.type1Id = type1Id;
	}

	public String getType2Id() {
		return type2Id;
	}

	public void setType2Id(String type2Id) {
		this.type2Id = type2Id;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeString(type);
		arg0.writeInt(count);
		arg0.writeDouble(pifaPrice);
		arg0.writeInt(stock);
		arg0.writeInt(canCancel);
		arg0.writeInt(isCustom ? 1 : 0);
		arg0.writeList(attrValues);
		arg0.writeString(attributeID);
		arg0.writeString(attributeName);
		arg0.writeString(type1);
		arg0.writeString(type2);
		arg0.writeString(cargoNumber);
		arg0.writeString(type1Id);
		arg0.writeString(type2Id);
		arg0.writeDouble(retailPrice);
	}

	@Override
	public boolean equals(Object o) {
		StockCountEntity entity = (StockCountEntity) o;
		/** 规格的第一种情况，未选择分类，用type来区分 */
		if (TextUtils.isEmpty(type1) || TextUtils.isEmpty(type2)) {
			return type.equals(entity.getType());
		} else {
			String resultType1 = entity.getType1();
			String resultType2 = entity.getType2();
			/**
			 * 进行分类选择后的规格
			 */
			/** 第一级分类相同,第二级分类相同 */
			if (type1.equals(resultType1) && type2.equals(resultType2)) {
				return type1Id.equals(entity.getType1Id())
						&& type2Id.equals(entity.getType2Id());
			}
			/** 第一级与第二级分类互换 */
			else if (type1.equals(resultType2) && type2.equals(resultType1)) {
				// The names matched crosswise, so the ids are compared crosswise too: this type1Id
				// against the other's type2Id, and this type2Id against its type1Id.
				return type1Id.equals(entity.getType2Id())
						&& type2Id.equals(entity.getType1Id());
			} else {
				// Names that match in neither order never count as equal, whatever the ids.
				return false;
			}
		}

	}

	/**
	 * equals can match specs on type alone or on category names and ids in either order, so no
	 * field is shared by every equal pair. A constant keeps equal specs in the same bucket.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
}
