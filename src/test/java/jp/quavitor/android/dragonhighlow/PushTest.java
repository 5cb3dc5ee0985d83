/*
 * Checks the push path under Robolectric. The GCM registration ID kept at start is appended to a
 * regist URL's empty apn_token parameter. A GCM message broadcast ends as a notification that
 * opens AndroidPlugin, and that test has to run the started intent service by hand because
 * Robolectric only records started services.
 */
package jp.quavitor.android.dragonhighlow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.google.android.gcm.GCMRegistrar;

import jp.quavitor.android.dragonhighlow.names.ApplicationSettingNames;
import jp.quavitor.android.dragonhighlow.service.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push registration and messages. */
public class PushTest extends GameHost {

	@Test
	public void registrationIdArrivesAndIsSentWithTheApnTokenUrl() {
		String id = GCMRegistrar.getRegistrationId(controller.get());
		// A random UUID string is 36 characters, so this shows register() already ran at start;
		// with no registration the stored default "" would give length 0.
		assertEquals(36, id.length());
		String url = ApplicationSettingNames.URL_BASE[2] + "?c=regist&uuid=u&apn_token=";
		CookieManager.getInstance().removeAllCookies(null);
		client.shouldOverrideUrlLoading(webView, url);
		assertEquals(url + id, loaded());
		// A second identical request must give the same URL, not one with the ID appended twice.
		client.shouldOverrideUrlLoading(webView, url);
		assertEquals(url + id, loaded());
	}

	@Test
	public void gcmMessageShowsTheNoticeThatOpensThePlugin() {
		Context app = controller.get().getApplicationContext();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "新しいイベント"));
		idle();
		Intent handed = shadowOf(controller.get().getApplication()).getNextStartedService();
		// handleIntent runs the service's work on this thread, with the intent the receiver
		// started it with.
		Robolectric.buildIntentService(GCMIntentService.class, handed).create().handleIntent();
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GCMIntentService.NOTIFICATION_ID);
		assertEquals("お知らせ", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("新しいイベント", notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AndroidPlugin.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
