/*
 * Shared static flag, set by AndroidPlugin when a verification post starts.
 */
package jp.quavitor.android.dragonhighlow.billing;

/**
 * 購入の検証中か
 */
public class PurchaseSecurity {
	public static boolean purchaseFlag = false;
}
