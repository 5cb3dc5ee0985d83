/*
 * Runs the Unity game and links it to the Android side. onCreate stores the activity in the static
 * plugins field, installs a crash handler, looks up the advertising ID on a worker thread,
 * connects the billing client and builds the one web view dialog the game drives. The static
 * helpers the game calls all reach Android through plugins, so they rely on onCreate having run
 * first. A purchase starts in onRubyPurchase and comes back through the billing client to
 * onPurchasesUpdated, which posts each signed receipt to the verify URL. Battle JSON is kept in
 * preferences and can be replayed to Unity in pieces.
 */
package jp.quavitor.android.dragonhighlow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import jp.quavitor.android.dragonhighlow.billing.PurchaseSecurity;
import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.names.DebugLogger;
import jp.quavitor.android.dragonhighlow.service.AdvertisingService;
import jp.quavitor.android.dragonhighlow.service.BattleDataPreferences;
import jp.quavitor.android.dragonhighlow.service.Metaps;
import jp.quavitor.android.dragonhighlow.service.UserInformationService;
import jp.quavitor.android.dragonhighlow.webkit.UniWebView;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewDialog;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewExceptionHandler;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewManager;

/**
 * Unityのアクティビティ。WebViewダイアログとサービスを起動し、ゲームとWebViewをつなぐ
 */
public class AndroidPlugin extends UnityPlayerActivity implements PurchasesUpdatedListener {
	/** ログタグ */
	private static final String TAG = "Java/AndroidPlugin";
	/** バトルデータを保存するモード */
	private static final String BATTLE_JSON_MODE = "battle";
	/** ファイル選択のリクエストコード */
	public static final int FILE_CHOOSER_REQUEST = 1;

	/**
	 * Holds the running activity from onCreate on; every static helper below reaches Android
	 * through it.
	 */
	public static AndroidPlugin plugins;
	/** ゲームが設定するクエストの種類 */
	public static String questTypeName = "";
	/** ゲームが操作するWebViewダイアログ */
	public static UniWebViewDialog webViewDialog;

	/**
	 * Pending file-chooser callback; onActivityResult answers it once for FILE_CHOOSER_REQUEST and
	 * then clears it.
	 */
	private static ValueCallback<Uri> uploadMessage;
	/**
	 * Only initDirectTap and metapsDestroy use this instance, so both act on the same component.
	 */
	private final Metaps metaps = new Metaps();
	/**
	 * Built and connected in onCreate; onRubyPurchase uses it directly and residualConsumePurchase
	 * reaches it through plugins.
	 */
	private BillingClient billingClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plugins = this;
		// Set before the worker thread and the dialog are created, so uncaught exceptions from
		// them reach UniWebViewExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new UniWebViewExceptionHandler(this));

