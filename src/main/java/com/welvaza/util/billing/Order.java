/*
 * Parses a purchase JSON string once, in the constructor, into three read-only strings.
 */
package com.welvaza.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its purchase data.
 */
public class Order {
	private String productId;
	private String developerPayload;
	private String purchaseToken;

	public Order(String purchaseJson) {
		try {
			JSONObject json = new JSONObject(purchaseJson);
			// optString gives "" for a missing key. If the text is not a JSON object, the catch
			// leaves all three fields null.
			productId = json.optString("productId");
			developerPayload = json.optString("developerPayload");
			purchaseToken = json.optString("purchaseToken");
		} catch (JSONException e) {
		}
	}

	public String getProductId() {
		return productId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
