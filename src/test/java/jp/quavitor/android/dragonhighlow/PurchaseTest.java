/*
 * Tests the purchase path from the shop page's app-api call to the verify page's answer.
 * payAndVerify marks the next purchase as paid, triggers it and feeds the verify page's reply in
 * mode 2. The tests then check the logged post, the pending flag, the page loaded next and what
 * reached Unity, and whether this was a plain or a continued-billing shop.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;

import jp.quavitor.android.dragonhighlow.billing.PurchaseSecurity;
import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Shop and purchase. */
public class PurchaseTest extends GameHost {
	/**
	 * The js value arrives percent-encoded; after a YES it runs decoded on the shop main page.
	 */
	private static final String BUY = "app-api://purchase({\"value\":\"ruby_100\",\"js\":\"jQuery.verifyResult%28%27ok%27%29%3B\"})";

	/**
	 * The pending flag must be set right after the purchase call, before the verify page finishes.
	 */
	private void payAndVerify(String answer) {
		BillingClient.setPaidPurchaseForTest(new Purchase("{\"productId\":\"ruby_100\"}", "sig+1"));
		client.shouldOverrideUrlLoading(webView, BUY);
		assertTrue(PurchaseSecurity.purchaseFlag);
		client.onPageFinished(webView, ApplicationSettingNames.PURCHASE_VERIFY_URL[2]);
		assertEquals("javascript:window.android.jsonTrim(document.documentElement.outerHTML,2);", loaded());
		((UniWebViewClient) client).jsonTrim("<html><head></head><body>" + answer + "</body></html>", 2);
	}

	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("Java/AndroidPlugin").stream().anyMatch(item -> item.msg.equals(message));
	}

	@Test
	public void unpaidPurchaseLeavesTheShopAsItIs() {
		UniWebViewClient.csrf_test_name = "k1";
		// Without a paid purchase, the call is still overridden, but no verification starts and
		// nothing loads.
		assertTrue(client.shouldOverrideUrlLoading(webView, BUY));
		assertFalse(PurchaseSecurity.purchaseFlag);
		assertEquals(null, loaded());
	}

	@Test
	public void paidPurchaseIsVerifiedThenTheShopCallbackRuns() {
		// set_csrf supplies the token that appears URL-encoded at the end of the verify post.
		client.shouldOverrideUrlLoading(webView, "app-api://set_csrf?key=k1");
		payAndVerify("YES");
		assertTrue(logged("PURCHASE_VERIFY : signed_data=%7B%22productId%22%3A%22ruby_100%22%7D&signature=sig%2B1&csrf_test_name=k1"));
		// A YES loads the shop main page, whose finish runs the saved js and clears the pending
		// flag.
		assertEquals(ApplicationSettingNames.SHOP_MAIN_URL[2], loaded());
		client.onPageFinished(webView, ApplicationSettingNames.SHOP_MAIN_URL[2]);
		assertEquals("javascript:window.jQuery.verifyResult('ok');", loaded());
		assertFalse(PurchaseSecurity.purchaseFlag);
	}

	@Test
	public void verifyAnsweringNoShowsTheError() {
		// A NO answer goes to the error page and reports NetwrokError to Unity.
		payAndVerify("NO");
		assertEquals(ApplicationSettingNames.ERROR_URL[2], loaded());
		assertEquals("NativePlayer.NetwrokError: NetwrokError!!", unity().get(0));
	}

	@Test
	public void continueBillingSendsTheVerifyResultToUnity() {
		// In a continued-billing shop, the verify result goes to Unity as ContinueBillingEnd
		// instead.
		dialog.battleIsNowShop();
		payAndVerify("YES");
		assertEquals(Arrays.asList("NativePlayer.ContinueBillingEnd: 'ok'"), unity());
		assertFalse(PurchaseSecurity.purchaseFlag);
		client.shouldOverrideUrlLoading(webView, "app-api://window_close");
		assertEquals("NativePlayer.ShopClose: app-api://window_close", unity().get(1));
	}

	@Test
	public void purchaseErrorConsumesTheToken() {
		client.shouldOverrideUrlLoading(webView, "app-api://rubyPurchase_error({\"purchaseToken\":\"T1\"})");
		// The logged consume response shows code 8 for token T1.
		assertTrue(logged("onConsumeResponse : 8 / T1"));
	}
}
