/*
 * Bundles one product's category, subject, description, picture flag, images, sale and shipping
 * info and attribute list. webSite, saleInfo and shippingInfo have getters only, so they hold just
 * what they were filled with. Image is a nested wrapper around the picture list.
 */
package com.draretia.haipi.entity;

import java.util.List;

/**
 * A 1688 product template made from a recognised picture.
 */
public class CreateEntity {
	private String categoryID;
	private String categoryName;
	private String subject;
	private String description;
	private String webSite;
	/**
	 * A primitive boolean, so it reads false until set.
	 */
	private boolean pictureAuth;
	private Image image;
	private SaleInfo saleInfo;
	private ShippingInfo shippingInfo;
	/**
	 * Uses the same AliAttribute type as AliProductInfo's attribute list.
	 */
	private List<AliAttribute> attributes;

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWebSite() {
		return webSite;
	}

	public boolean isPictureAuth() {
		return pictureAuth;
	}

	public void setPictureAuth(boolean pictureAuth) {
		this.pictureAuth = pictureAuth;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public SaleInfo getSaleInfo() {
		return saleInfo;
	}

	public ShippingInfo getShippingInfo() {
		return shippingInfo;
	}

	public List<AliAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<AliAttribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Static nested, so it can exist without a CreateEntity; its images list has a getter only.
	 */
	public static class Image {
		private List<String> images;

		public List<String> getImages() {
			return images;
		}

	}
}
