/*
 * Holds one spec row of a product: ids, wholesale and retail price, quantity, stock, the raw
 * attribute list, and the color and size values with their attribute ids. Equality and hashing
 * read only the four color and size fields, so a row built with just those fields can find an
 * existing spec in a list or set, whatever its id, price or quantity. Every field is mutable, and
 * nothing here checks that the values agree with each other.
 */
package com.draretia.haipi.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One spec (SKU) of a product. type 1 is a row from the server, 2 a row added on the client;
 * color/size and avlist are filled on the client.
 */
public class GoodsDetail {
	/**
	 * Not part of equals or hashCode, so two rows with different ids but the same color and size
	 * still compare equal.
	 */
	private String id;
	private String name;
	private String cargoNumber;
	private double price;
	private double retailPrice;
	private int quantity;
	private int availableStore;
	private int type;
	/**
	 * No setter exists in this class, so code here can only read it; while unassigned it is null.
	 */
	private List<Attr> attrList;
	private String color;
	private String colorName;
	private String colorAliAttrId;
	private String size;
	private String sizeName;
	private String sizeAliAttrId;
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only an ArrayList, and the
	 * getter returns the stored reference itself.
	 */
	private ArrayList<AttrValues> avlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCargoNumber() {
		return cargoNumber;
	}

	public void setCargoNumber(String cargoNumber) {
		this.cargoNumber = cargoNumber;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getAvailableStore() {
		return availableStore;
	}

	public void setAvailableStore(int availableStore) {
		this.availableStore = availableStore;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Attr> getAttrList() {
		return attrList;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getColorAliAttrId() {
		return colorAliAttrId;
	}

	public void setColorAliAttrId(String colorAliAttrId) {
		this.colorAliAttrId = colorAliAttrId;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public String getSizeAliAttrId() {
		return sizeAliAttrId;
	}

	public void setSizeAliAttrId(String sizeAliAttrId) {
		this.sizeAliAttrId = sizeAliAttrId;
	}

	public ArrayList<AttrValues> getAvlist() {
		return avlist;
	}

	public void setAvlist(ArrayList<AttrValues> avlist) {
		this.avlist = avlist;
	}

	/**
	 * Equal when both spec values and their attribute ids match.
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(o instanceof GoodsDetail)) {
			return false;
		}
		GoodsDetail g = (GoodsDetail) o;
		// Objects.equals counts two nulls as equal, so two rows with color "red", the same color
		// attribute id and no size on either side match. Price, quantity and type play no part.
		return Objects.equals(color, g.getColor()) && Objects.equals(colorAliAttrId, g.getColorAliAttrId())
				&& Objects.equals(size, g.getSize()) && Objects.equals(sizeAliAttrId, g.getSizeAliAttrId());
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal rows share a hash. Because
		// these fields are mutable, set them before a row goes into a HashSet or becomes a HashMap
		// key; a later change leaves the entry under its old hash.
		return Objects.hash(color, colorAliAttrId, size, sizeAliAttrId);
	}
}
