/*
 * Checks what starting AndroidPlugin leaves in place: the activity reference, the crash handler,
 * the kept UUID, the version cookie, the web view wiring, and an ad row that a page command
 * removes. It also checks that the file chooser hands each pick back once and that pause and
 * resume follow the dialog's shown flag. A further test checks that an uncaught exception reaches
 * the earlier handler before the app restarts itself.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.directtap.DirectTapIcon;

import java.util.ArrayList;
import java.util.List;

import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewClient;
import jp.quavitor.android.dragonhighlow.webkit.UniWebViewExceptionHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The start, ads and IDs, the crash restart; the file chooser's round trip. */
public class StartTest extends GameHost {

	@Test
	public void startMakesTheDialogOverTheGameWithItsServices() throws Exception {
		assertSame(controller.get(), AndroidPlugin.plugins);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UniWebViewExceptionHandler);
		String uuid = AndroidPlugin.UserUUID();
		// The UUID handed out is the one stored under USER_INFO_KEY3, so later reads of the
		// default preferences give the same ID.
		assertEquals(uuid, PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("USER_INFO_KEY3", ""));
		assertTrue(CookieManager.getInstance().getCookie(ApplicationSettingNames.DOMAIN[2]).contains("app_version=1.1.0"));
		assertTrue(client instanceof UniWebViewClient);
		assertNotNull(shadowOf(webView).getWebChromeClient());
		// The same client object is also exposed to page scripts as the "android" JavaScript
		// interface.
		assertSame(client, shadowOf(webView).getJavascriptInterface("android"));
		// The ad row is expected as the second child of the web view's parent, with the stub
		// DirectTapIcon first in it.
		ViewGroup row = (ViewGroup) ((ViewGroup) webView.getParent()).getChildAt(1);
		assertTrue(row.getChildAt(0) instanceof DirectTapIcon);
		// The advertising lookup logs from another thread, so this polls up to 100 times at 20 ms
		// (about 2 s) for its two lines before asserting.
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Java/AdvertisingService").size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, ShadowLog.getLogsForTag("Java/AdvertisingService").size());

		client.shouldOverrideUrlLoading(webView, ApplicationSettingNames.URL_BASE[2] + "?c=top&m=metapsDestroy");
		assertEquals(0, row.getChildCount());
	}

	@Test
	public void fileChooserHandsThePickedFileBackOnce() {
		final List<Uri> picked = new ArrayList<Uri>();
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				picked.add(value);
			}
		};
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		chrome.openFileChooser(callback, "image/*", "");
		Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri file = Uri.parse("content://images/1");
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		// A repeated result for the same chooser must not call back again; the size check of 2
		// below catches it if it does.
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		chrome.openFileChooser(callback, "image/*", "");
		chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// A cancel with no data still answers the callback, with null.
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(file, picked.get(0));
		assertNull(picked.get(1));
		assertEquals(2, picked.size());
	}

	@Test
	public void pauseAndResumeTakeTheShowingDialogToTheBackgroundAndBack() {
		dialog.setShow(true);
		controller.pause();
		assertFalse(dialog.isShowing());
		controller.resume();
		assertTrue(dialog.isShowing());
		dialog.setShow(false);
		// With the dialog hidden, a pause followed by a resume must leave it hidden.
		controller.pause().resume();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void uncaughtExceptionRunsTheEarlierHandlerAndRestarts() {
		RuntimeException crash = new RuntimeException("crash");
		// The handler is expected to end the process; the catch lets the test go on when that
		// throws IllegalStateException.
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		} catch (IllegalStateException processEnded) {
		}
		assertSame(crash, platformCrashes.get(0));
		// A restart means a fresh AndroidPlugin start, this activity finishing, and this process's
		// pid killed.
		assertEquals(AndroidPlugin.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
