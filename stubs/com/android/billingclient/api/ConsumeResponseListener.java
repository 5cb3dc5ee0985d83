// Stand-in for Google Play billing's consume listener (see BillingClient).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(int responseCode, String purchaseToken);
}
