/*
 * Holds one goods row with identifiers, name, barcode, image, price text, stock, quantity, quality
 * level, sync status and offer url, plus client-side print count and check flag. Several fields
 * (priceText, offerUrl, version, createDate) have getters only. The class is Java-serializable.
 */
package com.draretia.haipi.entity;

import java.io.Serializable;

/**
 * A goods list row. aliSynchro 1 means synced to 1688. printCount and check are set on the client.
 * version (the recognition tier) and createDate come with the recognition history's rows.
 */
public class PosGoods implements Serializable {
	private String id;
	private String name;
	private String sn;
	private String barCode;
	private String imagePath;
	/**
	 * The price is kept only as text; parse it before doing any arithmetic with it.
	 */
	private String priceText;
	private int availableStore;
	private int quantity;
	/**
	 * qualityLevel is a double here but an int in GoodsRukuModel, so converting between them loses
	 * any fractional part.
	 */
	private double qualityLevel;
	/**
	 * An int flag; only the value 1 has a stated meaning, and its default of 0 is what any row
	 * that never sets it holds.
	 */
	private int aliSynchro;
	private String aliProductStatus;
	private String offerUrl;
	/**
	 * Defaults to 0; with check (false by default) it holds client-side state for the row.
	 */
	private int printCount;
	private boolean check;
	/**
	 * version and createDate are plain strings with getters only, so nothing here parses or orders
	 * them.
	 */
	private String version;
	private String createDate;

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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPriceText() {
		return priceText;
	}

	public int getAvailableStore() {
		return availableStore;
	}

	public void setAvailableStore(int availableStore) {
		this.availableStore = availableStore;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getQualityLevel() {
		return qualityLevel;
	}

	public void setQualityLevel(double qualityLevel) {
		this.qualityLevel = qualityLevel;
	}

	public int getAliSynchro() {
		return aliSynchro;
	}

	public void setAliSynchro(int aliSynchro) {
		this.aliSynchro = aliSynchro;
	}

	public String getAliProductStatus() {
		return aliProductStatus;
	}

	public void setAliProductStatus(String aliProductStatus) {
		this.aliProductStatus = aliProductStatus;
	}

	public String getOfferUrl() {
		return offerUrl;
	}

	public int getPrintCount() {
		return printCount;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getVersion() {
		return version;
	}

	public String getCreateDate() {
		return createDate;
	}
}
