package jp.quavitor.android.dragonhighlow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import jp.quavitor.android.dragonhighlow.billing.PurchaseSecurity;
import jp.quavitor.android.dragonhighlow.service.AudioPreferenceController;
import jp.quavitor.android.dragonhighlow.service.BattleDataPreferences;
import jp.quavitor.android.dragonhighlow.service.UserInformationService;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewDialog;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Android's part (a fresh process with the platform's crash handler) and the game's part
 * (starting AndroidPlugin, reading what reached Unity) for the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	/**
	 * Throwables that reached the platform-like crash handler below.
	 */
	protected final List<Throwable> platformCrashes = new ArrayList<Throwable>();
	protected ActivityController<AndroidPlugin> controller;
	protected UniWebViewDialog dialog;
	protected WebView webView;
	protected WebViewClient client;

	@Before
	public void startPlugin() throws Exception {
		// Robolectric keeps static fields between tests; a new process starts with none set.
		for (Class<?> c : new Class<?>[] { AndroidPlugin.class, UniWebViewClient.class, PurchaseSecurity.class,
				AudioPreferenceController.class, BattleDataPreferences.class, UserInformationService.class,
				UniWebViewManager.class }) {
			// Only static non-final fields are reset: booleans to false, Strings to "", everything
			// else to null. Finals such as the host settings keep their class-load values.
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? false : f.getType() == String.class ? "" : null);
				}
			}
		}
		// Like the platform's, this handler ends the process and does not return.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			platformCrashes.add(e);
			Process.killProcess(Process.myPid());
			// Throws so the handler never returns normally, matching the platform.
			throw new IllegalStateException("process ended");
		});
		controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
		// Runs the work onCreate posted to the main looper.
		idle();
		dialog = AndroidPlugin.webViewDialog;
		webView = UniWebViewDialog._uniWebView;
		client = shadowOf(webView).getWebViewClient();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages that reached Unity, as "object.method: message". */
	protected static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		// Messages to Unity are read from the log tag "Unity".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}
}
