/*
 * Reads the device's Google Play advertising ID and its limit-ad-tracking flag and writes both to
 * the debug log. Nothing is returned or stored, so the method's only effect is logging.
 */
package jp.quavitor.android.dragonhighlow.service;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import jp.quavitor.android.dragonhighlow.names.DebugLogger;

/**
 * GooglePlayStoreの広告IDを取得するラッパークラス
 *
 */
public class AdvertisingService {
	/** ログタグ */
	public static final String TAG = "Java/AdvertisingService";

	/**
	 * GooglePlayStore広告ID取得
	 * 
	 * @param context コンテキスト
	 * 
	 * @throws IllegalStateException
	 * @throws GooglePlayServicesRepairableException
	 * @throws GooglePlayServicesAvailabilityException
	 */
	public void getIdThread(Context context) throws IllegalStateException, GooglePlayServicesRepairableException, GooglePlayServicesAvailabilityException {
        try {
        	// This call blocks while it reaches Google Play services, so the method belongs on a
        	// background thread; calling it on the main thread raises IllegalStateException.
        	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			final String id = adInfo.getId();
			final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
			DebugLogger.Loger(2, TAG, "adInfo/id : " + id);
			DebugLogger.Loger(2, TAG, "adInfo/isLAT : " + isLAT);
        } catch (GooglePlayServicesNotAvailableException e) {
			// A missing Play services install and an I/O failure are both logged and swallowed, so
			// callers see no error in either case.
			DebugLogger.Loger(2, TAG, "NotAvailableException : " + e);
        } catch (IOException e) {
			DebugLogger.Loger(2, TAG, "IOException : " + e);
        }
	}
}