		// Calls getInstance with this activity early; UserUUID and GCMRegistration make the same
		// call through plugins.
		UserInformationService.getInstance(this);
		// 広告IDの取得はブロックするのでメインスレッド以外で行う
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new AdvertisingService().getIdThread(getApplicationContext());
				} catch (Exception e) {
					// A failed lookup is only logged at level 2 (WARN), so start-up goes on.
					DebugLogger.Loger(2, TAG, "getIdThread : " + e);
				}
			}
		}).start();

		// This activity is the PurchasesUpdatedListener, so purchase results come back to
		// onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(this).setListener(this).build();
		// The connection is asynchronous; setup results and disconnects are only logged at level 1
		// (INFO).
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				DebugLogger.Loger(1, TAG, "onBillingSetupFinished : " + responseCode);
			}

			@Override
			public void onBillingServiceDisconnected() {
				DebugLogger.Loger(1, TAG, "onBillingServiceDisconnected");
			}
		});

		// UniWebViewDialogがCookieSyncManager.getInstance()を使う前に作成する
		CookieSyncManager.createInstance(this);
		// Of the listener's callbacks only onDialogKeyDown acts; the rest are empty and
		// shouldOverrideUrlLoading returns false.
		webViewDialog = new UniWebViewDialog(this, new UniWebViewDialog.DialogListener() {
			public void onPageStarted(UniWebViewDialog webViewDialog, String url) {
			}

			public void onPageFinished(UniWebViewDialog webViewDialog, String url) {
			}

			public void onReceivedError(UniWebViewDialog webViewDialog, int errorCode, String message, String URLStr) {
			}

			public void onJavaScriptFinished(UniWebViewDialog webViewDialog, String result) {
			}

			public boolean shouldOverrideUrlLoading(UniWebViewDialog webViewDialog, String url) {
				return false;
			}

			public void onDialogClose(UniWebViewDialog webViewDialog) {
			}

			public void onDialogShouldCloseByBackButton(UniWebViewDialog webViewDialog) {
			}

			public void onDialogKeyDown(UniWebViewDialog webViewDialog, int keyCode) {
				// The key code reaches Unity as decimal text, for example KEYCODE_BACK as "4".
				UnityPlayer.UnitySendMessage("NativePlayer", "DialogKeyDown", String.valueOf(keyCode));
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Iterates the live list of dialogs registered as showing in UniWebViewManager; onResume
		// does the reverse.
		for (UniWebViewDialog dialog : UniWebViewManager.Instance().getShowingWebViewDialogs()) {
			dialog.goBackGround();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (UniWebViewDialog dialog : UniWebViewManager.Instance().getShowingWebViewDialogs()) {
			dialog.goForeGround();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check ignores a result that arrives when no callback is pending, such as a
		// second result for the same request.
		if (requestCode == FILE_CHOOSER_REQUEST && uploadMessage != null) {
			// A cancelled chooser or a missing Intent still answers the page's callback, with
			// null.
			uploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
			uploadMessage = null;
		}
	}

	/**
	 * runOnUiThread runs the task at once when already on the UI thread and posts it otherwise.
	 */
	public static void runSafelyOnUiThread(Runnable runnable) {
		plugins.runOnUiThread(runnable);
	}

	public static Activity getActivity() {
		return plugins;
	}

	public static void setUploadMessage(ValueCallback<Uri> message) {
		uploadMessage = message;
	}

	/**
	 * Both values come from UserInformationService obtained with the activity in plugins.
	 */
	public static String UserUUID() {
		return UserInformationService.getInstance(plugins).getAndroidUuid();
	}

	public static String GCMRegistration() {
		return UserInformationService.getInstance(plugins).getRegistrationId();
	}

	/**
	 * The web view's parent must be a ViewGroup, or the cast throws.
	 */
	public void initDirectTap(UniWebView webView) {
		metaps.directTapComponent(this, (ViewGroup) webView.getParent());
	}

	public void metapsDestroy() {
		metaps.directTapDestroy();
	}

	/**
	 * バトルデータを端末に保存
	 * @return true = 保存済みのデータと同じ(Unityへ送信済み)
	 */
	public static boolean LocalJsonOutput(String json) {
		BattleDataPreferences battleData = BattleDataPreferences.getInstance(plugins);
		// json must not be null, since equals is called on it. The same JSON as the stored copy
		// returns true and writes nothing; a different one replaces the copy and returns false.
		if (json.equals(battleData.getBattleData(BATTLE_JSON_MODE))) {
			return true;
		}
		battleData.setBattleData(BATTLE_JSON_MODE, json);
		return false;
	}

	public static void LocalJsonDelete() {
		// Stores an empty string instead of removing the entry; CheckBattleData treats that as
		// nothing saved.
		BattleDataPreferences.getInstance(plugins).setBattleData(BATTLE_JSON_MODE, "");
	}

	/**
	 * 保存済みのバトルデータをUnityへ再送信 (1000文字ずつ分割)
	 */
	public static void CheckBattleData() {
		String json = BattleDataPreferences.getInstance(plugins).getBattleData(BATTLE_JSON_MODE);
		// Nothing saved means Unity gets no pieces and no BattleJsonEnd.
		if (json.length() == 0) {
			return;
		}
		// Sends 1000-character slices: a 1232-character JSON goes as [0,1000) and [1000,1232),
		// then BattleJsonEnd marks the end.
		for (int i = 0; i < json.length(); i += 1000) {
			UnityPlayer.UnitySendMessage("NativePlayer", "GetBattleJson", json.substring(i, Math.min(json.length(), i + 1000)));
		}
		UnityPlayer.UnitySendMessage("NativePlayer", "BattleJsonEnd", "");
	}

	public void onRubyPurchase(String productId) {
		DebugLogger.Loger(2, TAG, "onRubyPurchase : " + productId);
		// Starts the flow for an in-app product; the result arrives later in onPurchasesUpdated,
		// not as a return value.
		billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
				.setSku(productId).setType(BillingClient.SkuType.INAPP).build());
	}

	/**
	 * 決済結果。購入済みなら検証URLへ送信する
	 */
	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		DebugLogger.Loger(2, TAG, "onPurchasesUpdated : " + responseCode);
		// Any non-OK response and a null list end here, with nothing posted.
		if (responseCode != BillingClient.BillingResponse.OK || purchases == null) {
			return;
		}
		for (Purchase purchase : purchases) {
			try {
				// Each value is URL-encoded as UTF-8, so a signature sig+1 is sent as sig%2B1; the
				// CSRF token is the one UniWebViewClient holds at this moment.
				String postData = "signed_data=" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8")
						+ "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8")
						+ "&csrf_test_name=" + URLEncoder.encode(UniWebViewClient.csrf_test_name, "UTF-8");
				DebugLogger.Loger(0, TAG, "PURCHASE_VERIFY : " + postData);
				// Marks a verification as pending before the post; nothing in this class clears
				// it.
				PurchaseSecurity.purchaseFlag = true;
				// Posts to entry [2], the element every setting array is read from.
				UniWebViewDialog.PostUrlWebView(ApplicationSettingNames.PURCHASE_VERIFY_URL[2], postData);
			} catch (UnsupportedEncodingException e) {
				DebugLogger.Loger(2, TAG, "Encode=====ERROR=====" + e);
			}
		}
	}

	/**
	 * Consumes a leftover purchase by token; only the response code and token are logged, for
	 * example "onConsumeResponse : 8 / T1".
	 */
	public static void residualConsumePurchase(String purchaseToken) {
		plugins.billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(int responseCode, String token) {
				DebugLogger.Loger(2, TAG, "onConsumeResponse : " + responseCode + " / " + token);
			}
		});
	}
}
