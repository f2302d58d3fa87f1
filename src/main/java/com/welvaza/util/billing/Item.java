/*
 * Plain holder for a store product's id, price, type, title and description, all kept as strings
 * exactly as set, with no parsing or checks.
 */
package com.welvaza.util.billing;

/**
 * A product as the store describes it.
 */
public class Item {
	private String productId;
	private String price;
	private String type;
	private String title;
	private String description;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
