/*
 * Holds a full product record as one mutable bean. It covers identity and naming, category,
 * pricing (price, cost, wholesale price, VIP prices and price ranges), stock counts, images and
 * shipping settings. A group of fields whose names begin with ali holds numeric flags, a cached
 * info string and an error text. Getters return the stored references and setters replace them
 * with no checks, so lists are shared with whoever set them. Unset references read null and unset
 * numbers read 0, which callers cannot tell apart from explicit zeros.
 */
package com.draretia.haipi.entity;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderDetail {


	/**
	 * The ali-prefixed ints are kept as plain numbers with no range check, and the setters accept
	 * any value, including negatives.
	 */
	private int aliOpen;
	private int aliSynchro;
	private int aliSynchroStatus;
	/**
	 * aliProductInfoCache and syncErrorInfo are free text that this class neither parses nor
	 * trims.
	 */
	private String aliProductInfoCache;
	private String syncErrorInfo;
	/**
	 * imagePaths holds a list of paths while imagePath below holds a single one, and nothing keeps
	 * the two consistent.
	 */
	private List<String> imagePaths;
	private String unit;
	/**
	 * unitWeight is text, unlike the int weight field below, so the two can hold unrelated values.
	 */
	private String unitWeight;
    private String sendGoodsAddressId;
    private String sendGoodsAddressName;
	private String freightTemplateId;
	private String freightTemplateName;
	private int pictureAuth;
	private int priceAuth;
	/**
	 * Declared as ArrayList rather than List, so its setter only takes an ArrayList, and callers
	 * holding another List type must copy into one first.
	 */
	private ArrayList<AutoGe> priceRanges;
	private int quotation;
	private int supportOnlineTrade;//是否批发商品
	/**
	 * minOrderQuantity has no lower bound here; 0 is both the default and an accepted value.
	 */
	private int minOrderQuantity;
	private String aliProductStatus;

	/**
	 * resource is the only field that toString reports.
	 */
	private int resource;

	/**
	 * availableStore and freezeStore are separate int counters. This class never derives one from
	 * the other or keeps either non-negative.
	 */
	private int availableStore;
	private String barCode;
	private String categoryId;
	private String categoryName;
	/**
	 * cost, price and wholesalePrice are doubles, so binary rounding applies; for example, 0.1 +
	 * 0.2 gives 0.30000000000000004.
	 */
	private double cost;
	private int freezeStore;
	/**
	 * goodsList is returned as the same GoodsDetail list object the setter received, so changes
	 * made through either reference are visible to both.
	 */
	private List<GoodsDetail> goodsList;
	private int goodsType;
	private String id;
	private String imagePath;
	private int isDelete;
	private int isPutaway;
	private String name;
	private double price;
	private int showWarn;
	private String sn;
	private int specType;
	/**
	 * store is text, with storeId held separately. storeWarnNum and showWarn are plain ints, and
	 * no comparison against availableStore happens here.
	 */
	private String store;
	private String storeId;
	private int storeWarnNum;
	private int weight;
	private String description;
	private double wholesalePrice;
	private String repertoryId;
	/**
	 * vipPrice is a list of ClientClassEntity entries, not a single number.
	 */
	private List<ClientClassEntity> vipPrice;

	/**
	 * Reports only resource, so with resource 2 the result is "ProductOrderDetail [resource=2]",
	 * and every other field is left out of the string form.
	 */
	@Override
	public String toString() {
		return "ProductOrderDetail [resource=" + resource + "]";
	}

	public int getAvailableStore() {
		return availableStore;
	}

	public void setAvailableStore(int availableStore) {
		this.availableStore = availableStore;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public int getFreezeStore() {
		return freezeStore;
	}

	public void setFreezeStore(int freezeStore) {
		this.freezeStore = freezeStore;
	}

	public List<GoodsDetail> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsDetail> goodsList) {
		this.goodsList = goodsList;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<String> getImagePaths() {
		return imagePaths;
	}

	public void setImagePaths(List<String> imagePaths) {
		this.imagePaths = imagePaths;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsPutaway() {
		return isPutaway;
	}

	public void setIsPutaway(int isPutaway) {
		this.isPutaway = isPutaway;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getShowWarn() {
		return showWarn;
	}

	public void setShowWarn(int showWarn) {
		this.showWarn = showWarn;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getSpecType() {
		return specType;
	}

	public void setSpecType(int specType) {
		this.specType = specType;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public int getStoreWarnNum() {
		return storeWarnNum;
	}

	public void setStoreWarnNum(int storeWarnNum) {
		this.storeWarnNum = storeWarnNum;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getWholesalePrice() {
		return wholesalePrice;
	}

	public void setWholesalePrice(double wholesalePrice) {
		this.wholesalePrice = wholesalePrice;
	}

	public String getRepertoryId() {
		return repertoryId;
	}

	public void setRepertoryId(String repertoryId) {
		this.repertoryId = repertoryId;
	}

	public List<ClientClassEntity> getVipPrice() {
		return vipPrice;
	}

	public void setVipPrice(List<ClientClassEntity> vipPrice) {
		this.vipPrice = vipPrice;
	}

	public int getAliOpen() {
		return aliOpen;
	}

	public void setAliOpen(int aliOpen) {
		this.aliOpen = aliOpen;
	}

	public int getAliSynchro() {
		return aliSynchro;
	}

	public void setAliSynchro(int aliSynchro) {
		this.aliSynchro = aliSynchro;
	}

	public int getAliSynchroStatus() {
		return aliSynchroStatus;
	}

	public void setAliSynchroStatus(int aliSynchroStatus) {
		this.aliSynchroStatus = aliSynchroStatus;
	}

	public String getAliProductInfoCache() {
		return aliProductInfoCache;
	}

	public void setAliProductInfoCache(String aliProductInfoCache) {
		this.aliProductInfoCache = aliProductInfoCache;
	}

	public String getSyncErrorInfo() {
		return syncErrorInfo;
	}

	public void setSyncErrorInfo(String syncErrorInfo) {
		this.syncErrorInfo = syncErrorInfo;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitWeight() {
		return unitWeight;
	}

	public void setUnitWeight(String unitWeight) {
		this.unitWeight = unitWeight;
	}

	public String getSendGoodsAddressId() {
		return sendGoodsAddressId;
	}

	public void setSendGoodsAddressId(String sendGoodsAddressId) {
		this.sendGoodsAddressId = sendGoodsAddressId;
	}

	public String getSendGoodsAddressName() {
		return sendGoodsAddressName;
	}

	public void setSendGoodsAddressName(String sendGoodsAddressName) {
		this.sendGoodsAddressName = sendGoodsAddressName;
	}

	public String getFreightTemplateId() {
		return freightTemplateId;
	}

	public void setFreightTemplateId(String freightTemplateId) {
		this.freightTemplateId = freightTemplateId;
	}

	public int getPictureAuth() {
		return pictureAuth;
	}

	public void setPictureAuth(int pictureAuth) {
		this.pictureAuth = pictureAuth;
	}

	public int getPriceAuth() {
		return priceAuth;
	}

	public void setPriceAuth(int priceAuth) {
		this.priceAuth = priceAuth;
	}

	/**
	 * Returns the stored ArrayList itself, so adding a range through the result changes this
	 * object's list.
	 */
	public ArrayList<AutoGe> getPriceRanges() {
		return priceRanges;
	}

	public void setPriceRanges(ArrayList<AutoGe> priceRanges) {
		this.priceRanges = priceRanges;
	}

	public int getQuotation() {
		return quotation;
	}

	public void setQuotation(int quotation) {
		this.quotation = quotation;
	}

	public String getFreightTemplateName() {
		return freightTemplateName;
	}

	public void setFreightTemplateName(String freightTemplateName) {
		this.freightTemplateName = freightTemplateName;
	}

	public String getAliProductStatus() {
		return aliProductStatus;
	}

	public void setAliProductStatus(String aliProductStatus) {
		this.aliProductStatus = aliProductStatus;
	}

	public int getResource() {
		return resource;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

	public int getSupportOnlineTrade() {
		return supportOnlineTrade;
	}

	public void setSupportOnlineTrade(int supportOnlineTrade) {
		this.supportOnlineTrade = supportOnlineTrade;
	}

	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}

}
