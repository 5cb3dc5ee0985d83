package jp.quavitor.android.dragonhighlow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jp.quavitor.android.dragonhighlow.webkit.UniWebViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Android launches AndroidPlugin, then the game shows the dialog and
 * logs in with the kept Android UUID. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		Robolectric.buildActivity(AndroidPlugin.class).setup();
		// Runs the work posted during start before the dialog is shown.
		shadowOf(Looper.getMainLooper()).idle();
		AndroidPlugin.webViewDialog.setShow(true);
		AndroidPlugin.webViewDialog.gameLogIn(AndroidPlugin.UserUUID());
		System.out.println("Android UUID:        " + AndroidPlugin.UserUUID());
		System.out.println("GCM registration ID: " + AndroidPlugin.GCMRegistration());
		System.out.println("Web view loaded:     " + shadowOf(UniWebViewDialog._uniWebView).getLastLoadedUrl());
		// The UnityPlayer stub logs every message sent to the game under this tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("To Unity:            " + item.msg);
		}
	}
}
