// Stand-in for Google Play billing's purchase record (see BillingClient).
package com.android.billingclient.api;

public class Purchase {
	private final String originalJson;
	private final String signature;

	public Purchase(String originalJson, String signature) {
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
