// Stand-in for Google Play billing (com.android.billingclient.api), which can't be had here, in the
// library's smallest shape. It takes no payment: every purchase is answered as cancelled by the
// user and every consume as not owned. Only a test's own call to setPaidPurchaseForTest makes the
// next purchase answer as paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {
	public interface BillingResponse {
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	private static Purchase paidPurchase;
	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/** For tests only: the next purchase is answered as paid with this purchase. */
	public static void setPaidPurchaseForTest(Purchase purchase) {
		paidPurchase = purchase;
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// Answers OK at once on the caller's thread. The real client reports setup later.
		stateListener.onBillingSetupFinished(BillingResponse.OK);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		Purchase purchase = paidPurchase;
		paidPurchase = null;
		if (purchase == null) {
			listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
			return BillingResponse.USER_CANCELED;
		}
		listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
		return BillingResponse.OK;
	}

	public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
		consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
